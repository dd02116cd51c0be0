package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the AndroidSwipeLayout library's item manager of a RecyclerSwipeAdapter: it knows
 * the swipe layouts of the adapter's rows that have been shown, so it can close them all.
 */
public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> shownLayouts = new LinkedHashSet<>();

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /**
     * Records the swipe layout of a row being shown (found by the adapter's swipe layout id).
     */
    public void bindView(View view, int position) {
        View layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout instanceof SwipeLayout) {
            shownLayouts.add((SwipeLayout) layout);
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    public void closeAllItems() {
        for (SwipeLayout layout : new ArrayList<>(shownLayouts)) {
            layout.close();
        }
    }
}
