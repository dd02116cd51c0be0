/*
 * Gives fragments shared behaviour: a lazily created blocking progress dialog, transition
 * animations picked by whether the fragment is modal, and a move to HomeActivity that finishes the
 * current activity. Subclasses override isModalFragment to switch between vertical and horizontal
 * slides, and getToolbarTitle to supply a title. navigationDelegate is a public field that is not
 * assigned here.
 */
package com.elleren.dryv_android.app.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.AnimatorRes;
import android.support.v4.app.Fragment;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.interfaces.InterfaceSettings;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;

public abstract class BaseFragment extends Fragment implements InterfaceSettings {

    public NavigationDelegate navigationDelegate;
    private ProgressDialog progressDialog;

    public BaseFragment() {
    }


    public String getToolbarTitle(){return "";}

    protected void setupProgressDialog() {
        progressDialog = new ProgressDialog(this.getContext());
        progressDialog.setTitle("");
        // Because the dialog is not cancelable, back presses cannot close it; only
        // hideProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    protected void showProgressDialog(String text) {
        // isAdded is checked first, so getActivity() is attached before isFinishing is called.
        // Calls made while detached or finishing do nothing.
        if (isAdded() && !getActivity().isFinishing()) {
            if (progressDialog == null) {
                setupProgressDialog();
            }
            progressDialog.setMessage(text);
            // Calling again while the dialog is showing only replaces its message.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    protected void hideProgressDialog() {
        if (isAdded() && !getActivity().isFinishing()) {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean isModalFragment() {
        return false;
    }

    @Override
    public boolean hasCustomTransitions() {
        return true;
    }

    @Override
    @AnimatorRes
    public int entranceAnimation() {
        // Modal fragments slide in from the bottom; all others slide in from the left.
        return isModalFragment() ? R.animator.slide_in_from_bottom : R.animator.slide_in_left;
    }

    @Override
    @AnimatorRes
    public int exitAnimation() {
        return isModalFragment() ? R.animator.slide_out_to_bottom : R.animator.slide_out_right;
    }

    protected void transitionToHomeActivity() {
        Intent i = new Intent();
        i.setClass(getContext(), HomeActivity.class);
        startActivity(i);
        // Finishing the current activity removes it from the back stack, so leaving HomeActivity
        // does not return here.
        getActivity().finish();
    }


}
