/*
 * Extends the library's sectioned adapter to keep one selected row across the current-location and
 * locker-bank sections. Each bind lets the library bind the row first, then resets and possibly
 * restores the check mark and installs a click handler that moves the mark and reports the choice
 * to the delegate. The code assumes a fixed layout: positions 0 and 2 are headers, 1 is the
 * current-location item and 3 onward are banks. The selected bank is kept apart from its holder so
 * the selection survives recycling.
 */
package com.elleren.dryv_android.app.sections.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class DryvSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Holder currently showing the check mark; null until position 1 is first bound or a row is
     * tapped.
     */
    private AddressSearchItemViewHolder selectedViewHolder;
    private LockerBank selectedLockerBank;
    private AddressSearchCellSelectedDelegate cellSelectedDelegate;

    public enum CELL_TYPE {
        CURRENT_LOCATION,
        LOCKER_BANK
    }

    public DryvSectionedRecyclerViewAdapter(AddressSearchCellSelectedDelegate cellSelectedDelegate) {
        super();
        this.cellSelectedDelegate = cellSelectedDelegate;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Runs first so the section has set lockerBank on bank holders before it is compared
        // below.
        super.onBindViewHolder(holder, position);

        if (position != 0 && position != 2) {
            // Won't work for position 0 & 2 = headers
            // Reset this item's selection mark, restore it if it is the selected one and assign an OnClickListener.
            final AddressSearchItemViewHolder viewHolder = (AddressSearchItemViewHolder) holder;
            // Holders are reused, so a mark left from a previous row is cleared before deciding
            // anew.
            viewHolder.cellSelectedView.setChecked(false);
            viewHolder.cellSelectedView.setVisibility(View.GONE);

            if (selectedViewHolder instanceof AddressSearchLockerBanksItemViewHolder && position != 1) {
                AddressSearchLockerBanksItemViewHolder itemViewHolder = (AddressSearchLockerBanksItemViewHolder) viewHolder;
                if (selectedLockerBank.id == itemViewHolder.lockerBank.id) {
                    viewHolder.cellSelectedView.setVisibility(View.VISIBLE);
                    viewHolder.cellSelectedView.setChecked(true);
                    // Follows the recycled holder, so a later tap clears the mark on the row
                    // actually showing this bank.
                    selectedViewHolder = viewHolder;
                }
            } else if (position == 1){
                // With nothing chosen yet, the current-location row becomes the default selection,
                // e.g. on the first bind of position 1.
                if (selectedViewHolder == null || selectedViewHolder instanceof AddressSearchCurrentLocationItemViewHolder) {
                    viewHolder.cellSelectedView.setVisibility(View.VISIBLE);
                    viewHolder.cellSelectedView.setChecked(true);
                    selectedViewHolder = viewHolder;
                }
            }
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedViewHolder != null) {
                        selectedViewHolder.cellSelectedView.setChecked(false);
                        selectedViewHolder.cellSelectedView.setVisibility(View.GONE);
                    }
                    selectedViewHolder = viewHolder;
                    selectedViewHolder.cellSelectedView.setChecked(true);
                    selectedViewHolder.cellSelectedView.setVisibility(View.VISIBLE);

                    // Rows other than 1 are bank rows, so the cast holds and the bank is recorded
                    // for getSelectedLocation.
                    if (position != 1) {
                        selectedLockerBank = ((AddressSearchLockerBanksItemViewHolder) selectedViewHolder).lockerBank;
                    }
                    cellSelectedDelegate.onCellSelected(selectedViewHolder, position == 1 ? CELL_TYPE.CURRENT_LOCATION : CELL_TYPE.LOCKER_BANK);
                }
            });
        }
    }

    /**
     * Returns null until a row has been bound or tapped. A chosen bank is read from
     * selectedLockerBank, as its holder may since have been recycled for another bank.
     */
    public SearchableLocation getSelectedLocation() {
        if (selectedViewHolder instanceof AddressSearchLockerBanksItemViewHolder) {
            return new SearchableLocation(selectedLockerBank.id, selectedLockerBank.address, DryvLocationType.DRYVLocationTypeLocker);
        }
        // For the current-location holder this delegates to its getLocation, which returns null.
        return selectedViewHolder != null ? selectedViewHolder.getLocation() : null;
    }
}
