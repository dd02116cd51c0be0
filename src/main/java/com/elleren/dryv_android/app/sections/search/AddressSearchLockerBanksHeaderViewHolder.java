/*
 * Holds the title view of the locker-bank section header, into which the section binds its
 * localized heading text.
 */
package com.elleren.dryv_android.app.sections.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;

class AddressSearchLockerBanksHeaderViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView;

    AddressSearchLockerBanksHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView)itemView.findViewById(R.id.title_text_view);
    }
}
