/*
 * Sectioned RecyclerView adapter that only stores the InstructionOptionSelectionDelegate given at
 * construction; sections and binding come from the library base class.
 */
package com.elleren.dryv_android.app.sections.instructions;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class InstructionsSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

	private final InstructionOptionSelectionDelegate delegate;

	public InstructionsSectionedRecyclerViewAdapter(InstructionOptionSelectionDelegate delegate) {
		this.delegate = delegate;
	}


}
