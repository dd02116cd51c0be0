/*
 * Lets the adapter report a tapped row and its cell type to a listener.
 */
package com.elleren.dryv_android.app.sections.search;

public interface AddressSearchCellSelectedDelegate {
    void onCellSelected(AddressSearchItemViewHolder itemViewHolder, DryvSectionedRecyclerViewAdapter.CELL_TYPE cellType);
}
