package com.elleren.dryv_android.app.fragments.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.interfaces.OnCreditCardSavedListener;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.payment.SaveUserCreditCardCall;

import cardtoken.CardTokenStandIn;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Takes a card, turns it into a token and saves that token to the user's account. The host
 * activity must implement OnCreditCardSavedListener: it gets the saved card, or onCanceled when
 * the dialog is closed without one.
 */
public class AddCreditCardDialogFragment extends DialogFragment {

    private EditText cardNumberEditText;
    private EditText expMonthEditText;
    private EditText expYearEditText;
    private EditText cvcEditText;
    private TextView errorTextView;
    private Button saveButton;

    public AddCreditCardDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_add_credit_card, container, false);

        cardNumberEditText = layout.findViewById(R.id.card_number_edit_text);
        expMonthEditText = layout.findViewById(R.id.card_exp_month_edit_text);
        expYearEditText = layout.findViewById(R.id.card_exp_year_edit_text);
        cvcEditText = layout.findViewById(R.id.card_cvc_edit_text);
        errorTextView = layout.findViewById(R.id.add_card_error_text);

        saveButton = layout.findViewById(R.id.add_card_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSaveCard();
            }
        });

        Button cancelButton = layout.findViewById(R.id.add_card_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onCancel, the same path as Back or a touch outside.
                getDialog().cancel();
            }
        });

        return layout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((OnCreditCardSavedListener) getActivity()).onCanceled();
    }

    /**
     * Every empty field gets its own error, so all of them show together, and nothing is sent.
     */
    private void validateAndSaveCard() {
        errorTextView.setVisibility(View.GONE);

        boolean canSubmit = true;
        for (EditText field : new EditText[] { cardNumberEditText, expMonthEditText, expYearEditText, cvcEditText }) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.add_card_field_required));
                canSubmit = false;
            }
        }
        if (!canSubmit) {
            return;
        }

        String token;
        try {
            // A month or year that is not a number is refused like any other bad card field.
            token = CardTokenStandIn.tokenize(cardNumberEditText.getText().toString().trim(),
                    Integer.parseInt(expMonthEditText.getText().toString().trim()),
                    Integer.parseInt(expYearEditText.getText().toString().trim()),
                    cvcEditText.getText().toString().trim());
        } catch (IllegalArgumentException e) {
            showError(getString(R.string.add_card_invalid_card));
            return;
        }

        saveCard(token);
    }

    private void saveCard(String token) {
        // Disabled while the call runs so the same card is not sent twice.
        saveButton.setEnabled(false);
        User user = CoreApplication.get(getActivity()).getCurrentUser();
        SaveUserCreditCardCall call = new SaveUserCreditCardCall(String.valueOf(user.id), token, new ResponseDelegate<DryvCreditCard>() {
            @Override
            public void onSuccess(int code, Response<DryvCreditCard> response) {
                // The dialog may have been cancelled while the call ran.
                if (!isAdded()) {
                    return;
                }
                ((OnCreditCardSavedListener) getActivity()).onCreditCardSaved(response.body());
                dismiss();
            }

            @Override
            public void onFailure(int code, Response<DryvCreditCard> response) {
                handleSaveFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<DryvCreditCard> response) {
                handleSaveFailure();
            }

            @Override
            public void onError(Call<DryvCreditCard> call, Throwable t) {
                handleSaveFailure();
            }
        });
        call.enqueue();
    }

    /**
     * The dialog stays open with the typed card, so saving can be tried again.
     */
    private void handleSaveFailure() {
        if (!isAdded()) {
            return;
        }
        saveButton.setEnabled(true);
        showError(getString(R.string.add_card_save_failed));
    }

    private void showError(String message) {
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
    }
}
