/*
 * Lets the customer choose how an order is handed off and when. The exchange type (RESIDENTIAL,
 * DOORMAN or LOCKER, with LOCKER_BANK treated like LOCKER) starts from a default chosen at
 * creation and then changes through one toggler shared by three picker views. Non-locker types
 * request a suggested pickup and delivery slot pair, while the locker type takes a locker from a
 * picker screen instead. Slot and locker choices also come back through onActivityResult, keyed by
 * request codes, and every change feeds a few update methods that redraw the slot text, show
 * either the slot rows or the locker row, and enable the review button. Submitting builds the
 * review fragment from the current choices, going through phone verification first when the user
 * has no phone.
 */
package com.elleren.dryv_android.app.fragments.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.activity.LockerPickerActivity;
import com.elleren.dryv_android.app.activity.PhoneVerificationActivity;
import com.elleren.dryv_android.app.activity.TimeWindowPickerActivity;
import com.elleren.dryv_android.app.fragments.dialog.CustomAddressDialogFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.CustomAddressEditingListener;
import com.elleren.dryv_android.app.interfaces.NavigationDelegate;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android.app.view.ExchangePickerView;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;
import com.elleren.dryv_android_core.app.models.slots.Slot;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.address.GetOrCreateLocationCall;
import com.elleren.dryv_android_core.app.services.calls.locker.GetLockerBanksForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetSuggestedSlotsForAddressExchangeCall;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;
import com.elleren.dryv_android_core.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class OrderPickupDeliveryFragment extends BaseOrderFragment implements BackDelegate, CustomAddressEditingListener {

    /**
     * Exchange type values are stored in selectedExchangeType, sent with the slot and
     * doorman-location requests, and passed to the time picker and review screens. LOCKER_BANK has
     * no picker of its own and is handled like LOCKER when choosing a picker or the visible
     * container.
     */
    public static final String EXCHANGE_DOORMAN = "DOORMAN";
    public static final String EXCHANGE_RESIDENCE = "RESIDENTIAL";
    public static final String EXCHANGE_LOCKER = "LOCKER";
    public static final String EXCHANGE_LOCKER_BANK = "LOCKER_BANK";
    /**
     * Bundle key for the list of exchange types offered at this address; newInstance writes it and
     * onCreate reads it.
     */
    public static final String AVAILABLE_EXCHANGE_TYPES = "available_exchange_types";

    private final static String TAG = OrderPickupDeliveryFragment.class.getSimpleName();

    private TextView pickupDateTextView;
    private TextView deliveryDateTextView;
    private TextView addressTextView;
    private TextView addressAptTextView;
    private FrameLayout pickupDateContainer;
    private FrameLayout deliveryDateContainer;
    private LinearLayout pickupAndDeliveryContainer;
    private ExchangePickerView frontDoorPicker;
    private ExchangePickerView frontDeskPicker;
    private ExchangePickerView lockerPicker;
    private ExchangePickerView[] pickerViews;
    private LinearLayout lockerContainer;
    private TextView lockerTextView;
    private FrameLayout lockerInteractionContainer;
    private Button reviewOrderButton;
    private LinearLayout addressContainer;

    /**
     * Location created for the doorman exchange, null until its request succeeds. Once set it is
     * reused rather than requested again.
     */
    private SearchableLocation doormanLocation;
    /**
     * Holds one of the EXCHANGE_ constants, set first by getDefaultExchangeType and afterwards by
     * the picker toggler.
     */
    private String selectedExchangeType;
    private List<String> availableExchangeTypes;
    private DeliverySlot selectedDeliverySlot;
    private PickupSlot selectedPickupSlot;
    /**
     * Set only from a locker picker result and shown in lockerTextView.
     */
    private Locker selectedLocker;
    /**
     * Address the order is for; onCustomAddressFinished replaces it with the edited location, so
     * later slot and locker requests use the new one.
     */
    private SearchableLocation location;
    private ArrayList<CleaningType> selectedCleaningTypes;
    /**
     * The slot notes arrive only with a combo from the time picker and go on to review together
     * with the slots.
     */
    private String selectedDeliverySlotNote;
    private String selectedPickupSlotNote;
    private ArrayList<CustomInstruction> notesList;

    /**
     * Intent extra key under which the locker picker returns its chosen Locker.
     */
    public static final String SELECTED_LOCKER_EXTRA = "selected_locker";
    /**
     * The request codes must stay distinct because onActivityResult dispatches on them.
     */
    public static final int TIME_WINDOW_PICKER_REQUEST_CODE = 201;
    public static final int LOCKER_PICKER_REQUEST_CODE = 202;
    public static final int MOBILE_PHONE_VERIFICATION_REQUEST_CODE = 203;

    /**
     * Every list argument must be non-null, since each is copied into an ArrayList for the Bundle
     * and that constructor throws on null. The string keys used here must match the ones read in
     * onCreate.
     */
    public static OrderPickupDeliveryFragment newInstance(SearchableLocation location, List<CleaningType> selectedCleaningTypes, List<String> exchangeTypes, List<CustomInstruction> notes) {
        OrderPickupDeliveryFragment fragment = new OrderPickupDeliveryFragment();
        Bundle args = new Bundle();
        args.putParcelable("order_location", location);
        args.putParcelableArrayList("selected_cleaning_types", new ArrayList<>(selectedCleaningTypes));
        args.putStringArrayList(AVAILABLE_EXCHANGE_TYPES, new ArrayList<>(exchangeTypes));
        args.putParcelableArrayList("note_list", new ArrayList<>(notes));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            location = args.getParcelable("order_location");
            availableExchangeTypes = args.getStringArrayList(AVAILABLE_EXCHANGE_TYPES);
            selectedCleaningTypes = args.getParcelableArrayList("selected_cleaning_types");
            notesList = args.getParcelableArrayList("note_list");
            // The default is set here, before any view exists, so onCreateView can mark the
            // matching picker as selected.
            selectedExchangeType = getDefaultExchangeType();
        }

    }

    /**
     * Prefers LOCKER, then DOORMAN, and falls back to RESIDENTIAL when neither is listed or the
     * list is null or empty. For example [DOORMAN, LOCKER] gives LOCKER, [RESIDENTIAL, DOORMAN]
     * gives DOORMAN, and a list holding only LOCKER_BANK gives RESIDENTIAL.
     */
    private String getDefaultExchangeType() {
        if (availableExchangeTypes != null && availableExchangeTypes.size() > 0) {
            if (availableExchangeTypes.contains(EXCHANGE_LOCKER)) {return EXCHANGE_LOCKER;}
            if (availableExchangeTypes.contains(EXCHANGE_DOORMAN)) {return EXCHANGE_DOORMAN;}
        }
        return EXCHANGE_RESIDENCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so the current choices stay untouched.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case TIME_WINDOW_PICKER_REQUEST_CODE:
                    Bundle extras = data.getExtras();
                    // A combo replaces both slots and both notes together, and then the slot text
                    // and review button are refreshed. A missing combo changes nothing.
                    DryvSuggestedSlotCombo selectedSlotCombo = extras.getParcelable("SLOT_COMBO_EXTRA");
                    if(selectedSlotCombo != null) {
                        selectedDeliverySlot = selectedSlotCombo.delivery;
                        selectedPickupSlot = selectedSlotCombo.pickup;
                        selectedPickupSlotNote = selectedSlotCombo.pickupNote;
                        selectedDeliverySlotNote = selectedSlotCombo.deliveryNote;
                        updatePickupDeliveryText();
                        updateReviewButtonState();
                    }
                    break;
                case LOCKER_PICKER_REQUEST_CODE:
                    // The label is filled from the locker's name through a format string. A
                    // non-null locker on its own is enough to enable review.
                    Locker locker = data.getParcelableExtra(SELECTED_LOCKER_EXTRA);
                    if(locker != null) {
                        selectedLocker = locker;
                        lockerTextView.setText(getResources().getString(R.string.selected_locker_label, selectedLocker.name));
                        updateReviewButtonState();
                    }
                    break;
                case MOBILE_PHONE_VERIFICATION_REQUEST_CODE:
                    // Verification came back OK, so submission is tried again. handleSubmitOrder
                    // re-reads the current user and, if the phone is still empty, opens
                    // verification once more.
                    handleSubmitOrder();
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_order_pickup_delivery,
                container, false);

        pickupDateTextView = view.findViewById(R.id.pickup_day_time);
        deliveryDateTextView = view.findViewById(R.id.delivery_day_time);
        addressTextView = view.findViewById(R.id.pd_address_line);
        addressAptTextView = view.findViewById(R.id.pd_addrress_apartment_number);
        addressContainer = view.findViewById(R.id.pd_address_container);
        // Opens the address editor with the current location and whether doorman is the current
        // type. onCustomAddressFinished, the CustomAddressEditingListener callback, applies the
        // edit.
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAddressDialogFragment dialogFragment =
                        CustomAddressDialogFragment.newInstance(location, selectedExchangeType.equals(EXCHANGE_DOORMAN));
                dialogFragment.show(getActivity().getSupportFragmentManager(), CustomAddressDialogFragment.class.getCanonicalName());
            }
        });

        // Only the street line is set here; the apartment line is written in
        // onCustomAddressFinished.
        addressTextView.setText(location.address.address);

        TextView handOffSupportLink = view.findViewById(R.id.handoff_support_link);
        handOffSupportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the handoff-methods section of the help page.
                DisplayUtils.openChromeCustomTab(getActivity(),
                        String.format("%s/help#handoff-methods", "https://service.example"));
            }
        });

        pickupDateContainer = view.findViewById(R.id.pickup_container);
        pickupDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickup picker gets its location from getLocation, which for doorman is the
                // doorman location and may still be null.
                Intent intent = new Intent(getContext(), TimeWindowPickerActivity.class);
                intent.putExtra("picker_type", TimeWindowPickerActivity.TYPE_PICKUP);
                intent.putExtra("order_location", getLocation());
                intent.putExtra("exchange_type_key", selectedExchangeType);
                intent.putExtra("selected_cleaning_types", selectedCleaningTypes);
                getActivity().startActivityForResult(intent, TIME_WINDOW_PICKER_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
            }
        });

        deliveryDateContainer = view.findViewById(R.id.delivery_container);
        deliveryDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TimeWindowPickerActivity.class);
                // The delivery picker also receives the current pickup slot.
                // updatePickupDeliveryText makes this container unclickable while no pickup slot
                // is chosen.
                intent.putExtra("picker_type", TimeWindowPickerActivity.TYPE_DELIVERY);
                intent.putExtra("order_location", getLocation());
                intent.putExtra("exchange_type_key", selectedExchangeType);
                intent.putExtra("pickup_slot", selectedPickupSlot);
                intent.putExtra("selected_cleaning_types", selectedCleaningTypes);
                getActivity().startActivityForResult(intent, TIME_WINDOW_PICKER_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
            }
        });

        //Pickup and delivery container
        pickupAndDeliveryContainer = view.findViewById(R.id.pickup_delivery_container);

        //Concierge/Locker toggle
        frontDoorPicker = view.findViewById(R.id.exchange_item_front_door);
        // The toggler copies viewKey into selectedExchangeType, so each key must be one of the
        // EXCHANGE_ constants. As a result, the locker picker always sets LOCKER and never
        // LOCKER_BANK.
        frontDoorPicker.viewKey = EXCHANGE_RESIDENCE;

        frontDeskPicker = view.findViewById(R.id.exchange_item_doorman);
        frontDeskPicker.viewKey = EXCHANGE_DOORMAN;

        lockerPicker = view.findViewById(R.id.exchange_item_locker);
        lockerPicker.viewKey = EXCHANGE_LOCKER;

        // Kept together so the toggler can deselect every picker except the clicked one.
        pickerViews = new ExchangePickerView[]{frontDoorPicker, frontDeskPicker, lockerPicker};

        //Locker container
        lockerContainer = view.findViewById(R.id.locker_container);
        lockerTextView = view.findViewById(R.id.locker_number_textview);

        lockerInteractionContainer = view.findViewById(R.id.locker_interaction_container);
        lockerInteractionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transitionToLockerPicker();
            }
        });


        // Shared by all three pickers, and also run by onCustomAddressFinished through
        // callOnClick. The steps run in this order: mark the clicked picker, record and log the
        // type, reset the other kind of choice, request a doorman location if needed, then refresh
        // the button and the visible container.
        View.OnClickListener exchangeToggler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExchangePickerView selectedPickerView = (ExchangePickerView) view;

                for (ExchangePickerView pickerView : pickerViews) {
                    // Exactly one picker ends up selected, the one that was clicked.
                    pickerView.setSelected(pickerView == selectedPickerView);
                }

                selectedExchangeType = selectedPickerView.viewKey;

                // Logs the new type as an analytics event before any state is reset.
                HashMap<String, Object> props = new HashMap<>();
                props.put("Location Type", selectedExchangeType);
                new MixpanelManager(getActivity())
                        .track("Location Type Toggled", props);

                //Check to see if we need to fetch new suggested slots
                if (!selectedExchangeType.equals(EXCHANGE_LOCKER)) {
                    selectedLocker = null;
                    fetchSuggestedSlots();
                } else {
                    selectedDeliverySlot = null;
                    selectedPickupSlot = null;
                }

                //Check to see if we need to create doorman location
                if (doormanLocation == null && selectedExchangeType.equals(EXCHANGE_DOORMAN)) {
                    User user = CoreApplication.get(getContext()).getCurrentUser();
                    showProgressDialog("Fetching doorman");
                    GetOrCreateLocationCall call = new GetOrCreateLocationCall(user, EXCHANGE_DOORMAN,
                            location.address, "", new ResponseDelegate<UserLocation>() {
                        @Override
                        public void onSuccess(int code, Response<UserLocation> response) {
                            // Review can now be enabled, since getLocation stops returning null
                            // for doorman.
                            doormanLocation = response.body().location;
                            hideProgressDialog();
                            updateReviewButtonState();
                        }

                        @Override
                        public void onFailure(int code, Response<UserLocation> response) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onOfflineMode(int code, Response<UserLocation> response) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onError(Call<UserLocation> call, Throwable t) {
                            hideProgressDialog();
                        }
                    });
                    call.enqueue();
                }

                // Runs at once with whatever is known so far; the slot request and the doorman
                // request refresh the button again when they answer.
                updateReviewButtonState();
                updateLocationWindowState();
            }
        };

        frontDoorPicker.setOnClickListener(exchangeToggler);
        frontDeskPicker.setOnClickListener(exchangeToggler);
        lockerPicker.setOnClickListener(exchangeToggler);

        // Only makes pickers visible for the listed types; it never hides one.
        updateExchangeVisibility();

        reviewOrderButton = view.findViewById(R.id.review_order_button);
        // The button stays disabled until a locker, or both a pickup and a delivery slot (with the
        // doorman location for doorman), are chosen.
        reviewOrderButton.setEnabled(false);
        reviewOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSubmitOrder();
            }
        });

        // The picker for the default type is marked selected without running the toggler, so first
        // display logs no analytics event and resets no state.
        ExchangePickerView initialPickerForSelection = pickerForExchangeType(selectedExchangeType);
        if (initialPickerForSelection != null) {initialPickerForSelection.setSelected(true);}

        // Must come after reviewOrderButton and the containers are bound. For LOCKER this call
        // runs updateAllUIElements at once, and for other types its success callback does the
        // same.
        fetchSuggestedSlots();

        //Check to see if we need to create doorman location
        if (doormanLocation == null && selectedExchangeType.equals(EXCHANGE_DOORMAN)) {
            User user = CoreApplication.get(getContext()).getCurrentUser();
            showProgressDialog("Fetching doorman");
            GetOrCreateLocationCall call = new GetOrCreateLocationCall(user, EXCHANGE_DOORMAN,
                    location.address, "", new ResponseDelegate<UserLocation>() {
                @Override
                public void onSuccess(int code, Response<UserLocation> response) {
                    doormanLocation = response.body().location;
                    hideProgressDialog();
                    updateReviewButtonState();
                }

                @Override
                public void onFailure(int code, Response<UserLocation> response) {
                    hideProgressDialog();
                }

                @Override
                public void onOfflineMode(int code, Response<UserLocation> response) {
                    hideProgressDialog();
                }

                @Override
                public void onError(Call<UserLocation> call, Throwable t) {
                    hideProgressDialog();
                }
            });
            call.enqueue();
        }

        return view;
    }


    /**
     * Reached from the review button and again after phone verification succeeds. A user with a
     * non-empty phone goes straight to the review screen; otherwise phone verification opens
     * first.
     */
    private void handleSubmitOrder() {

        User user = CoreApplication.get(getContext()).getCurrentUser();

        if (user.phone != null && !user.phone.isEmpty()) {
            OrderReviewFragment fragment;
            // Locker orders pass the plain address location and the locker. Other types pass
            // getLocation, which is the doorman location for doorman, together with a combo
            // rebuilt from the current slots and notes.
            if (selectedExchangeType.equals(EXCHANGE_LOCKER)) {
                fragment =
                        OrderReviewFragment.newInstance(location, selectedExchangeType,
                                selectedCleaningTypes,
                                selectedLocker, notesList);
            } else {
                fragment =
                        OrderReviewFragment.newInstance(getLocation(), selectedExchangeType,
                                selectedCleaningTypes, new DryvSuggestedSlotCombo(
                                        selectedPickupSlot, selectedDeliverySlot,
                                        selectedPickupSlotNote, selectedDeliverySlotNote),
                                notesList);
            }
            ((NavigationDelegate) getActivity()).navigateToFragment(fragment, true);
        } else {
            Intent intent = new Intent(getContext(), PhoneVerificationActivity.class);
            getActivity().startActivityForResult(intent, MOBILE_PHONE_VERIFICATION_REQUEST_CODE);
            getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
        }
    }

    /**
     * Locker banks are fetched for the address each time the locker row is tapped. The picker
     * opens only after they arrive, with the list copied into an ArrayList extra.
     */
    private void transitionToLockerPicker() {
        showProgressDialog(getString(R.string.fetching_available_lockers));
        GetLockerBanksForAddressCall call = new GetLockerBanksForAddressCall(
                location.address, new ResponseDelegate<List<LockerBank>>() {
            @Override
            public void onSuccess(int code, Response<List<LockerBank>> response) {
                hideProgressDialog();
                Intent intent = new Intent(getContext(), LockerPickerActivity.class);
                intent.putExtra("locker_banks", new ArrayList<>(response.body()));
                getActivity().startActivityForResult(intent, LOCKER_PICKER_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_none);
            }

            @Override
            public void onFailure(int code, Response<List<LockerBank>> response) {
                handleFetchLockerBankFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<List<LockerBank>> response) {
                handleFetchLockerBankFailure();
            }

            @Override
            public void onError(Call<List<LockerBank>> call, Throwable t) {
                handleFetchLockerBankFailure();
            }
        });
        call.enqueue();
    }


    /**
     * Every outcome other than success ends up here. The dialog's button starts the fetch again,
     * so the user can retry as many times as it fails.
     */
    private void handleFetchLockerBankFailure() {
        hideProgressDialog();
        DisplayUtils.showErrorDialog(getContext(), "Error Fetching Lockers",
                "We could not fetch available lockers at this time.  Please retry.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transitionToLockerPicker();
                    }
                });
    }

    /**
     * Refreshes the slot text, the button and the visible container together. It runs after
     * suggested slots arrive, and straight away for the locker type.
     */
    private void updateAllUIElements() {
        updatePickupDeliveryText();
        updateReviewButtonState();
        updateLocationWindowState();
    }

    /**
     * On success the suggested pair overwrites both slots, including ones the user picked by hand,
     * and the slot notes are left as they were. Failure, offline and error outcomes only hide the
     * progress dialog, so earlier slots remain.
     */
    private void fetchSuggestedSlots() {
        //We don't need to fetch slots if the location is a locker
        if (!selectedExchangeType.equals(EXCHANGE_LOCKER)) {
            showProgressDialog(getString(R.string.fetching_suggested_times));
            GetSuggestedSlotsForAddressExchangeCall call =
                    new GetSuggestedSlotsForAddressExchangeCall(
                            location.address, selectedExchangeType,
                            getSelectedCleaningTypeIds(),
                            new ResponseDelegate<DryvSuggestedSlotCombo>() {
                                @Override
                                public void onSuccess(int code, Response<DryvSuggestedSlotCombo> response) {
                                    hideProgressDialog();

                                    selectedPickupSlot = response.body().pickup;
                                    selectedDeliverySlot = response.body().delivery;
                                    updateAllUIElements();
                                }

                                @Override
                                public void onFailure(int code, Response<DryvSuggestedSlotCombo> response) {
                                    hideProgressDialog();
                                }

                                @Override
                                public void onOfflineMode(int code, Response<DryvSuggestedSlotCombo> response) {
                                    hideProgressDialog();
                                }

                                @Override
                                public void onError(Call<DryvSuggestedSlotCombo> call, Throwable t) {
                                    hideProgressDialog();
                                }
                            });
            call.enqueue();
        } else {
            updateAllUIElements();
        }
    }

    /**
     * LOCKER and LOCKER_BANK show the locker row, and every other type shows the pickup and
     * delivery rows. After this runs, exactly one of the two containers is visible.
     */
    private void updateLocationWindowState() {

        if (selectedExchangeType.equals(EXCHANGE_LOCKER) ||
                selectedExchangeType.equals(EXCHANGE_LOCKER_BANK)) {
            pickupAndDeliveryContainer.setVisibility(View.GONE);
            lockerContainer.setVisibility(View.VISIBLE);
        } else {
            pickupAndDeliveryContainer.setVisibility(View.VISIBLE);
            lockerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Delivery can only be picked after pickup: with no pickup slot, the delivery row turns grey
     * and stops taking clicks. Each text line falls back to its own prompt when its slot is null.
     */
    private void updatePickupDeliveryText() {
        if (selectedPickupSlot != null) {
            // Pickup text is built from the slot's start, while delivery text below uses its end.
            pickupDateTextView.setText(slotText(selectedPickupSlot,
                    selectedPickupSlot.start, R.string.pickup_after_time));
            deliveryDateTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            deliveryDateContainer.setClickable(true);
        } else {
            deliveryDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.disabled_text));
            deliveryDateContainer.setClickable(false);
            pickupDateTextView.setText(R.string.select_a_pickup);
        }

        if (selectedDeliverySlot != null) {
            deliveryDateTextView.setText(slotText(selectedDeliverySlot, selectedDeliverySlot.end, R.string.deliver_by_time));
        } else {
            deliveryDateTextView.setText(R.string.select_a_delivery);
        }
    }

    /**
     * The day name and the times both use the address's zone, so near midnight the day shown is
     * the day of the times shown, whatever the device's zone.
     */
    private String slotText(Slot slot, DateTime slotTime, @StringRes int doormanTextFormat) {
        // The day name always comes from slot.start, even when slotTime is the end. For DOORMAN a
        // single time fills the given format string. Other types show the day, the start and the
        // end; for example, a Tuesday slot from 14:00 to 16:00 in the address's zone gives Tuesday
        // followed by both times in TimeUtils.simpleTimeFormat joined by " - ".
        DateTimeZone timezone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(location.address.timezone));
        String dayOfWeek = slot.start.withZone(timezone).dayOfWeek().getAsText();

        if (selectedExchangeType.equals(EXCHANGE_DOORMAN)) {
            String timeString = String.format(getString(doormanTextFormat), slotTime.withZone(timezone).toString(TimeUtils.simpleTimeFormat));
            return String.format("%s, %s", dayOfWeek, timeString);
        } else {
            return String.format("%s, %s - %s",
                    dayOfWeek, slot.start.withZone(timezone).toString(TimeUtils.simpleTimeFormat),
                    slot.end.withZone(timezone).toString(TimeUtils.simpleTimeFormat));
        }
    }

    /**
     * A locker alone enables review, whatever the exchange type. The toggler clears the locker or
     * the slots so that only the current type's choice counts. Slots also need the location the
     * review is given, which for doorman exists only once its request has answered.
     */
    private void updateReviewButtonState() {
        reviewOrderButton.setEnabled(selectedLocker != null ||
                (selectedPickupSlot != null && selectedDeliverySlot != null && getLocation() != null));
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, it resets the toolbar title and logs a page view. The
        // hosting activity must be a DryvActivity for this cast.
        super.onResume();
        ((DryvActivity) getActivity()).setToolbarTitle(getString(R.string.toolbar_title_pickup_and_delivery));

        HashMap<String, Object> props = new HashMap<>();
        props.put("Page Title", "Handoffs");
        new MixpanelManager(getActivity()).track("Page View", props);
    }


    @Override
    public String getToolbarTitle() {
        // Returns the same title string that onResume sets on the toolbar.
        return getActivity().getString(R.string.toolbar_title_pickup_and_delivery);
    }


    @Override
    public boolean isModalFragment() {
        return false;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns false for every press and takes no other action.
        return false;
    }

    /**
     * Maps a type to its picker: LOCKER_BANK shares the locker picker, and null or unknown types
     * give null, which onCreateView checks before selecting.
     */
    private ExchangePickerView pickerForExchangeType(String type) {
        if (type != null) {
            switch (type) {
                case EXCHANGE_DOORMAN:
                    return frontDeskPicker;
                case EXCHANGE_LOCKER:
                case EXCHANGE_LOCKER_BANK:
                    return lockerPicker;
                case EXCHANGE_RESIDENCE:
                    return frontDoorPicker;
            }
        }
        return null;
    }

    /**
     * Also called from onCustomAddressFinished after DOORMAN is added to the list. Unknown type
     * strings are ignored.
     */
    private void updateExchangeVisibility() {
        for (String type : availableExchangeTypes) {
            switch (type) {
                case EXCHANGE_DOORMAN:
                    frontDeskPicker.setVisibility(View.VISIBLE);
                    break;
                case EXCHANGE_LOCKER:
                case EXCHANGE_LOCKER_BANK:
                    lockerPicker.setVisibility(View.VISIBLE);
                    break;
                case EXCHANGE_RESIDENCE:
                    frontDoorPicker.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onCustomAddressFinished(UserLocation userLocation, boolean selectedDoormanToggle) {

        // The edited location replaces the address location, so later slot and locker requests use
        // it.
        location = userLocation.location;
        String aptNumber = userLocation.location.name;
        String aptLabel;
        int addrTextColor;
        // A non-empty name is shown as the unit in black; otherwise a placeholder in the primary
        // color prompts for one. Both colors are resource ids resolved through ContextCompat.
        if (aptNumber != null && !aptNumber.isEmpty()) {
            aptLabel = getResources().getString(R.string.unit_apt_formatted_label, aptNumber);
            addrTextColor = android.R.color.black;
        } else {
            aptLabel = getResources().getString(R.string.unit_apt_pd_placeholder);
            addrTextColor = R.color.colorPrimary;
        }

        addressAptTextView.setText(aptLabel);
        addressAptTextView.setTextColor(ContextCompat.getColor(getContext(), addrTextColor));

        if (selectedDoormanToggle) { //Show the doorman toggle if the custom address supports it
            if (!availableExchangeTypes.contains(EXCHANGE_DOORMAN)) {
                // DOORMAN is added only when absent, so repeated edits never list it twice.
                availableExchangeTypes.add(EXCHANGE_DOORMAN);
                updateExchangeVisibility();
            }
            // callOnClick runs the shared toggler, so selecting this picker also refetches slots
            // for the new location and refreshes the screen.
            frontDeskPicker.callOnClick();
        } else {
            frontDoorPicker.callOnClick();
        }
    }

    /**
     * Keeps the order of selectedCleaningTypes and turns each id into its decimal string. With no
     * cleaning types the result is an empty list.
     */
    private List<String> getSelectedCleaningTypeIds() {
        List<String> ids = new LinkedList<>();
        for (CleaningType type : selectedCleaningTypes) {
            ids.add(String.valueOf(type.id));
        }
        return ids;
    }
    /**
     * For DOORMAN this returns doormanLocation, which stays null until its request succeeds; for
     * every other type it returns the address location.
     */
    private SearchableLocation getLocation() {
        return selectedExchangeType.equals(EXCHANGE_DOORMAN) ? doormanLocation : location;
    }
}
