/*
 * Inflates or attaches the check-service screen layout and exposes its ten views that have IDs,
 * such as the address entry button and the login button, as typed fields. The inflate overloads
 * either hand the layout resource to DataBindingUtil or inflate it detached and pass it to bind.
 * bind checks the root tag and then builds the binding. The constructor fills the fields from the
 * slot array produced by mapBindings. Because no variables or expressions are bound, the dirty
 * flag only signals whether a rebind is pending.
 */
package com.elleren.dryv_android.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvTextView;

public class FragmentCheckServiceBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();


    static {
        sViewsWithIds.put(R.id.check_service_background_image, 1);
        sViewsWithIds.put(R.id.check_service_login_button, 2);
        sViewsWithIds.put(R.id.check_service_dryv_logo, 3);
        sViewsWithIds.put(R.id.check_service_laundry_text, 4);
        sViewsWithIds.put(R.id.check_service_tap_text, 5);
        sViewsWithIds.put(R.id.check_service_available, 6);
        sViewsWithIds.put(R.id.powered_by_dryv, 7);
        sViewsWithIds.put(R.id.check_service_address_container, 8);
        sViewsWithIds.put(R.id.check_service_address_icon, 9);
        sViewsWithIds.put(R.id.check_service_address_enter, 10);
    }


    @NonNull
    public final RelativeLayout checkServiceAddressContainer;
    @NonNull
    public final DryvButton checkServiceAddressEnter;
    @NonNull
    public final ImageView checkServiceAddressIcon;
    @NonNull
    public final DryvTextView checkServiceAvailable;
    @NonNull
    public final ImageView checkServiceBackgroundImage;
    @NonNull
    public final ImageView checkServiceDryvLogo;
    @NonNull
    public final DryvTextView checkServiceLaundryText;
    @NonNull
    public final DryvButton checkServiceLoginButton;
    @NonNull
    public final DryvTextView checkServiceTapText;
    @NonNull
    public final ImageView poweredByDryv;
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    /**
     * Guarded by this object's lock. The initial -1 has all bits set, so pending bindings are
     * reported before the first executeBindings.
     */
    private long mDirtyFlags = -1;


    public FragmentCheckServiceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 11 equals the root slot plus the ten mapped slots. Any new ID added to sViewsWithIds
        // with a higher slot also needs this count raised.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.checkServiceAddressContainer = (RelativeLayout) bindings[8];
        this.checkServiceAddressEnter = (DryvButton) bindings[10];
        this.checkServiceAddressIcon = (ImageView) bindings[9];
        this.checkServiceAvailable = (DryvTextView) bindings[6];
        this.checkServiceBackgroundImage = (ImageView) bindings[1];
        this.checkServiceDryvLogo = (ImageView) bindings[3];
        this.checkServiceLaundryText = (DryvTextView) bindings[4];
        this.checkServiceLoginButton = (DryvButton) bindings[2];
        this.checkServiceTapText = (DryvTextView) bindings[5];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Removes the layout tag from the root after mapping, so the root no longer matches the
        // string that bind expects.
        this.mboundView0.setTag(null);
        this.poweredByDryv = (ImageView) bindings[7];
        // Attaches this binding to the root view so the binding can be found again from that view.
        setRootTag(root);
        // invalidate all after bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the only dirty bit this layout uses.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings through the library instead of calling it directly.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero flags mean executeBindings has not yet run since the last invalidation.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = false;

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // synchronized
        synchronized (this) {
            // Local copies of current values
            dirtyFlags = mDirtyFlags;
            // Reset base variables
            mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static FragmentCheckServiceBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCheckServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentCheckServiceBinding>inflate(inflater, R.layout.fragment_check_service, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentCheckServiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCheckServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_check_service, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentCheckServiceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCheckServiceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_check_service_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCheckServiceBinding(bindingComponent, view);
    }
}
