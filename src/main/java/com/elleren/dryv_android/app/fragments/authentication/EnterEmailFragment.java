/*
 * Shows a modal screen that asks for an email address and sets its text and icon from an EmailType
 * the caller chooses. Submit is enabled only while the entry matches Patterns.EMAIL_ADDRESS. Views
 * come from FragmentEnterEmailBinding, and a keyboard listener scrolls the form to the bottom when
 * the keyboard appears and back to the top when it hides. The fragment is its own
 * ResponseDelegate<Message>: performSubmit opens a progress dialog that each callback dismisses,
 * and success also hides the keyboard and asks navigationDelegate to dismiss the screen.
 * setEmailType must be called before the first resume, because a switch on a null enum throws
 * NullPointerException.
 */
package com.elleren.dryv_android.app.fragments.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.databinding.FragmentEnterEmailBinding;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android_core.app.interfaces.KeyboardListener;
import com.elleren.dryv_android_core.app.models.Message;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.utils.KeyboardManager;
import com.elleren.dryv_android_core.app.views.DryvButton;
import com.elleren.dryv_android_core.app.views.DryvEditText;
import com.elleren.dryv_android_core.app.views.DryvTextView;

import retrofit2.Call;
import retrofit2.Response;

public class EnterEmailFragment extends BaseFragment implements ResponseDelegate<Message> {

    /**
     * ServiceNotification is the only constant, so both switches below have a single case.
     */
    public enum EmailType {
        ServiceNotification
    }

    //UI Elements
    private ImageView emailIcon;
    private DryvTextView emailDescriptionText;
    private DryvEditText emailEntryView;
    private DryvButton submitButton;
    private ScrollView scrollView;

    private ProgressDialog progressDialog;

    private EmailType type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so container only supplies layout parameters and the fragment
        // framework adds the returned root itself.
        FragmentEnterEmailBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_enter_email, container, false);

        emailIcon = binding.enterEmailLogo;
        emailDescriptionText = binding.enterEmailDescription;
        emailEntryView = binding.enterEmailAddressEntry;
        submitButton = binding.enterEmailSubmit;
        scrollView = binding.scrollView;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSubmit();
            }
        });


        emailEntryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_DONE is reported as consumed even when the address does not match;
                // only a matching address triggers performSubmit.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(Patterns.EMAIL_ADDRESS.matcher(emailEntryView.getText().toString()).matches()) {
                        performSubmit();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        emailEntryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()){
                    submitButton.setEnabled(true);
                }else{
                    submitButton.setEnabled(false);
                }
            }
        });


        KeyboardManager keyboardManager = new KeyboardManager(new KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                // Scrolling fully down brings the bottom of the form into view while the keyboard
                // covers the lower screen.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

            @Override
            public void onKeyboardHidden() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        keyboardManager.attachKeyboardListener(binding.getRoot());


        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // configureUI runs on every resume, after onCreateView has assigned the views it writes
        // to.
        configureUI();
    }

    @Override
    public boolean isModalFragment(){
        return true;
    }

    /**
     * Read by configureUI and performSubmit; it must be set before the fragment resumes.
     */
    public void setEmailType(EmailType type){
        this.type = type;
    }

    private void configureUI(){
        switch (type){
            case ServiceNotification:
                configureForServiceNotification();
                break;
        }
    }

    private void configureForServiceNotification(){
        emailDescriptionText.setText(getResources().getString(R.string.enter_email_notify_me_content));
        emailIcon.setImageResource(R.drawable.enter_email_logo);
    }

    private void performSubmit(){
        // Kept in a field so that the ResponseDelegate callbacks can dismiss it.
        progressDialog = ProgressDialog.show(EnterEmailFragment.this.getActivity(),
                                             null,
                "Requesting Data"
        );

        // The dialog is already showing when the type-specific submission starts, so that
        // submission's callbacks have a dialog to dismiss.
        switch (type){
            case ServiceNotification:
                runServiceNotificationSubmission();
                break;
        }


    }

    private void runServiceNotificationSubmission(){


    }

    //ResponseDelegate Interface
    @Override
    public void onSuccess(int responseCode, Response<Message> response) {
        // progressDialog is assigned in performSubmit, so these callbacks depend on a submit
        // having run first.
        progressDialog.dismiss();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the entry's window token before the screen is dismissed.
        imm.hideSoftInputFromWindow(emailEntryView.getWindowToken(), 0);
        this.navigationDelegate.dismiss();

    }

    @Override
    public void onFailure(int responseCode, Response<Message> response) {
        progressDialog.dismiss();

    }

    @Override
    public void onOfflineMode(int statusCode, Response<Message> response) {
        progressDialog.dismiss();

    }

    @Override
    public void onError(Call<Message> call, Throwable t) {
        progressDialog.dismiss();
    }
}
