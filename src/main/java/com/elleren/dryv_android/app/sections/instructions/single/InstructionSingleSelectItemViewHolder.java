/*
 * Holds the views of one single-choice option row: the clickable root, the radio button, the
 * option name and its amount text, looked up once per holder so later binds don't repeat
 * findViewById.
 */
package com.elleren.dryv_android.app.sections.instructions.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;

public class InstructionSingleSelectItemViewHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout rootView;
    public final RadioButton selectButton;
    public final TextView title;
    public final TextView amount;

    /**
     * Each lookup is cast to the expected widget type, so the item layout must use these ids with
     * these classes.
     */
    public InstructionSingleSelectItemViewHolder(View view) {
        super(view);

        rootView = (RelativeLayout) view.findViewById(R.id.instruction_single_select_item_root_view);
        selectButton = (RadioButton) view.findViewById(R.id.instruction_single_select_radio_button);
        title = (TextView) view.findViewById(R.id.instruction_single_select_option_name);
        amount = (TextView) view.findViewById(R.id.instruction_single_select_amount);
    }
}
