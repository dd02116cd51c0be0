/*
 * Shows one instruction category's options as radio rows, each with its name and amount. Tapping a
 * row goes through setSelected, which unchecks the previously toggled holder and toggles the
 * tapped one, then tells the delegate the option and its new checked state. selectedOptions,
 * matched by option id, decides which rows are checked when bound, and currentSelection holds the
 * holder last toggled. The header shows the category name in upper case and, when the category
 * requires a choice, a hint subtitle.
 */
package com.elleren.dryv_android.app.sections.instructions.single;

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

import java.util.Collections;
import java.util.List;

public class InstructionSingleSelectSection extends StatelessSection {

    private final InstructionCategory instructionCategory;
    /**
     * Options that count as chosen, or null for none. Each tap replaces it with a one-element list
     * or null.
     */
    private List<InstructionOption> selectedOptions;
    private final InstructionOptionSelectionDelegate delegate;
    /**
     * Holder whose button setSelected last toggled; it gets unchecked when a different row is
     * tapped.
     */
    private InstructionSingleSelectItemViewHolder currentSelection;

    public InstructionSingleSelectSection(@LayoutRes int headerResourceId,
                                  @LayoutRes int itemResourceId,
                                  InstructionCategory instructionCategory,
                                  List<InstructionOption> selectedOptions,
                                  InstructionOptionSelectionDelegate delegate) {

        super(headerResourceId, itemResourceId);
        this.instructionCategory = instructionCategory;
        this.selectedOptions = selectedOptions;
        this.delegate = delegate;

    }

    @Override
    public int getContentItemsTotal() {
        // One row per option in the category.
        return instructionCategory.options.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new InstructionSingleSelectItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final InstructionSingleSelectItemViewHolder viewHolder = (InstructionSingleSelectItemViewHolder) holder;
        final InstructionOption option = instructionCategory.options.get(position);

        // For example, an amount of "10" with unit "sqft" shows as "10/sqft"; an empty or null
        // unit leaves the amount as returned.
        String amount = option.getAmount();
        if (!TextUtils.isEmpty(option.unit)) {
            amount = amount + "/" + option.unit;
        }

        viewHolder.title.setText(option.name);
        viewHolder.amount.setText(amount);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setSelected runs first, so isChecked already holds the new state passed to the
                // delegate and stored below.
                setSelected(viewHolder);
                delegate.instructionOptionsSelected(instructionCategory, option, viewHolder.selectButton.isChecked());
                // Kept like the delegate's entry, so later binds check the option chosen now.
                selectedOptions = viewHolder.selectButton.isChecked() ? Collections.singletonList(option) : null;
            }
        });

        // Options in selectedOptions, matched by id, are checked when bound. Any other is unchecked,
        // as a recycled holder still shows the check of the row it last held.
        viewHolder.selectButton.setChecked(false);
        if (isSelected(option)) {
            setSelected(viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new InstructionSectionHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final InstructionSectionHeaderViewHolder viewHolder = (InstructionSectionHeaderViewHolder) holder;
        viewHolder.title.setText(instructionCategory.name.toUpperCase());
        // A minimum of 1 or more makes a choice required, so the hint subtitle is set; at 0 the
        // subtitle is hidden.
        if (instructionCategory.minSelection > 0) {
            viewHolder.subTitle.setText(CoreApplication.getContext().getString(R.string.instructions_header_sub_title_single_select));
        }
        else {
            viewHolder.subTitle.setVisibility(View.GONE);
        }
    }

    /**
     * True when any entry in selectedOptions has an id equal to the option's id; a null list gives
     * false. Ids are compared with equals, so the stored entries need non-null ids.
     */
    private boolean isSelected(InstructionOption option) {
        boolean selected = false;
        if (selectedOptions != null) {
            for (InstructionOption selectedOption:selectedOptions) {
                if (selectedOption.id.equals(option.id)) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    private void setSelected(InstructionSingleSelectItemViewHolder viewHolder) {
        // Holders are compared by hashCode: tapping the current row skips the uncheck so the
        // toggle below turns it off, while tapping another row unchecks the old one first.
        if (currentSelection != null && currentSelection.hashCode() != viewHolder.hashCode()) {
            currentSelection.selectButton.setChecked(false);
        }
        currentSelection = viewHolder;
        // This toggles rather than sets: during a bind the button was just unchecked, so the
        // toggle checks it, while a tap on a checked row unchecks it.
        currentSelection.selectButton.setChecked(!currentSelection.selectButton.isChecked());
    }
}
