package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

/**
 * Stand-in for the AndroidSwipeLayout library's RecyclerSwipeAdapter: a RecyclerView adapter
 * whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId). Each row is handed to the
 * item manager when it is attached, so subclasses need not do it in onBindViewHolder.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        mItemManger.bindView(holder.itemView, holder.getAdapterPosition());
    }
}
