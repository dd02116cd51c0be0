/*
 * Supplies the locker-bank part of the sectioned list: one header row and one item row per bank in
 * the held list. The list can be swapped through setLockerBanks, which only stores the reference;
 * nothing here notifies the adapter, so the caller has to for rows to refresh. Binding copies the
 * bank's name and address text into the row and keeps the bank itself on the holder for selection.
 */
package com.elleren.dryv_android.app.sections.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.models.LockerBank;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class AddressSearchLockerBanksSection extends StatelessSection {
    private List<LockerBank> lockerBanks;
    private Context context;

    public AddressSearchLockerBanksSection(List<LockerBank> lockerBanks, Context context) {
        super(R.layout.section_address_search_locker_banks_header, R.layout.section_address_search_locker_banks_item);
        this.lockerBanks = lockerBanks;
        this.context = context;
    }

    public void setLockerBanks(List<LockerBank> lockerBanks) {
        this.lockerBanks = lockerBanks;
    }

    @Override
    public int getContentItemsTotal() {
        // One row per bank in the list.
        return lockerBanks != null ? lockerBanks.size() : -1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new AddressSearchLockerBanksItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AddressSearchLockerBanksItemViewHolder itemHolder = (AddressSearchLockerBanksItemViewHolder)holder;
        // The position is relative to this section's items, so 0 is the first bank, not the
        // header.
        LockerBank lockerBank = lockerBanks.get(position);
        itemHolder.lockerBankNameTextView.setText(lockerBank.name);
        itemHolder.lockerBankAddressTextView.setText(lockerBank.address.address);
        // The adapter's own bind, which runs after this one via super, compares this bank's id
        // with the selected bank.
        itemHolder.lockerBank = lockerBank;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new AddressSearchLockerBanksHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        AddressSearchLockerBanksHeaderViewHolder headerHolder = (AddressSearchLockerBanksHeaderViewHolder) holder;
        headerHolder.titleView.setText(context.getString(R.string.check_service_locker_bank_section_header));
    }
}
