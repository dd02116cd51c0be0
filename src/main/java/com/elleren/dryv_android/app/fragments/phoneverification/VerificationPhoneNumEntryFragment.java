/*
 * Collects a phone number and asks the backend to send a verification PIN to it. A text watcher
 * enables the submit button only when the field holds exactly ten characters, and a length filter
 * stops input beyond that. Submitting shows a progress dialog and enqueues a PhoneNumberUpdateCall
 * for the current user. On success the hosting activity, used as a NavigationDelegate, is asked to
 * show VerificationPinEntryFragment for the same number. Every other outcome hides the dialog and
 * shows an error dialog whose button submits again.
 */
package com.elleren.dryv_android.app.fragments.phoneverification;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.registration.PhoneNumberUpdateCall;

import retrofit2.Call;
import retrofit2.Response;

public class VerificationPhoneNumEntryFragment
        extends BaseFragment
        implements BackDelegate {
    private static final String TAG = VerificationPhoneNumEntryFragment.class.getSimpleName();

    private EditText phoneEntryEditText;
    private Button submitButton;

    /**
     * Re-evaluates the submit button after each edit; only afterTextChanged does any work.
     */
    private class PhoneTextWatcher
            implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Not used
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts characters, not digits, so any ten characters enable the button. With the
            // LengthFilter set in onCreateView the count never passes ten: 9 characters leave it
            // disabled and 10 enable it. The watcher only runs on edits, so the button keeps its
            // layout-defined state until the first change.
            submitButton.setEnabled(phoneEntryEditText.getText().toString().length() == 10);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_verification_phone_number, container, false);

        phoneEntryEditText = (EditText) v.findViewById(R.id.phone_number_edit_text);
        phoneEntryEditText.addTextChangedListener(new PhoneTextWatcher());
        // Caps input at the same ten characters the watcher requires, so the enabling check can
        // only be met at the maximum length.
        phoneEntryEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

        submitButton = (Button) v.findViewById(R.id.submit_mobile_number_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmitPhoneVerification();
            }
        });

        return v;
    }

    /**
     * Reads the field at call time, so a retry from the error dialog sends whatever the field
     * holds then. The number is captured as a final local so the success callback can pass it to
     * the PIN screen.
     */
    private void validateAndSubmitPhoneVerification() {
        showProgressDialog(getString(R.string.sending_phone_number));

        final String phoneNumber = phoneEntryEditText.getText().toString();
        User user = CoreApplication.get(getContext()).getCurrentUser();

        PhoneNumberUpdateCall call = new PhoneNumberUpdateCall(user, phoneNumber, new ResponseDelegate<Void>() {
            @Override
            public void onSuccess(int responseCode, Response<Void> response) {
                hideProgressDialog();

                Log.d(TAG, "successfully submitted phone number");

                // Casts the host activity, so the activity must implement NavigationDelegate or
                // this throws ClassCastException.
                NavigationDelegate delegate = (NavigationDelegate) getActivity();
                delegate.navigateToFragment(VerificationPinEntryFragment.newInstance(phoneNumber), true);
            }

            // Rejected responses, offline mode and call errors all go to the same handler, so the
            // user sees one message for all three.
            @Override
            public void onFailure(int responseCode, Response<Void> response) {
                handleSendForPinFailure();
            }

            @Override
            public void onOfflineMode(int responseCode, Response<Void> response) {
                handleSendForPinFailure();
            }

            @Override
            public void onError(Call<Void> call, Throwable t) {
                handleSendForPinFailure();
            }
        });

        call.enqueue();
    }

    /**
     * The retry button calls validateAndSubmitPhoneVerification again, which shows a new progress
     * dialog and enqueues a fresh call; the user can retry any number of times.
     */
    private void handleSendForPinFailure() {
        hideProgressDialog();

        DisplayUtils.showErrorDialog(
                getContext(),
                getString(R.string.error),
                getString(R.string.send_phone_error_dialog_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        validateAndSubmitPhoneVerification();
                    }
                });
    }

    /**
     * Sets the title on every resume so it is restored when the user comes back to this screen;
     * the host must be a DryvActivity or the cast throws.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((DryvActivity)getActivity()).setToolbarTitle(R.string.toolbar_title_enter_phone_num);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getToolbarTitle() {
        return getActivity().getString(R.string.toolbar_title_enter_phone_num);
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }
}
