/*
 * Looks up the force-upgrade layout's logo, message and update button once and exposes them as
 * typed fields, alongside the root RelativeLayout. Its only state is one dirty flag: the
 * constructor sets it through invalidateAll and requests a rebind, and executeBindings clears it
 * without touching any view. There are no variables or observed fields, so any text or listener
 * has to be set on the fields directly.
 */
package com.elleren.dryv_android.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvTextView;
import com.elleren.dryv_android.app.R;

/**
 * Binding for the fragment_force_upgrade layout, with its id'd views as final fields and no variables.
 */
public class FragmentForceUpgradeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();


    static {
        // View ids map to slots 1 to 3 of the bindings array. Slot 0 is the root.
        sViewsWithIds.put(R.id.dryv_logo, 1);
        sViewsWithIds.put(R.id.force_upgrade_message, 2);
        sViewsWithIds.put(R.id.update_now, 3);
    }


    @NonNull
    public final ImageView dryvLogo;
    @NonNull
    public final DryvTextView forceUpgradeMessage;
    @NonNull
    public final DryvButton updateNow;
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    /**
     * -1 marks pending work until the constructor's invalidateAll replaces it with 1.
     */
    private long mDirtyFlags = -1;


    public FragmentForceUpgradeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots hold the root at 0 plus the three ids mapped to 1 to 3; a slot above 3 in
        // sViewsWithIds would not fit.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.dryvLogo = (ImageView) bindings[1];
        this.forceUpgradeMessage = (DryvTextView) bindings[2];
        this.updateNow = (DryvButton) bindings[3];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // With the root's layout tag cleared, bind refuses this root afterwards.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidate all after bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until executeBindings has run, and true again after each
        // invalidateAll.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variable id is refused, because the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static FragmentForceUpgradeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_force_upgrade_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentForceUpgradeBinding(bindingComponent, view);
    }
}
