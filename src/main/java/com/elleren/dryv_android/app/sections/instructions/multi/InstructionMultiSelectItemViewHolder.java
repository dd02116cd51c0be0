/*
 * Caches the views of one multi-select option row: the clickable root, its checkbox, the option
 * name and the amount text. Lookups happen once in the constructor by id. Each cast requires the
 * layout to use those view types, or construction fails with a ClassCastException.
 */
package com.elleren.dryv_android.app.sections.instructions.multi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;

public class InstructionMultiSelectItemViewHolder extends RecyclerView.ViewHolder {

	public final RelativeLayout rootView;
	public final CheckBox selected;
	public final TextView title;
	public final TextView amount;

	public InstructionMultiSelectItemViewHolder(View itemView) {
		super(itemView);
		rootView = (RelativeLayout) itemView.findViewById(R.id.instruction_multi_select_item_root_view);
		selected = (CheckBox) itemView.findViewById(R.id.instruction_multi_select_check_box);
		title = (TextView) itemView.findViewById(R.id.instruction_multi_select_option_name);
		amount = (TextView) itemView.findViewById(R.id.instruction_multi_select_amount);
	}
}
