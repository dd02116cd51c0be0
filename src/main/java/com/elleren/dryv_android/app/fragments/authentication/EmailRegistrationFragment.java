/*
 * Collects a first name, last name, email and password, and keeps the submit button enabled only
 * while a quick check passes. On submit it validates again, sends a registration request and moves
 * to HomeActivity on success. One text watcher and one focus listener serve all four fields; each
 * edit clears the errors and recomputes the button state through shouldEnableSubmitButton.
 * validateAndSubmitResults disables the button for the request, and every failure path re-enables
 * it through handleRegistrationFailure. Each network callback returns early once the fragment is
 * no longer added.
 */
package com.elleren.dryv_android.app.fragments.authentication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.registration.RegistrationCall;
import com.elleren.dryv_android_core.app.utils.SecureStorageManager;

import retrofit2.Call;
import retrofit2.Response;

public class EmailRegistrationFragment extends BaseFragment implements BackDelegate {

    private static final String TAG = EmailRegistrationFragment.class.getSimpleName();

    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText emailAddressEditText;
    private TextInputEditText passwordEditText;

    private TextInputLayout firstNameInputLayout;
    private TextInputLayout lastNameInputLayout;
    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;

    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // One watcher instance can serve all four fields because afterTextChanged checks every
        // field rather than the Editable it receives.
        RegistrationTextWatcher textWatcher = new RegistrationTextWatcher();

        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        firstNameInputLayout = (TextInputLayout) view.findViewById(R.id.first_name_edit_text_layout);
        lastNameInputLayout = (TextInputLayout) view.findViewById(R.id.last_name_edit_text_layout);
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.email_edit_text_layout);
        passwordInputLayout = (TextInputLayout) view.findViewById(R.id.password_edit_text_layout);


        firstNameEditText = (TextInputEditText) view.findViewById(R.id.first_name_edit_text);
        firstNameEditText.addTextChangedListener(textWatcher);
        // Losing focus in any field also refreshes the button state.
        firstNameEditText.setOnFocusChangeListener(inputFieldFocusListener);

        lastNameEditText = (TextInputEditText) view.findViewById(R.id.last_name_edit_text);
        lastNameEditText.addTextChangedListener(textWatcher);
        lastNameEditText.setOnFocusChangeListener(inputFieldFocusListener);

        emailAddressEditText = (TextInputEditText) view.findViewById(R.id.email_edit_text);
        emailAddressEditText.addTextChangedListener(textWatcher);
        emailAddressEditText.setOnFocusChangeListener(inputFieldFocusListener);

        passwordEditText = (TextInputEditText) view.findViewById(R.id.password_edit_text);
        passwordEditText.addTextChangedListener(textWatcher);
        passwordEditText.setOnFocusChangeListener(inputFieldFocusListener);

        submitButton = (Button) view.findViewById(R.id.submit_registration_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmitResults();
            }
        });

        TextView termsTextView = (TextView) view.findViewById(R.id.registration_terms_link);
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.openChromeCustomTab(EmailRegistrationFragment.this.getActivity(),
                                                 "https://app.example/terms/");
            }
        });

        TextView privacyPolicyTextView = (TextView) view.findViewById(R.id.registration_pp_link);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.openChromeCustomTab(EmailRegistrationFragment.this.getActivity(),
                                                 "https://app.example/privacy/");
            }
        });

        return view;
    }

    private void validateAndSubmitResults() {
        // The button is disabled first so a second tap cannot start another request. If the form
        // is valid it stays disabled until a failure callback re-enables it; if not, the else
        // branch at the end re-enables it.
        submitButton.setEnabled(false);
        boolean formIsValid = true;
        String firstName = firstNameEditText.getText().toString();
        // Checks do not stop at the first problem, so every blank field is flagged in one pass.
        if (firstName.isEmpty()) {
            firstNameInputLayout.setError(getString(R.string.cannot_be_blank));
            formIsValid = false;
        }

        String lastName = lastNameEditText.getText().toString();
        if (lastName.isEmpty()) {
            lastNameInputLayout.setError(getString(R.string.cannot_be_blank));
            formIsValid = false;
        }

        String emailAddress = emailAddressEditText.getText().toString();
        if (emailAddress.isEmpty()) {
            // The email error goes on the edit text itself, while the other three go on their
            // TextInputLayout.
            emailAddressEditText.setError(getString(R.string.cannot_be_blank));
            formIsValid = false;
        }

        String password = passwordEditText.getText().toString();
        if (password.isEmpty()) {
            passwordInputLayout.setError(getString(R.string.cannot_be_blank));
            formIsValid = false;
        } else if (password.length() < 6) {
            passwordInputLayout.setError(getResources().getString(R.string.password_requirement_instructions));
        }

        if (formIsValid) {
            String mixpanelId = null;
            // Sends the identifier stored under this key if one exists, otherwise null.
            if (SecureStorageManager.hasKey("UserUniqueMixpanelIdentifier")) {
                mixpanelId = SecureStorageManager.getString("UserUniqueMixpanelIdentifier");
            }
            // This dialog is separate from BaseFragment's progress dialog, and each of the four
            // callbacks dismisses it.
            final ProgressDialog registrationDialog = ProgressDialog.show(this.getActivity(),
                                                                          "",
                                                                          getString(R.string.registering)
            );
            RegistrationCall call = new RegistrationCall(firstName, lastName, emailAddress, password, mixpanelId, new ResponseDelegate<User>() {
                @Override
                public void onSuccess(int responseCode, Response<User> response) {
                    // Callbacks can arrive after the fragment is detached, when getActivity() and
                    // the views are no longer usable.
                    if (!isAdded()) return;
                    // the stored identifier is no longer needed once registered
                    SecureStorageManager.deleteKey("UserUniqueMixpanelIdentifier");
                    ((CoreApplication) EmailRegistrationFragment.this.getActivity().getApplication()).setUser(response.body());
                    // The dialog is dismissed before transitionToHomeActivity finishes the
                    // activity.
                    registrationDialog.dismiss();
                    transitionToHomeActivity();
                }

                @Override
                public void onFailure(int responseCode, Response<User> response) {
                    if (!isAdded()) return;
                    // An HTTP failure, offline mode and a thrown error all end the same way: the
                    // button is re-enabled, a snackbar appears and the dialog closes.
                    handleRegistrationFailure();
                    registrationDialog.dismiss();
                }

                @Override
                public void onOfflineMode(int statusCode, Response<User> response) {
                    if (!isAdded()) return;
                    handleRegistrationFailure();
                    registrationDialog.dismiss();
                }

                @Override
                public void onError(Call<User> call, Throwable t) {
                    if (!isAdded()) return;
                    handleRegistrationFailure();
                    registrationDialog.dismiss();
                }
            });
            call.enqueue();
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void handleRegistrationFailure() {
        submitButton.setEnabled(true);
        // LENGTH_INDEFINITE keeps the snackbar on screen until its dismiss action is tapped.
        final Snackbar networkFailureSnackbar = Snackbar.make(this.getView(),
                                                              R.string.registration_failed_snackbar,
                                                              Snackbar.LENGTH_INDEFINITE
        );
        networkFailureSnackbar.setAction(R.string.dismiss_snackbar_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkFailureSnackbar.dismiss();
            }
        });
        networkFailureSnackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns false for every back press.
        return false;
    }

    private boolean shouldEnableSubmitButton() {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddressEditText.getText().toString()).matches() &&
                passwordEditText.getText().length() > 5 &&
                firstNameEditText.getText().length() > 0 &&
                lastNameEditText.getText().length() > 0;
    }

    private View.OnFocusChangeListener inputFieldFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // The button is re-evaluated only when a field loses focus, not when it gains it.
            if (!b) {
                submitButton.setEnabled(shouldEnableSubmitButton());
            }
        }
    };

    private class RegistrationTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An edit in any field clears the error state of all four layouts, not just the edited
            // one.
            firstNameInputLayout.setErrorEnabled(false);
            lastNameInputLayout.setErrorEnabled(false);
            emailInputLayout.setErrorEnabled(false);
            passwordInputLayout.setErrorEnabled(false);
            submitButton.setEnabled(shouldEnableSubmitButton());
        }
    }
}
