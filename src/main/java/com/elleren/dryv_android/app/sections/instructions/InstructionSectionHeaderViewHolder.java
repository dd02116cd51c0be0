/*
 * Holds the views of an instruction section header row, looked up once by id in the constructor so
 * that binding code can set the title and subtitle directly. Each cast assumes the inflated layout
 * uses those view types.
 */
package com.elleren.dryv_android.app.sections.instructions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;

public class InstructionSectionHeaderViewHolder extends RecyclerView.ViewHolder {

	public final LinearLayout rootView;
	public final TextView title;
	public final TextView subTitle;

	public InstructionSectionHeaderViewHolder(View itemView) {
		super(itemView);
		rootView = (LinearLayout) itemView.findViewById(R.id.instruction_header_root_view);
		title = (TextView) itemView.findViewById(R.id.instruction_header_title);
		subTitle = (TextView) itemView.findViewById(R.id.instruction_header_sub_title);
	}
}
