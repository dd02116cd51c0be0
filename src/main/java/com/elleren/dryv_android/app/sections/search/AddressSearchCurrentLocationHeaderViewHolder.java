/*
 * Holds the title view of the current-location section header, into which the section binds its
 * localized heading text.
 */
package com.elleren.dryv_android.app.sections.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;

class AddressSearchCurrentLocationHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    AddressSearchCurrentLocationHeaderViewHolder(View itemView) {
        super(itemView);
        title = (TextView)itemView.findViewById(R.id.title_text_view);
    }
}
