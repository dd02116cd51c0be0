/*
 * Lets the signed-in user edit first and last name and optionally set a new password, then sends
 * the changes to the server. onCreate closes at once when no user is stored; otherwise it wires
 * the views, and onResume refills the fields from the stored user. The phone field is not typed
 * into here: tapping it opens PhoneVerificationActivity, and the refresh on return shows any new
 * number. Submit runs validateAndSubmitResults, which marks errors on the input layouts and, if
 * all checks pass, enqueues an UpdateUserCall. A shared text watcher clears those errors on the
 * next edit.
 */
package com.elleren.dryv_android.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.UpdateUserCall;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateAccountInfoActivity extends DryvActivity {

    private static final String TAG = UpdateAccountInfoActivity.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private TextInputLayout firstNameInputLayout;
    private TextInputLayout lastNameInputLayout;
    private TextInputLayout emailInputLayout;
    private TextInputLayout mobilePhoneInputLayout;
    private TextInputLayout passwordInputLayout;
    private TextInputLayout confirmPasswordInputLayout;

    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText emailAddressEditText;
    private TextInputEditText mobilePhoneEditText;
    private TextInputEditText passwordEditText;
    private TextInputEditText confirmPasswordEditText;
    private Button submitButton;

    private ProgressDialog submissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish and return here come before setContentView, and an activity finished inside
        // onCreate is not resumed, so updateUI never runs against unset views.
        User user = CoreApplication.get(this).getCurrentUser();
        if (user == null) {
            Log.e(TAG, "No User active, bailing");
            finish();
            return;
        }

        // One watcher instance serves the name and both password fields; the email and phone
        // fields have none.
        UpdateAccountTextWatcher textWatcher = new UpdateAccountTextWatcher();

        setContentView(R.layout.activity_update_account_info);
        toolbar = findViewById(R.id.update_account_toolbar);
        appBarLayout = findViewById(R.id.update_account_app_bar_layout);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.your_account);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            toolbar.setFitsSystemWindows(true);
        }

        firstNameInputLayout = findViewById(R.id.first_name_edit_text_layout);
        lastNameInputLayout = findViewById(R.id.last_name_edit_text_layout);
        emailInputLayout = findViewById(R.id.email_edit_text_layout);
        mobilePhoneInputLayout = findViewById(R.id.mobile_phone_edit_text_layout);
        passwordInputLayout = findViewById(R.id.password_edit_text_layout);
        confirmPasswordInputLayout = findViewById(R.id.confirm_password_edit_text_layout);

        firstNameEditText = findViewById(R.id.first_name_edit_text);
        firstNameEditText.addTextChangedListener(textWatcher);
        lastNameEditText = findViewById(R.id.last_name_edit_text);
        lastNameEditText.addTextChangedListener(textWatcher);
        emailAddressEditText = findViewById(R.id.email_edit_text);
        mobilePhoneEditText = findViewById(R.id.mobile_phone_edit_text);
        mobilePhoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Transitioning to mobile verification activity");
                Intent mobileVerificationIntent = new Intent(UpdateAccountInfoActivity.this, PhoneVerificationActivity.class);
                startActivity(mobileVerificationIntent);
            }
        });
        passwordEditText = findViewById(R.id.password_edit_text);
        passwordEditText.addTextChangedListener(textWatcher);
        confirmPasswordEditText = findViewById(R.id.confirm_password_edit_text);
        confirmPasswordEditText.addTextChangedListener(textWatcher);

        submitButton = findViewById(R.id.save_updates_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmitResults();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Runs on every resume, so unsaved edits in the name fields are replaced by the stored values.
     * When no phone is stored, the prompt is set as the field's text.
     */
    private void updateUI() {
        User user = CoreApplication.get(this).getCurrentUser();
        firstNameEditText.setText(user.firstName);
        lastNameEditText.setText(user.lastName);
        emailAddressEditText.setText(user.email);

        if (user.phone == null || user.phone.isEmpty()) {
            mobilePhoneEditText.setText("Enter Your Mobile Phone Number");
        } else {
            mobilePhoneEditText.setText(user.phone);
        }
    }

    /**
     * Every check runs rather than stopping at the first failure, so all bad fields show their
     * errors together. For example, a blank first name plus passwords "abc" and "abd" sets three
     * errors.
     */
    private void validateAndSubmitResults() {
        boolean canSubmit = true;

        String firstName = firstNameEditText.getText().toString();
        if (firstName.isEmpty()) {
            firstNameInputLayout.setError(getString(R.string.cannot_be_blank));
            canSubmit = false;
        }

        String lastName = lastNameEditText.getText().toString();

        if (lastName.isEmpty()) {
            lastNameInputLayout.setError(getString(R.string.cannot_be_blank));
            canSubmit = false;
        }

        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        // Two blank password fields are equal and pass, which means no password change. "abc" with
        // a blank confirm fails here, but didEnterPassword is false for that pair.
        if (!password.equals(confirmPassword)) {
            canSubmit = false;
            passwordInputLayout.setError(getString(R.string.passwords_do_not_match));
            confirmPasswordInputLayout.setError(getString(R.string.passwords_do_not_match));
        }


        if (didEnterPassword()) {
            if (password.isEmpty()) {
                canSubmit = false;
                passwordInputLayout.setError(getString(R.string.cannot_be_blank));
            }

            if (confirmPassword.isEmpty()) {
                canSubmit = false;
                confirmPasswordInputLayout.setError(getString(R.string.cannot_be_blank));
            }
        }

        // The request is built only when no check above cleared canSubmit.
        if (canSubmit) {

            User user = CoreApplication.get(this).getCurrentUser();

            JsonNodeFactory factory = JsonNodeFactory.instance;
            ObjectNode params = factory.objectNode();

            // Password is sent only when both fields are filled; by now the mismatch check has
            // made them equal.
            if (didEnterPassword()) {
                params.put("password",passwordEditText.getText().toString());
            }
            // Phone comes from the stored user, not the field, so the placeholder prompt text is
            // never sent; email is not sent at all.
            params.put("phone",user.phone);
            params.put("first_name",firstNameEditText.getText().toString());
            params.put("last_name",lastNameEditText.getText().toString());

            // On success the returned User replaces the stored one before the screen closes.
            // Failure, offline and error only log and dismiss, so the form stays for another try.
            UpdateUserCall call = new UpdateUserCall(user,params, new ResponseDelegate<User>() {
                @Override
                public void onSuccess(int code, Response<User> response) {
                    CoreApplication.get(UpdateAccountInfoActivity.this).setUser(response.body());
                    submissionDialog.dismiss();
                    Toast.makeText(UpdateAccountInfoActivity.this,"Successfully Updated User Account", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailure(int code, Response<User> response) {
                    Log.e(TAG, "error");
                    submissionDialog.dismiss();
                }

                @Override
                public void onOfflineMode(int code, Response<User> response) {
                    Log.e(TAG, "error");
                    submissionDialog.dismiss();
                }

                @Override
                public void onError(Call<User> call, Throwable t) {
                    Log.e(TAG, "error");
                    submissionDialog.dismiss();
                }
            });

            call.enqueue();

            // Indeterminate and not cancelable, so the user cannot dismiss it. Each of the four
            // callbacks dismisses it.
            submissionDialog = ProgressDialog.show(this, "", "Updating Account Info", true, false);

        }
    }

    /**
     * True only when both fields are non-empty; "abc" with a blank confirm gives false.
     */
    private boolean didEnterPassword() {
        return !passwordEditText.getText().toString().isEmpty() && !confirmPasswordEditText.getText().toString().isEmpty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                // app icon in action bar clicked; close this screen
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only afterTextChanged acts; the other two callbacks do nothing.
     */
    private class UpdateAccountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            return;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            return;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An edit in any one watched field clears errors on all four layouts, not just its
            // own. setError on the next failed submit shows them again.
            firstNameInputLayout.setErrorEnabled(false);
            lastNameInputLayout.setErrorEnabled(false);
            passwordInputLayout.setErrorEnabled(false);
            confirmPasswordInputLayout.setErrorEnabled(false);

            return;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_in_back,R.anim.anim_out_back);
    }

}
