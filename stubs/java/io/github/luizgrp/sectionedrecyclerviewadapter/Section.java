package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the SectionedRecyclerViewAdapter library's Section (the library is not served
 * here): one block of a SectionedRecyclerViewAdapter, a header row over its item rows, each
 * inflated from the section's own layout.
 *
 * A negative item count hides the whole section, header included (the address search sections
 * return -1 until they have something to show); zero items leaves the header alone.
 */
public abstract class Section {

    private final int headerResourceId;
    private final int itemResourceId;

    Section(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    //MARK: For the adapter
    int getHeaderResourceId() {
        return headerResourceId;
    }

    int getItemResourceId() {
        return itemResourceId;
    }

    /**
     * Rows this section takes in the list: the header and the items, or none at all when the
     * item count is negative.
     */
    int getSectionItemsTotal() {
        int items = getContentItemsTotal();
        return items < 0 ? 0 : 1 + items;
    }
}
