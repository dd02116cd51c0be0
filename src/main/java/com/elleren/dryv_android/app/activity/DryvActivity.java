package com.elleren.dryv_android.app.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.elleren.dryv_android.app.MainActivity;
import com.elleren.dryv_android_core.app.CoreApplication;

/**
 * Common base for the signed-in activities. It sets the toolbar title, owns a lazily created
 * progress dialog like BaseFragment's, and logs the user out when ServiceBuilder broadcasts
 * "user-logout" after a refused token refresh.
 */
public abstract class DryvActivity extends AppCompatActivity {

    /**
     * The local broadcast ServiceBuilder sends when the refresh token is refused.
     */
    private static final String ACTION_USER_LOGOUT = "user-logout";

    private ProgressDialog progressDialog;

    /**
     * Registered only while the activity is resumed, so a single (the visible) activity handles
     * the logout and clears the task.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CoreApplication.get(DryvActivity.this).logoutUser();

            // The whole task is cleared, so Back from the start screen does not return to a
            // signed-in screen.
            Intent mainIntent = new Intent(DryvActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        }
    };

    //MARK: Lifecycle
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter(ACTION_USER_LOGOUT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    //MARK: Toolbar
    /**
     * Does nothing until a support action bar is set (setSupportActionBar), since fragments may
     * call it from onCreate.
     */
    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setToolbarTitle(@StringRes int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    //MARK: Progress Dialog
    private void setupProgressDialog() {
        // It cannot be cancelled, so the user cannot dismiss it while work is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    public void showProgressDialog(String text) {
        // Network callbacks can arrive after the activity started finishing; there is no window
        // to show the dialog in then.
        if (!isFinishing()) {
            if (progressDialog == null) {
                setupProgressDialog();
            }
            progressDialog.setMessage(text);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgressDialog() {
        if (!isFinishing()) {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
