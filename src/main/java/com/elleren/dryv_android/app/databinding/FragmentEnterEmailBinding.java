/*
 * Inflates or attaches the enter-email screen layout and gives typed access to its scroll view,
 * logo, description, mail icon, email entry field and submit button. Static inflate and bind
 * methods feed the constructor, which casts the views collected by mapBindings into final fields.
 * No variables or expressions are bound, so the synchronized dirty flag only tracks a pending
 * rebind that executeBindings clears.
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
import android.widget.ScrollView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvEditText;
import com.elleren.dryv_android_core.app.views.DryvTextView;

public class FragmentEnterEmailBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();


    static {
        sViewsWithIds.put(R.id.scroll_view, 1);
        sViewsWithIds.put(R.id.enter_email_logo, 2);
        sViewsWithIds.put(R.id.enter_email_description, 3);
        sViewsWithIds.put(R.id.enter_email_mail_icon, 4);
        sViewsWithIds.put(R.id.enter_email_address_entry, 5);
        sViewsWithIds.put(R.id.enter_email_submit, 6);
    }


    @NonNull
    public final DryvEditText enterEmailAddressEntry;
    @NonNull
    public final DryvTextView enterEmailDescription;
    @NonNull
    public final ImageView enterEmailLogo;
    @NonNull
    public final ImageView enterEmailMailIcon;
    @NonNull
    public final DryvButton enterEmailSubmit;
    @NonNull
    public final ScrollView scrollView;
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    /**
     * All bits set at start, so hasPendingBindings is true until the first executeBindings. Access
     * is guarded by this object's lock.
     */
    private long mDirtyFlags = -1;


    public FragmentEnterEmailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 7 covers the root at slot 0 and the six mapped slots. A count below the highest mapped
        // slot plus one would leave a view without room in the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.enterEmailAddressEntry = (DryvEditText) bindings[5];
        this.enterEmailDescription = (DryvTextView) bindings[3];
        this.enterEmailLogo = (ImageView) bindings[2];
        this.enterEmailMailIcon = (ImageView) bindings[4];
        this.enterEmailSubmit = (DryvButton) bindings[6];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's layout tag after mapping, which also means this root no longer passes
        // the tag check in bind.
        this.mboundView0.setTag(null);
        this.scrollView = (ScrollView) bindings[1];
        // Stores this binding on the root so it can be retrieved from that view.
        setRootTag(root);
        // invalidate all after bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the single flag this layout needs.
            mDirtyFlags = 0x1L;
        }
        // Defers the actual binding pass to executeBindings via the library.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports whether flags remain set since the last executeBindings.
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
    public static FragmentEnterEmailBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEnterEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentEnterEmailBinding>inflate(inflater, R.layout.fragment_enter_email, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentEnterEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEnterEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_enter_email, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentEnterEmailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEnterEmailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_enter_email_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentEnterEmailBinding(bindingComponent, view);
    }
}
