/*
 * Row holder for the single current-location entry, caching its name and address text views plus
 * the selection checkbox the adapter toggles.
 */
package com.elleren.dryv_android.app.sections.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;

public class AddressSearchCurrentLocationItemViewHolder extends AddressSearchItemViewHolder {
    public final TextView location;
    final TextView locationAddress;

    AddressSearchCurrentLocationItemViewHolder(View itemView) {
        super(itemView);
        // The root view receives the click listener the adapter attaches on each bind.
        rootView = itemView.getRootView();
        location = (TextView)itemView.findViewById(R.id.location_name_text_view);
        locationAddress = (TextView)itemView.findViewById(R.id.location_address_text_view);
        cellSelectedView = (CheckBox)itemView.findViewById(R.id.cell_selected);
    }

    /**
     * Returns null, so the adapter's getSelectedLocation yields null while this row is the
     * selected one.
     */
    @Override
    public SearchableLocation getLocation() {
        return null;
    }
}
