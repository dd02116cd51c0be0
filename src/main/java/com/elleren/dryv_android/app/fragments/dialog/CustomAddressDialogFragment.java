/*
 * Builds the dialog through newInstance, which stores the address and the doorman toggle in the
 * fragment arguments; onCreate reads them back and onCreateView shows the address line and wires
 * the two buttons. Saving sends a GetOrCreateLocationCall for the trimmed unit. On success the
 * host gets the returned location and the unchanged toggle and the dialog closes. Every other
 * outcome re-enables Save and shows one shared error, so the user can try again.
 */
package com.elleren.dryv_android.app.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.fragments.order.OrderPickupDeliveryFragment;
import com.elleren.dryv_android.app.interfaces.CustomAddressEditingListener;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.address.GetOrCreateLocationCall;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks for the unit or apartment of the order's address. The unit becomes the name of the user's
 * residence location at that address, whatever the handoff, and the host activity, which must
 * implement CustomAddressEditingListener, gets that location and the doorman toggle.
 */
public class CustomAddressDialogFragment extends DialogFragment {

    /**
     * Argument keys; newInstance writes them and onCreate reads them with the same keys, so a
     * renamed key must change in both places.
     */
    private static final String LOCATION_ARG = "order_location";
    private static final String IS_DOORMAN_ARG = "is_doorman";

    private SearchableLocation location;
    private boolean isDoorman;

    private EditText unitEditText;
    private TextView errorTextView;
    private Button saveButton;

    /**
     * Passing values as arguments rather than fields means Android restores them when it recreates
     * the fragment, so this factory, not the empty constructor, should be used.
     */
    public static CustomAddressDialogFragment newInstance(SearchableLocation location, boolean isDoorman) {
        CustomAddressDialogFragment fragment = new CustomAddressDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(LOCATION_ARG, location);
        args.putBoolean(IS_DOORMAN_ARG, isDoorman);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has null arguments, and this line then throws a
        // NullPointerException.
        location = getArguments().getParcelable(LOCATION_ARG);
        // If the key is missing, getBoolean returns false, so the toggle falls back to no doorman.
        isDoorman = getArguments().getBoolean(IS_DOORMAN_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_custom_address, container, false);

        TextView addressTextView = layout.findViewById(R.id.custom_address_line);
        // Needs a location with a non-null address; the same address object is sent with the call
        // in saveUnit.
        addressTextView.setText(location.address.address);

        unitEditText = layout.findViewById(R.id.custom_address_unit_edit_text);
        errorTextView = layout.findViewById(R.id.custom_address_error_text);

        saveButton = layout.findViewById(R.id.custom_address_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUnit();
            }
        });

        Button cancelButton = layout.findViewById(R.id.custom_address_cancel_button);
        // Cancel only dismisses, and the host gets no callback, so it keeps whatever location it
        // had before.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return layout;
    }

    /**
     * An empty unit is allowed: it stands for the address itself, and the pickup and delivery
     * screen then shows its placeholder again.
     */
    private void saveUnit() {
        errorTextView.setVisibility(View.GONE);
        // Disabled while the call runs so the same location is not asked for twice.
        saveButton.setEnabled(false);

        // Trimming makes a unit of only spaces count as the empty unit.
        String unit = unitEditText.getText().toString().trim();
        User user = CoreApplication.get(getActivity()).getCurrentUser();

        // The exchange type is always the residence constant, so a unit saved here never names any
        // other kind of location.
        GetOrCreateLocationCall call = new GetOrCreateLocationCall(user, OrderPickupDeliveryFragment.EXCHANGE_RESIDENCE, location.address,
                unit, new ResponseDelegate<UserLocation>() {
            @Override
            public void onSuccess(int code, Response<UserLocation> response) {
                // The dialog may have been closed while the call ran.
                if (!isAdded()) {
                    return;
                }
                ((CustomAddressEditingListener) getActivity()).onCustomAddressFinished(response.body(), isDoorman);
                dismiss();
            }

            @Override
            public void onFailure(int code, Response<UserLocation> response) {
                // A server refusal, offline mode and a transport error all lead to the same
                // message.
                showError();
            }

            @Override
            public void onOfflineMode(int code, Response<UserLocation> response) {
                showError();
            }

            @Override
            public void onError(Call<UserLocation> call, Throwable t) {
                showError();
            }
        });
        call.enqueue();
    }

    private void showError() {
        // Callbacks can run after the dialog is gone, and its views must not be touched then.
        if (!isAdded()) {
            return;
        }
        saveButton.setEnabled(true);
        errorTextView.setText(R.string.custom_address_save_failed);
        errorTextView.setVisibility(View.VISIBLE);
    }
}
