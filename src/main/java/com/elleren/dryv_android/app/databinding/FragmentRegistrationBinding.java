/*
 * Wraps the views of the fragment_registration layout in typed fields, with no bound variables or
 * expressions. The static factories either inflate that layout or wrap an existing view. The
 * constructor then maps the layout's views into an array by index, casts each entry into a public
 * field and marks the binding dirty. Dirty state is a single flag word guarded by the instance
 * lock: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package com.elleren.dryv_android.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;

public class FragmentRegistrationBinding extends ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each layout view id to its slot in the array that mapBindings fills. Slot 0 holds the
     * root, so the ids start at 1, and the array size passed to mapBindings is 7 (the root plus
     * six ids).
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.registration_description, 1);
        sViewsWithIds.put(R.id.registration_email, 2);
        sViewsWithIds.put(R.id.registration_password, 3);
        sViewsWithIds.put(R.id.registration_first_name, 4);
        sViewsWithIds.put(R.id.registration_last_name, 5);
        sViewsWithIds.put(R.id.registration_submit_button, 6);
    }

    // views
    private final android.widget.RelativeLayout mboundView0;

    // runtime
    private long mDirtyFlags = -1L;

    public FragmentRegistrationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // mapBindings walks the tree under root and stores each view at the index given by
        // sViewsWithIds. The casts below rely on those indices, so the table and the assignments
        // must change together.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root is bindings[0], so this clears the layout marker tag that bind checked before
        // construction; setRootTag below then attaches this binding to the root.
        this.mboundView0.setTag(null);
        this.registrationDescription = (android.widget.TextView) bindings[1];
        this.registrationEmail = (android.widget.EditText) bindings[2];
        this.registrationFirstName = (android.widget.EditText) bindings[4];
        this.registrationLastName = (android.widget.EditText) bindings[5];
        this.registrationPassword = (android.widget.EditText) bindings[3];
        this.registrationSubmitButton = (android.widget.Button) bindings[6];

        setRootTag(root);
        // The binding starts dirty, so the first rebind pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because the layout has no variables. requestRebind
                // schedules a later executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so this returns false for every variableId, reporting that
     * nothing was accepted.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Reads and zeroes the flags under the lock, which makes hasPendingBindings return false
     * afterwards; with no expressions, no view is updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * With attachToRoot true, the inflated view is added to root; with false, root only supplies
     * layout parameters.
     */
    public static FragmentRegistrationBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRegistrationBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentRegistrationBinding>inflate(inflater, R.layout.fragment_registration, root, attachToRoot, bindingComponent);
    }
    public static FragmentRegistrationBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRegistrationBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the view is detached and gets no parent layout parameters,
        // then goes through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_registration, null, false), bindingComponent);
    }
    public static FragmentRegistrationBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRegistrationBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag marks the root of this layout. A view from another layout, or one with no tag
        // (equals(null) is false), throws here before any cast.
        if (!"layout/fragment_registration_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegistrationBinding(bindingComponent, view);
    }
    /**
     * These fields are assigned once in the constructor, from array slots 1 to 6.
     */
    public final android.widget.TextView registrationDescription;
    public final android.widget.EditText registrationEmail;
    public final android.widget.EditText registrationFirstName;
    public final android.widget.EditText registrationLastName;
    public final android.widget.EditText registrationPassword;
    public final android.widget.Button registrationSubmitButton;
}
