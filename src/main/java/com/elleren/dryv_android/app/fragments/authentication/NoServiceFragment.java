/*
 * Collects an email address from a user whose chosen location has no service, and sends it along
 * with that location's address. newInstance places the location in the arguments bundle and
 * onCreate reads it back, so the fragment must be built through newInstance before submitEmail can
 * use it. A text watcher keeps the submit button enabled only while the field matches the email
 * pattern. On success, a dialog closes the screen through the activity's back press. On failure,
 * the error dialog's listener sends the same request again.
 */
package com.elleren.dryv_android.app.fragments.authentication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.BaseFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.login.NoServiceSubscriptionCall;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Use the {@link NoServiceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NoServiceFragment extends BaseFragment implements BackDelegate
{
    /**
     * This is the bundle key shared by newInstance and onCreate.
     */
    private static final String LOCATION_ARG = "location";

    private ImageView closeButton;
    private EditText emailEditText;
    private Button submitButton;

    /**
     * Read from the arguments in onCreate, and its address is sent with each submission.
     */
    private SearchableLocation location;

    public static NoServiceFragment newInstance(SearchableLocation location)
    {
        NoServiceFragment fragment = new NoServiceFragment();
        Bundle args = new Bundle();
        args.putParcelable(LOCATION_ARG, location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This depends on the bundle that newInstance sets. A fragment built without it has no
        // arguments to read.
        location = getArguments().getParcelable(LOCATION_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_no_service, container, false);

        // Set up close button
        closeButton = (ImageView) layout.findViewById(R.id.no_service_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Closing hands control to the activity's own back handling rather than removing
                // the fragment here.
                getActivity().onBackPressed();
            }
        });

        // Set up text field for email
        emailEditText = (EditText) layout.findViewById(R.id.no_service_email_edit_text);
        // The watcher re-checks the whole field after every edit.
        emailEditText.addTextChangedListener(new EmailTextWatcher());

        // Set up submit button
        submitButton = (Button) layout.findViewById(R.id.no_service_submit_email);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden before the progress dialog appears and the request is
                // sent.
                DisplayUtils.hideKeyboard(emailEditText);
                submitEmail();
            }
        });

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onBackButtonPressed()
    {
        // Returns false in every case, as LoginFragment does while its login form is showing.
        return false;
    }

    private void submitEmail()
    {
        showProgressDialog(getString(R.string.sending));
        // Each call, including every retry, reads the field's current text and shows a new
        // progress dialog.
        NoServiceSubscriptionCall call = new NoServiceSubscriptionCall(location.address, emailEditText.getText().toString(),
                new ResponseDelegate<Void>() {
            @Override
            public void onSuccess(int code, Response<Void> response)
            {
                handleSubmitSuccess();
            }

            @Override
            public void onFailure(int code, Response<Void> response)
            {
                handleSubmitFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<Void> response)
            {
                handleSubmitFailure();
            }

            @Override
            public void onError(Call<Void> call, Throwable t)
            {
                handleSubmitFailure();
            }
        });
        call.enqueue();
    }

    private void handleSubmitSuccess()
    {
        // The guard runs before any dialog or context is touched, because the result can arrive
        // after the fragment is detached.
        if (!isAdded()) return;
        hideProgressDialog();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.success)
                .setMessage(R.string.submit_email_success)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The dialog is dismissed before the back press, which leaves the screen
                        // once the user acknowledges the success.
                        dialogInterface.dismiss();
                        getActivity().onBackPressed();
                    }
                })
                .show();
    }

    private void handleSubmitFailure()
    {
        if (!isAdded()) return;
        hideProgressDialog();
        DisplayUtils.showErrorDialog(getContext(), getString(R.string.error), getString(R.string.no_service_failure_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Retrying goes through submitEmail, so the request uses the field as it is at
                // that moment.
                submitEmail();
            }
        });
    }

    private class EmailTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // The text is read from emailEditText rather than the editable, though both hold the
            // same content. A non-matching string disables the button.
            submitButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches());
        }
    }
}
