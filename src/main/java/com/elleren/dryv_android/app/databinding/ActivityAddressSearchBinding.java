/*
 * Maps the address search layout's views into typed fields and keeps one dirty flag. The
 * constructor, reached directly or through bind, looks the views up once with mapBindings and
 * casts each slot to its field's type. Then invalidateAll marks the flag and asks for a rebind,
 * and executeBindings only clears it. Nothing is observed or settable, so after the first
 * executeBindings hasPendingBindings stays false until invalidateAll runs again.
 */
package com.elleren.dryv_android.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import com.elleren.dryv_android.app.R;
import com.google.android.gms.maps.MapView;

/**
 * Binding for the address search layout, with its four id'd views as final fields and no
 * variables.
 */
public class ActivityAddressSearchBinding extends ViewDataBinding {
    /**
     * Null because the layout includes no other layouts, so mapBindings has none to bind.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();


    static {
        // View ids map to slots 1 to 4 of the bindings array. Slot 0 is the root.
        sViewsWithIds.put(R.id.mapview, 1);
        sViewsWithIds.put(R.id.my_location_fab, 2);
        sViewsWithIds.put(R.id.address_selection_view, 3);
        sViewsWithIds.put(R.id.select_address, 4);
    }


    @NonNull
    public final RecyclerView addressSelectionView;
    @NonNull
    public final MapView mapview;
    @NonNull
    public final FloatingActionButton myLocationFab;
    @NonNull
    public final Button selectAddress;
    // views
    @NonNull
    private final CoordinatorLayout mboundView0;

    /**
     * Starts at -1 so hasPendingBindings reports true even before the constructor's invalidateAll,
     * since any nonzero value counts as pending; after construction it is 1, and after
     * executeBindings it is 0.
     */
    private long mDirtyFlags = -1;


    public ActivityAddressSearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 5 must stay above the highest slot in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.addressSelectionView = (RecyclerView) bindings[3];
        this.mapview = (MapView) bindings[1];
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        // Clears the root's layout tag, so a later bind on the same root fails its tag check and
        // throws.
        this.mboundView0.setTag(null);
        this.myLocationFab = (FloatingActionButton) bindings[2];
        this.selectAddress = (Button) bindings[4];
        setRootTag(root);
        // invalidate all after bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write and the read in hasPendingBindings from interleaving.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        // Only resets the flags; no views are updated here.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityAddressSearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view not inflated from this layout, and also a root that is already bound,
        // because the constructor cleared its tag.
        if (!"layout/activity_address_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAddressSearchBinding(bindingComponent, view);
    }
}
