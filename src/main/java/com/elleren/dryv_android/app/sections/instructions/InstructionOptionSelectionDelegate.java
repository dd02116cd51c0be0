package com.elleren.dryv_android.app.sections.instructions;

import com.elleren.dryv_android_core.app.models.address.InstructionCategory;
import com.elleren.dryv_android_core.app.models.address.InstructionOption;

import java.util.List;

/**
 * The single-option form carries the option's new checked state. The list form receives the
 * section's own live list on every toggle.
 */
public interface InstructionOptionSelectionDelegate {
	void instructionOptionsSelected(InstructionCategory instructionCategory, InstructionOption instructionOption, boolean isSelected);
	void instructionOptionsSelected(InstructionCategory instructionCategory, List<InstructionOption> instructionOptions);
}
