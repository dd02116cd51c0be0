/*
 * Reads a promo code, trims it and refuses an empty one without a network call. Otherwise it
 * disables Apply and looks the code up with GetPromotionCall. An active promotion goes to the host
 * and the dialog closes; each other result shows its own message through showError, which also
 * enables Apply again. Cancel closes the dialog without telling the host.
 */
package com.elleren.dryv_android.app.fragments.dialog;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.interfaces.OnPromoAddedListener;
import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.orders.GetPromotionCall;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Takes a promo code and looks it up. Only an active promotion reaches the host activity, which
 * must implement OnPromoAddedListener; an unknown or inactive code is refused here and the dialog
 * stays open.
 */
public class EnterPromoDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView and used later by the lookup callbacks, so they must not be read before
     * the view exists.
     */
    private EditText promoCodeEditText;
    private TextView errorTextView;
    private Button applyButton;

    public EnterPromoDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_enter_promo, container, false);

        promoCodeEditText = layout.findViewById(R.id.promo_code_edit_text);
        errorTextView = layout.findViewById(R.id.promo_error_text);

        applyButton = layout.findViewById(R.id.promo_apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPromoCode();
            }
        });

        Button cancelButton = layout.findViewById(R.id.promo_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain dismiss gives the host no callback, so no promotion is applied.
                dismiss();
            }
        });

        return layout;
    }

    private void applyPromoCode() {
        // Hides any earlier error so only the result of this attempt shows.
        errorTextView.setVisibility(View.GONE);

        // For example, "  SAVE10 " is sent as "SAVE10", and "   " becomes empty and is refused
        // below.
        String code = promoCodeEditText.getText().toString().trim();
        // An empty code cannot name a promotion, so nothing is sent.
        if (code.isEmpty()) {
            showError(R.string.promo_code_required);
            return;
        }

        // Disabled while the call runs so the same code is not looked up twice.
        applyButton.setEnabled(false);
        GetPromotionCall call = new GetPromotionCall(code, new ResponseDelegate<DryvPromotion>() {
            @Override
            public void onSuccess(int statusCode, Response<DryvPromotion> response) {
                // The dialog may have been closed while the call ran.
                if (!isAdded()) {
                    return;
                }
                // A success with a null body is treated the same as an inactive promotion.
                DryvPromotion promotion = response.body();
                if (promotion != null && promotion.isActive()) {
                    ((OnPromoAddedListener) getActivity()).onPromoAdded(promotion);
                    dismiss();
                } else {
                    showError(R.string.promo_code_inactive);
                }
            }

            @Override
            public void onFailure(int statusCode, Response<DryvPromotion> response) {
                // Kept apart from the offline and error cases: here the server answered and
                // refused the code, while those cases got no usable answer.
                showError(R.string.promo_code_invalid);
            }

            @Override
            public void onOfflineMode(int statusCode, Response<DryvPromotion> response) {
                showError(R.string.promo_code_lookup_failed);
            }

            @Override
            public void onError(Call<DryvPromotion> call, Throwable t) {
                showError(R.string.promo_code_lookup_failed);
            }
        });
        call.enqueue();
    }

    private void showError(@StringRes int message) {
        // Skips the update if the dialog was closed while the call ran, since its views are no
        // longer shown.
        if (!isAdded()) {
            return;
        }
        // Re-enabled so the user can edit the code and try again; on the empty-code path Apply was
        // never disabled, so this changes nothing there.
        applyButton.setEnabled(true);
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
    }
}
