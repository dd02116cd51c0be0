/*
 * Callback contract for adding, updating and deleting custom instructions by list position, plus a
 * method returning a File for a position.
 */
package com.elleren.dryv_android.app.sections.instructions;

import com.elleren.dryv_android_core.app.models.product.CustomInstruction;

import java.io.File;

public interface SpecialInstructionsDelegate {
	void specialInstructionAdded(CustomInstruction instruction);
	void specialInstructionUpdated(int position, CustomInstruction instruction);
	void specialInstructionDeleted(int position);
	File showPictureIntent(int position);
}
