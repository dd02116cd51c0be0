/*
 * Row holder for one locker bank; the section stores the bound LockerBank on it, and the adapter
 * reads that bank back both to restore the check mark after recycling and to record the selection.
 */
package com.elleren.dryv_android.app.sections.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;

class AddressSearchLockerBanksItemViewHolder extends AddressSearchItemViewHolder {
    /**
     * Set on every bind, so it reflects the bank currently shown rather than the one first bound.
     */
    LockerBank lockerBank;
    final TextView lockerBankNameTextView;
    final TextView lockerBankAddressTextView;

    AddressSearchLockerBanksItemViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.getRootView();
        lockerBankNameTextView = (TextView)itemView.findViewById(R.id.locker_bank_name_text_view);
        lockerBankAddressTextView = (TextView)itemView.findViewById(R.id.locker_bank_address_text_view);
        cellSelectedView = (CheckBox)itemView.findViewById(R.id.cell_selected);
    }

    @Override
    public SearchableLocation getLocation() {
        // Requires a prior bind, since lockerBank is only set there.
        return new SearchableLocation(lockerBank.id, lockerBank.address, DryvLocationType.DRYVLocationTypeLocker);
    }
}
