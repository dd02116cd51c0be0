/*
 * Common base for selectable rows, giving the adapter the checkbox and clickable root it toggles
 * and a way to turn the row into a SearchableLocation.
 */
package com.elleren.dryv_android.app.sections.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.elleren.dryv_android_core.app.models.address.SearchableLocation;

public abstract class AddressSearchItemViewHolder extends RecyclerView.ViewHolder {
    CheckBox cellSelectedView;
    View rootView;

    AddressSearchItemViewHolder(View itemView) {
        super(itemView);
    }
    public abstract SearchableLocation getLocation();
}
