/*
 * Inflates or attaches the select-registration dialog layout and exposes its eight views that have
 * IDs as typed final fields. Every static inflate and bind path ends in the constructor. There the
 * data binding library's mapBindings walks the view tree into a slot array, and each slot is cast
 * into its field. The layout binds no variables or expressions, so the dirty flag shared by
 * invalidateAll, hasPendingBindings and executeBindings only records whether a rebind is pending
 * and is then cleared.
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
import android.widget.RelativeLayout;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvTextView;

public class DialogFragmentSelectRegistrationBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();


    static {
        sViewsWithIds.put(R.id.select_registration_welcome_text, 1);
        sViewsWithIds.put(R.id.select_registration_or_container_view, 2);
        sViewsWithIds.put(R.id.select_registration_or, 3);
        sViewsWithIds.put(R.id.select_registration_or_left_spacer, 4);
        sViewsWithIds.put(R.id.select_registration_or_right_spacer, 5);
        sViewsWithIds.put(R.id.select_registration_connect_with_email, 6);
        sViewsWithIds.put(R.id.select_registration_bottom_spacer, 7);
        sViewsWithIds.put(R.id.select_Registration_terms_privacy_text, 8);
    }


    @NonNull
    public final View selectRegistrationBottomSpacer;
    @NonNull
    public final DryvButton selectRegistrationConnectWithEmail;
    @NonNull
    public final DryvTextView selectRegistrationOr;
    @NonNull
    public final RelativeLayout selectRegistrationOrContainerView;
    @NonNull
    public final View selectRegistrationOrLeftSpacer;
    @NonNull
    public final View selectRegistrationOrRightSpacer;
    @NonNull
    public final DryvTextView selectRegistrationTermsPrivacyText;
    @NonNull
    public final DryvTextView selectRegistrationWelcomeText;
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    /**
     * Bit flags for what needs rebinding, guarded by this object's lock. Starting at -1 sets every
     * bit, so a new instance reports pending bindings until executeBindings first runs.
     */
    private long mDirtyFlags = -1;


    public DialogFragmentSelectRegistrationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count of 9 has to cover root slot 0 and every slot listed in sViewsWithIds, since
        // each mapped view is stored at its slot index.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the layout tag from the root once the root has been found, so this view no longer
        // carries the string that bind checks.
        this.mboundView0.setTag(null);
        this.selectRegistrationBottomSpacer = (View) bindings[7];
        this.selectRegistrationConnectWithEmail = (DryvButton) bindings[6];
        this.selectRegistrationOr = (DryvTextView) bindings[3];
        this.selectRegistrationOrContainerView = (RelativeLayout) bindings[2];
        this.selectRegistrationOrLeftSpacer = (View) bindings[4];
        this.selectRegistrationOrRightSpacer = (View) bindings[5];
        this.selectRegistrationTermsPrivacyText = (DryvTextView) bindings[8];
        this.selectRegistrationWelcomeText = (DryvTextView) bindings[1];
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // invalidate all after bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This layout has only the one dirty bit, so setting 0x1 marks everything dirty.
            mDirtyFlags = 0x1L;
        }
        // Asks the library to run executeBindings later rather than running it inline here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings clears the flags.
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
    public static DialogFragmentSelectRegistrationBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentSelectRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DialogFragmentSelectRegistrationBinding>inflate(inflater, R.layout.dialog_fragment_select_registration, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DialogFragmentSelectRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentSelectRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dialog_fragment_select_registration, null, false), bindingComponent);
    }

    @NonNull
    public static DialogFragmentSelectRegistrationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentSelectRegistrationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/dialog_fragment_select_registration_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogFragmentSelectRegistrationBinding(bindingComponent, view);
    }
}
