/*
 * Shows a sign-up form with email, password, first name and last name, and registers a new User
 * with the backend. Checks run when a field loses focus: email and password show inline errors
 * when invalid, and focus loss on any field recomputes whether all four checks pass to enable the
 * submit button. The submit handler builds a User from the current field text, adds an optional
 * identifier read from SecureStorageManager, and enqueues a RegistrationCall. A progress dialog
 * covers the call, and each callback that runs while the fragment is attached dismisses it.
 */
package com.elleren.dryv_android.app.fragments.registration;

import android.app.ProgressDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.databinding.FragmentRegistrationBinding;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.registration.RegistrationCall;
import com.elleren.dryv_android_core.app.utils.SecureStorageManager;

import retrofit2.Call;
import retrofit2.Response;

public class EmailRegistrationFragment extends BaseFragment {

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private Button submitButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding exposes the views by id; the fields must be assigned before configureUI,
        // which attaches listeners to them.
        FragmentRegistrationBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration, container, false);

        emailEditText = binding.registrationEmail;
        passwordEditText = binding.registrationPassword;
        firstNameEditText = binding.registrationFirstName;
        lastNameEditText = binding.registrationLastName;
        submitButton = binding.registrationSubmitButton;

        configureUI();

        return binding.getRoot();
    }

    @Override
    public boolean isModalFragment() {
        return true;
    }

    public boolean shouldHideActionBar() {
        return true;
    }

    private void configureUI() {
        configureFormFields();
        configureSubmitButton();
    }

    /**
     * Email and password show an inline error and disable the button when left invalid.
     * Otherwise they, like the name fields, recalculate the button state.
     */
    private void configureFormFields() {
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty field does not match the pattern, so leaving the email blank also
                    // shows the error.
                    boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches();

                    if (isValidEmail) {
                        submitButton.setEnabled(shouldEnableSubmitButton());
                    } else {
                        emailEditText.setError("Invalid Email Address");
                        // Disables the button directly, since one required field is already known
                        // to be invalid.
                        submitButton.setEnabled(false);
                    }
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Counts characters: "abcde" (5) is rejected and "abcdef" (6) accepted. This
                    // matches the "> 5" check in shouldEnableSubmitButton, so the two stay
                    // consistent.
                    boolean isValidPassword = passwordEditText.getText().length() >= 6;

                    if (isValidPassword) {
                        submitButton.setEnabled(shouldEnableSubmitButton());
                    } else {
                        passwordEditText.setError("Passwords must be at least 6 characters");
                        submitButton.setEnabled(false);
                    }
                }
            }
        });

        // Name fields get no inline error; an empty name only keeps the button disabled.
        firstNameEditText.setOnFocusChangeListener(submitButtonEnableFocusChangeListener());
        lastNameEditText.setOnFocusChangeListener(submitButtonEnableFocusChangeListener());
    }

    /**
     * Builds a User from the four fields and registers it. A progress dialog covers the async
     * call, and every callback dismisses it.
     */
    private void configureSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String firstName = firstNameEditText.getText().toString();
                String lastName = lastNameEditText.getText().toString();

                // Stays null when nothing is stored under the key, and RegistrationCall receives
                // that null as is.
                String mixpanelId;

                if (SecureStorageManager.hasKey("UserUniqueMixpanelIdentifier")) {
                    mixpanelId = SecureStorageManager.getString("UserUniqueMixpanelIdentifier");
                } else {
                    mixpanelId = null;
                }

                // Values go into the User exactly as typed, with no trimming.
                User user = new User();
                user.email = email;
                user.password = password;
                user.firstName = firstName;
                user.lastName = lastName;

                // Declared final so the anonymous callbacks can dismiss it; the title is empty and
                // only the message shows.
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Registering");

                RegistrationCall registrationCall = new RegistrationCall(user, mixpanelId, new ResponseDelegate<User>() {
                    @Override
                    public void onSuccess(int responseCode, Response<User> response) {
                        // Skips the work once the fragment is detached, because getActivity() can
                        // then return null.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "Registration Complete", Toast.LENGTH_LONG).show();

                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int responseCode, Response<User> response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onOfflineMode(int responseCode, Response<User> response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Call<User> call, Throwable t) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                    }
                });

                registrationCall.enqueue();
            }
        });
    }

    /**
     * Returns a new listener on each call, so each name field gets its own instance; it only
     * recomputes the button state and sets no error.
     */
    private View.OnFocusChangeListener submitButtonEnableFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    submitButton.setEnabled(shouldEnableSubmitButton());
                }
            }
        };
    }

    /**
     * True only when all four checks pass; for example, a valid email, a 6-character password and
     * names "A" and "B" give true, while an empty last name gives false. It runs only on focus
     * loss, so typing into the last field does not enable the button until focus leaves that
     * field.
     */
    private boolean shouldEnableSubmitButton() {
        boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches();
        boolean isValidPassword = passwordEditText.getText().length() > 5;
        boolean isValidFirstName = (firstNameEditText.getText().length() > 0);
        boolean isValidLastName = (lastNameEditText.getText().length() > 0);

        return isValidEmail && isValidPassword && isValidFirstName && isValidLastName;
    }
}
