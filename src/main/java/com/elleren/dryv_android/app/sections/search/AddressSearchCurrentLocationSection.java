/*
 * Supplies the current-location part of the sectioned list: one header row and at most one item
 * row showing the stored address. A caller updates the address and coordinates together through
 * setAddress and reads the coordinates back through getLatLng. The header and item layouts passed
 * to the parent constructor are inflated by the library and handed to the view holder factories
 * below.
 */
package com.elleren.dryv_android.app.sections.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.elleren.dryv_android.app.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class AddressSearchCurrentLocationSection extends StatelessSection {
    private String address;
    private LatLng latLng;
    private Context context;

    public AddressSearchCurrentLocationSection(String address, Context context) {
        super(R.layout.section_address_search_current_location_header, R.layout.section_address_search_current_location_item);
        this.address = address;
        this.context = context;
    }

    public LatLng getLatLng() {
        // Falls back to (0,0) when setAddress has not supplied coordinates, or supplied null, so
        // callers never receive null.
        return latLng != null ? latLng : new LatLng(0d,0d);
    }

    public void setAddress(String address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    @Override
    public int getContentItemsTotal() {
        // One row whenever an address is set.
        return address != null ? 1 : -1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new AddressSearchCurrentLocationItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressSearchCurrentLocationItemViewHolder itemHolder = (AddressSearchCurrentLocationItemViewHolder) holder;
        itemHolder.location.setText(address);
        itemHolder.locationAddress.setText(address);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new AddressSearchCurrentLocationHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        AddressSearchCurrentLocationHeaderViewHolder headerHolder = (AddressSearchCurrentLocationHeaderViewHolder) holder;
        // The context kept from construction is used only to resolve this header string.
        headerHolder.title.setText(context.getString(R.string.check_service_current_location_section_header));
    }
}
