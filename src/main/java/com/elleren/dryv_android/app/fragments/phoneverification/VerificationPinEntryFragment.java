/*
 * Takes the PIN sent to a phone number and verifies it, and lets the user request another PIN.
 * newInstance stores the number in the fragment arguments, and onCreate reads it back into
 * phoneNumber, which both the verify and resend requests use. A successful verification writes the
 * number onto the in-memory current User, sets RESULT_OK on the hosting activity and finishes it.
 * Verify and resend failures each show an error dialog whose button repeats the same request, and
 * each callback in this class checks isAdded before touching the UI.
 */
package com.elleren.dryv_android.app.fragments.phoneverification;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.registration.PhoneNumberUpdateCall;
import com.elleren.dryv_android_core.app.services.calls.registration.VerifyPhoneNumberCall;

import retrofit2.Call;
import retrofit2.Response;

public class VerificationPinEntryFragment
        extends BaseFragment
        implements BackDelegate {
    /**
     * Drives both the input filter and the exact length that enables the submit button, so
     * changing it keeps the two in step.
     */
    private static final int PIN_LENGTH = 6;
    /**
     * Bundle key written by newInstance and read by onCreate; both must use the same key.
     */
    private static final String PHONE_ARG_KEY = "phone_number";

    private EditText pinEntryEditText;
    private Button submitButton;

    /**
     * Restored from the fragment arguments in onCreate, which the framework keeps across
     * recreation, so the number survives a configuration change.
     */
    private String phoneNumber;

    private class PinTextWatcher
            implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Not Used
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables submit only at exactly PIN_LENGTH characters: 5 characters leave it
            // disabled, 6 enable it, and the filter blocks a seventh.
            submitButton.setEnabled(pinEntryEditText.getText().toString().length() == PIN_LENGTH);
        }
    }

    /**
     * Callers must use this rather than the no-argument constructor, because onCreate calls
     * getArguments() and would get null without the bundle set here.
     */
    public static VerificationPinEntryFragment newInstance(String phoneNumber) {
        VerificationPinEntryFragment fragment = new VerificationPinEntryFragment();

        Bundle args = new Bundle();
        args.putString(PHONE_ARG_KEY, phoneNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneNumber = getArguments().getString(PHONE_ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_verification_pin, container, false);

        pinEntryEditText = (EditText) v.findViewById(R.id.pin_edit_text);
        pinEntryEditText.addTextChangedListener(new PinTextWatcher());
        pinEntryEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PIN_LENGTH) });

        submitButton = (Button) v.findViewById(R.id.submit_pin_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPIN();
            }
        });

        // Resending reuses the stored number and keeps the user on this screen.
        TextView resendPinTextView = (TextView) v.findViewById(R.id.resend_pin_textview);
        resendPinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendPIN();
            }
        });

        return v;
    }

    /**
     * Sends the stored number together with the typed PIN. Rejected codes, offline mode and call
     * errors all show the same incorrect-code dialog.
     */
    private void verifyPIN() {
        showProgressDialog("Verifying PIN");

        User user = CoreApplication.get(getContext()).getCurrentUser();
        // The PIN is read from the field when the request is built, so a retry from the error
        // dialog sends the field's current contents.
        VerifyPhoneNumberCall call = new VerifyPhoneNumberCall(user, phoneNumber, pinEntryEditText.getText().toString(), new ResponseDelegate<Void>() {
            @Override
            public void onSuccess(int responseCode, Response<Void> response) {
                // Responses can arrive after the fragment has been detached, when getContext() and
                // getActivity() return null; the early return avoids using them.
                if (!isAdded()) return;
                hideProgressDialog();

                Toast.makeText(getContext(), "Phone Number Verified", Toast.LENGTH_SHORT).show();
                // Only the in-memory User object is updated here; this code does not persist it.
                User user = CoreApplication.get(getContext()).getCurrentUser();
                user.phone = phoneNumber;

                // The result is set before finish() so the activity that started this flow
                // receives RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(int responseCode, Response<Void> response) {
                handleVerifyPinFailure();
            }

            @Override
            public void onOfflineMode(int responseCode, Response<Void> response) {
                handleVerifyPinFailure();
            }

            @Override
            public void onError(Call<Void> call, Throwable t) {
                handleVerifyPinFailure();
            }
        });

        call.enqueue();
    }

    private void handleVerifyPinFailure() {
        // Returns early when detached, because getString and getContext below need an attached
        // fragment.
        if (!isAdded()) return;
        hideProgressDialog();

        DisplayUtils.showErrorDialog(
                getContext(),
                getString(R.string.error),
                getString(R.string.code_incorrect_dialog_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-call verify PIN
                        verifyPIN();
                    }
                });
    }

    /**
     * Sends the same PhoneNumberUpdateCall as the number-entry screen, but on success it only
     * shows a toast and stays here, leaving any typed PIN in place.
     */
    private void resendPIN() {
        showProgressDialog("Re-Sending PIN");

        User user = CoreApplication.get(getContext()).getCurrentUser();

        // Re-send the verification to the same phone number.
        PhoneNumberUpdateCall call = new PhoneNumberUpdateCall(user, phoneNumber, new ResponseDelegate<Void>() {
            @Override
            public void onSuccess(int responseCode, Response<Void> response) {
                if (!isAdded()) return;
                hideProgressDialog();

                Toast.makeText(getContext(), "PIN Verification Sent", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int responseCode, Response<Void> response) {
                handleSendForRePinFailure();
            }

            @Override
            public void onOfflineMode(int responseCode, Response<Void> response) {
                handleSendForRePinFailure();
            }

            @Override
            public void onError(Call<Void> call, Throwable t) {
                handleSendForRePinFailure();
            }
        });

        call.enqueue();
    }

    /**
     * Uses the same send-error message as the number-entry screen; its retry button calls
     * resendPIN again, so the loop can repeat any number of times.
     */
    private void handleSendForRePinFailure() {
        if (!isAdded()) return;
        hideProgressDialog();

        DisplayUtils.showErrorDialog(
                getContext(),
                getString(R.string.error),
                getString(R.string.send_phone_error_dialog_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-call resend PIN
                        resendPIN();
                    }
                });
    }

    /**
     * Reapplies the title on every resume; the host must be a DryvActivity or the cast throws.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((DryvActivity)getActivity()).setToolbarTitle(R.string.toolbar_title_enter_pin);
    }

    @Override
    public String getToolbarTitle() {
        return getActivity().getString(R.string.toolbar_title_enter_pin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }
}
