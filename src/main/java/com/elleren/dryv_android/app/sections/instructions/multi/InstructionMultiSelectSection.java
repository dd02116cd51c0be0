/*
 * Renders one instruction category as a section with a header and one checkable row per option,
 * and tracks the chosen options in a list. Rows are bound by position into the category's options.
 * Tapping a row toggles the option in that list, flips the checkbox, and hands the whole list to
 * the delegate. Selection is compared by option id, not by object identity.
 */
package com.elleren.dryv_android.app.sections.instructions.multi;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.sections.instructions.InstructionOptionSelectionDelegate;
import com.elleren.dryv_android.app.sections.instructions.InstructionSectionHeaderViewHolder;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.address.InstructionCategory;
import com.elleren.dryv_android_core.app.models.address.InstructionOption;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.LinkedList;
import java.util.List;

public class InstructionMultiSelectSection extends StatelessSection {

	private final InstructionCategory instructionCategory;
	private final InstructionOptionSelectionDelegate delegate;
	/**
	 * Keeps the caller's list by reference when one is given, so toggles change it in place; a
	 * null argument is replaced by an empty LinkedList.
	 */
	private final List<InstructionOption> selectedOptions;

	public InstructionMultiSelectSection(@LayoutRes int headerResourceId, @LayoutRes int itemResourceId, InstructionCategory category, List<InstructionOption> selectedOptions, InstructionOptionSelectionDelegate delegate) {
		super(headerResourceId, itemResourceId);
		instructionCategory = category;
		this.delegate = delegate;
		if (selectedOptions == null) {
			this.selectedOptions = new LinkedList<>();
		} else {
			this.selectedOptions = selectedOptions;
		}
	}

	@Override
	public int getContentItemsTotal() {
		return instructionCategory.options.size();
	}

	@Override
	public RecyclerView.ViewHolder getItemViewHolder(View view) {
		return new InstructionMultiSelectItemViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final InstructionMultiSelectItemViewHolder holder = (InstructionMultiSelectItemViewHolder) viewHolder;
		final InstructionOption option = instructionCategory.options.get(position);
		String amount = option.getAmount();
		// The unit suffix is appended only when present: amount "5" with unit "kg" shows "5/kg",
		// and with no unit it shows just "5".
		if (!TextUtils.isEmpty(option.unit)) {
			amount = amount + "/" + option.unit;
		}
		holder.title.setText(option.name);
		holder.amount.setText(amount);

		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the checkbox before flipping it, so the current visual state decides
				// whether this tap removes or adds the option.
				boolean isSelected = holder.selected.isChecked();
				if (isSelected) {
					// Removes only the first entry whose id matches, then stops.
					for (int i = 0; i < selectedOptions.size(); i++) {
						InstructionOption selectedOption = selectedOptions.get(i);
						if (selectedOption.id.equals(option.id)) {
							selectedOptions.remove(i);
							break;
						}
					}
				} else {
					selectedOptions.add(option);
				}
				holder.selected.setChecked(!isSelected);
				delegate.instructionOptionsSelected(instructionCategory, selectedOptions);
			}
		});
		// Set on every bind because recycled holders carry the checked state of whatever option
		// they last showed.
		holder.selected.setChecked(isSelected(option));
	}

	@Override
	public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
		return new InstructionSectionHeaderViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
		InstructionSectionHeaderViewHolder holder = (InstructionSectionHeaderViewHolder) viewHolder;
		holder.title.setText(instructionCategory.name.toUpperCase());
		// The subtitle, filled with the minimum and maximum selection counts, is shown only when
		// at least one option is required; otherwise it is hidden.
		if (instructionCategory.minSelection > 0) {
			String subTitle = String.format(CoreApplication.getContext().getString(R.string.instructions_header_sub_title_multi_select),
					instructionCategory.minSelection, instructionCategory.maxSelection);
			holder.subTitle.setText(subTitle);
		} else {
			holder.subTitle.setVisibility(View.GONE);
		}
	}

	private boolean isSelected(InstructionOption instructionOption) {
		if (selectedOptions != null) {
			for (InstructionOption option : selectedOptions) {
				if (option.id.equals(instructionOption.id)) {
					return true;
				}
			}
		}
		return false;
	}
}
