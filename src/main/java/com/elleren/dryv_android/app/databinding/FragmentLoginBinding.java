/*
 * Inflates or attaches the login layout and exposes its fifteen views that have IDs as typed
 * fields. These include the email and password entries, the forgot-password link and its container
 * with its own email entry, and the submission button. Every inflate path ends in bind or
 * DataBindingUtil, and then in the constructor. The constructor maps the view tree into a 16-slot
 * array with mapBindings and casts each slot into its field. Since nothing is data-bound, the
 * dirty flag shared by invalidateAll, hasPendingBindings and executeBindings just records whether
 * a rebind is pending.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvEditText;
import com.elleren.dryv_android_core.app.views.DryvTextView;

public class FragmentLoginBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();


    static {
        sViewsWithIds.put(R.id.scroll_view, 1);
        sViewsWithIds.put(R.id.login_logo, 2);
        sViewsWithIds.put(R.id.login_container, 3);
        sViewsWithIds.put(R.id.login_or, 4);
        sViewsWithIds.put(R.id.login_enter_email_container, 5);
        sViewsWithIds.put(R.id.login_enter_email, 6);
        sViewsWithIds.put(R.id.login_enter_password_container, 7);
        sViewsWithIds.put(R.id.login_enter_password, 8);
        sViewsWithIds.put(R.id.login_forgot_password, 9);
        sViewsWithIds.put(R.id.login_forgot_password_container, 10);
        sViewsWithIds.put(R.id.forgot_password_content, 11);
        sViewsWithIds.put(R.id.forgot_password_email_container, 12);
        sViewsWithIds.put(R.id.forgot_password_email, 13);
        sViewsWithIds.put(R.id.forgot_password_login, 14);
        sViewsWithIds.put(R.id.submission_button, 15);
    }


    @NonNull
    public final DryvTextView forgotPasswordContent;
    @NonNull
    public final DryvEditText forgotPasswordEmail;
    @NonNull
    public final LinearLayout forgotPasswordEmailContainer;
    @NonNull
    public final DryvTextView forgotPasswordLogin;
    @NonNull
    public final RelativeLayout loginContainer;
    @NonNull
    public final DryvEditText loginEnterEmail;
    @NonNull
    public final LinearLayout loginEnterEmailContainer;
    @NonNull
    public final DryvEditText loginEnterPassword;
    @NonNull
    public final LinearLayout loginEnterPasswordContainer;
    @NonNull
    public final DryvTextView loginForgotPassword;
    @NonNull
    public final RelativeLayout loginForgotPasswordContainer;
    @NonNull
    public final ImageView loginLogo;
    @NonNull
    public final DryvTextView loginOr;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final DryvButton submissionButton;
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    /**
     * Guarded by this object's lock. Starting at -1 sets every bit, so a new binding reports
     * pending work until executeBindings runs.
     */
    private long mDirtyFlags = -1;


    public FragmentLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 16 equals the root slot plus slots 1 to 15. Adding a view with slot 16 to sViewsWithIds
        // would also need this count raised to 17.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.forgotPasswordContent = (DryvTextView) bindings[11];
        this.forgotPasswordEmail = (DryvEditText) bindings[13];
        this.forgotPasswordEmailContainer = (LinearLayout) bindings[12];
        this.forgotPasswordLogin = (DryvTextView) bindings[14];
        this.loginContainer = (RelativeLayout) bindings[3];
        this.loginEnterEmail = (DryvEditText) bindings[6];
        this.loginEnterEmailContainer = (LinearLayout) bindings[5];
        this.loginEnterPassword = (DryvEditText) bindings[8];
        this.loginEnterPasswordContainer = (LinearLayout) bindings[7];
        this.loginForgotPassword = (DryvTextView) bindings[9];
        this.loginForgotPasswordContainer = (RelativeLayout) bindings[10];
        this.loginLogo = (ImageView) bindings[2];
        this.loginOr = (DryvTextView) bindings[4];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the layout tag from the root now that mapping is done, so the string that bind
        // looks for is no longer on this view.
        this.mboundView0.setTag(null);
        this.scrollView = (ScrollView) bindings[1];
        this.submissionButton = (DryvButton) bindings[15];
        // Attaches this binding to the root view so it can be found from that view later.
        setRootTag(root);
        // invalidate all after bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the one dirty bit this layout uses, which covers everything.
            mDirtyFlags = 0x1L;
        }
        // Has the library schedule executeBindings rather than running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings resets the flags to zero.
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
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentLoginBinding>inflate(inflater, R.layout.fragment_login, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_login, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoginBinding(bindingComponent, view);
    }
}
