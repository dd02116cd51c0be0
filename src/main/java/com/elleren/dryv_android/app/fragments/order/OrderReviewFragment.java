/*
 * Shows a read-only summary of an order before it is placed and then submits it. The summary
 * covers the address, the pickup and delivery slots or the chosen locker, and the selected
 * services; the user can also attach a promotion. Submitting runs as a chain of async callbacks:
 * checkUserCreditCards either asks for a card or calls submitOrder, uploadPhotos sends each note's
 * image, and handleSubmitPhotoSuccess waits until every note is counted in completedNotes before
 * sending a locker order or a slot order. Any failure goes to one error dialog, whose button
 * restarts the whole chain from the card check.
 */
package com.elleren.dryv_android.app.fragments.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.activity.DryvActivity;
import com.elleren.dryv_android.app.fragments.dialog.AddCreditCardDialogFragment;
import com.elleren.dryv_android.app.fragments.dialog.EnterPromoDialogFragment;
import com.elleren.dryv_android.app.interfaces.BackDelegate;
import com.elleren.dryv_android.app.interfaces.OnCreditCardSavedListener;
import com.elleren.dryv_android.app.interfaces.OnPromoAddedListener;
import com.elleren.dryv_android.app.utilities.DisplayUtils;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.orders.CreateLockerOrderCall;
import com.elleren.dryv_android_core.app.services.calls.orders.SubmitOrderCall;
import com.elleren.dryv_android_core.app.services.calls.orders.UploadPhotosCall;
import com.elleren.dryv_android_core.app.services.calls.payment.GetUserCreditCardsCall;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;
import com.elleren.dryv_android_core.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the back-button, saved-card and promo listener for the dialogs and host it works with.
 * The card and promo dialogs report back through onCreditCardSaved and onPromoAdded.
 */
public class OrderReviewFragment extends BaseOrderFragment implements BackDelegate,
                                                                      OnCreditCardSavedListener,
                                                                      OnPromoAddedListener
{
    private final static String TAG = OrderReviewFragment.class.getSimpleName();

    /**
     * Only the locker factory puts this argument, so it is null for slot-based orders.
     */
    private Locker locker;

    private TextView pickupTitleTextView;
    private TextView pickupDescriptionTextView;
    private TextView pickupPrice;

    private TextView deliveryTitleTextView;
    private TextView deliveryDescriptionTextView;
    private TextView deliveryPrice;

    private LinearLayout serviceDryCleanContainer;
    private LinearLayout serviceWashPressContainer;
    private LinearLayout serviceWashFoldContainer;
    private LinearLayout serviceRepairsContainer;
    private LinearLayout deliveryContainer;

    private TextView addressTextView;

    /**
     * Supplies both the displayed address text and the time zone id used to format every slot
     * time.
     */
    private SearchableLocation location;
    private Button submitOrderButton;

    /**
     * Only the slot factory puts this argument, so it is null for locker orders;
     * configureForLocker never reads it.
     */
    private DryvSuggestedSlotCombo slotCombo;
    private ArrayList<CleaningType> selectedCleaningTypes;
    /**
     * One of "DOORMAN", "LOCKER" or "RESIDENTIAL" decides the layout in setupUI. At submit time
     * only "LOCKER" is checked and any other value is sent as a slot order.
     */
    private String exchangeType;

    private EditText promoEditText;
    /**
     * Stays null until onPromoAdded sets it, and is then passed to whichever order call runs on
     * the next submit.
     */
    private DryvPromotion activePromotion;
    /**
     * The same note objects are passed to the order calls, so a photoId written during upload
     * travels with the order.
     */
    private ArrayList<CustomInstruction> notes;
    /**
     * Counts the notes whose photo step is finished in the current attempt. The order is sent only
     * when its size matches notes.
     */
    private ArrayList<CustomInstruction> completedNotes = new ArrayList<>();

    /**
     * Guards against stacking error dialogs, because several photo uploads of one attempt can each
     * fail and report separately.
     */
    private boolean showingErrorDialog;

    /**
     * Builds a fragment for door or doorman exchange, carrying a slot combo and no locker.
     */
    public static OrderReviewFragment newInstance(SearchableLocation address, String exchangeType, ArrayList<CleaningType> selectedCleaningTypes, DryvSuggestedSlotCombo slotCombo, ArrayList<CustomInstruction> notes)
    {
        Bundle args = new Bundle();
        args.putString("exchange_type", exchangeType);
        args.putParcelable("order_location", address);
        args.putParcelableArrayList("selected_cleaning_types", selectedCleaningTypes);
        args.putParcelable("SLOT_COMBO_EXTRA", slotCombo);
        args.putParcelableArrayList("note_list", notes);
        OrderReviewFragment fragment = new OrderReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for locker exchange, carrying a locker and no slot combo.
     */
    public static OrderReviewFragment newInstance(SearchableLocation address, String exchangeType, ArrayList<CleaningType> selectedCleaningTypes, Locker selectedLocker, ArrayList<CustomInstruction> notes)
    {
        Bundle args = new Bundle();
        args.putString("exchange_type", exchangeType);
        args.putParcelable("order_location", address);
        args.putParcelableArrayList("selected_cleaning_types", selectedCleaningTypes);
        args.putParcelable("selected_locker", selectedLocker);
        args.putParcelableArrayList("note_list", notes);
        OrderReviewFragment fragment = new OrderReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads every argument. Keys that the chosen factory did not put come back as null from the
     * Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        location = arguments.getParcelable("order_location");
        slotCombo = arguments.getParcelable("SLOT_COMBO_EXTRA");
        locker = arguments.getParcelable("selected_locker");
        exchangeType = arguments.getString("exchange_type");
        selectedCleaningTypes = arguments.getParcelableArrayList("selected_cleaning_types");
        notes = arguments.getParcelableArrayList("note_list");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.fragment_order_review, container, false);

        // Tapping submit does not submit at once; it first checks that the user has a stored card.
        submitOrderButton = (Button) layout.findViewById(R.id.submit_order_button);
        submitOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUserCreditCards();
            }
        });

        promoEditText = (EditText) layout.findViewById(R.id.promo_edit_text);
        addressTextView = (TextView) layout.findViewById(R.id.review_order_address_description);

        pickupTitleTextView = (TextView) layout.findViewById(R.id.order_review_pickup_title);
        pickupDescriptionTextView = (TextView) layout.findViewById(R.id.order_review_pickup_desc);
        pickupPrice = (TextView) layout.findViewById(R.id.order_review_pickup_price);

        deliveryContainer = (LinearLayout) layout.findViewById(R.id.review_order_delivery_container);
        deliveryTitleTextView = (TextView) layout.findViewById(R.id.order_review_delivery_title);
        deliveryDescriptionTextView = (TextView) layout.findViewById(R.id.order_review_delivery_desc);
        deliveryPrice = (TextView) layout.findViewById(R.id.order_review_delivery_price);

        serviceWashPressContainer = (LinearLayout) layout.findViewById(R.id.review_services_wash_press_container);
        serviceWashFoldContainer = (LinearLayout) layout.findViewById(R.id.review_services_wash_fold_container);
        serviceDryCleanContainer = (LinearLayout) layout.findViewById(R.id.review_services_dry_clean_container);
        serviceRepairsContainer = (LinearLayout) layout.findViewById(R.id.review_services_alterations_container);

        // The promo field is tapped to open a dialog rather than typed into. The code comes back
        // through onPromoAdded.
        promoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEnterPromoDialog();
            }
        });

        // Runs after all views are bound, because setupUI writes into them.
        setupUI();
        return layout;
    }

    /**
     * Removes any promo dialog still registered under the same tag before showing a new one, so
     * only one exists. Adding the transaction to the back stack lets Back close the dialog.
     */
    private void showEnterPromoDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("promo_dialog");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        (new EnterPromoDialogFragment()).show(ft, "promo_dialog");
    }

    private void setupUI() {
        addressTextView.setText(location.address.address);

        // An exchange type outside the three cases leaves the pickup and delivery views as the
        // layout defines them.
        switch (exchangeType) {
            case "DOORMAN":
                configureForDoorman();
                break;
            case "LOCKER":
                configureForLocker();
                break;
            case "RESIDENTIAL":
                configureForFrontDoor();
                break;
        }

        // Services are shown for every exchange type, locker included.
        configureServices();
    }

    /**
     * Door exchange shows each leg as a date plus a start-end window, for example a date and
     * "9:00-11:00", in the address's time zone.
     */
    private void configureForFrontDoor() {
        pickupPrice.setText(slotCombo.pickup.getCostDisplayString().toUpperCase());
        pickupTitleTextView.setText(R.string.pickup_to_my_door);

        // TimeZone.getTimeZone falls back to GMT for an id it does not know, so a bad timezone
        // string shifts the shown times instead of throwing.
        DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(location.address.timezone));

        String pickupStartTime = slotCombo.pickup.start.withZone(timeZone).toString(TimeUtils.activeOrderTimeDisplayFormat);
        String pickupEndTime = slotCombo.pickup.end.withZone(timeZone).toString(TimeUtils.activeOrderTimeDisplayFormat);

        // Pickup and delivery both reuse the same front-door format string, filled with a date and
        // a time range.
        pickupDescriptionTextView.setText(getString(R.string.pickup_description_front_door,
                slotCombo.pickup.start.withZone(timeZone).toString(TimeUtils.reviewSlotFormat),
                pickupStartTime + "-" + pickupEndTime));

        String deliveryStartTime = slotCombo.delivery.start.withZone(timeZone).toString(TimeUtils.activeOrderTimeDisplayFormat);
        String deliveryEndTime = slotCombo.delivery.end.withZone(timeZone).toString(TimeUtils.activeOrderTimeDisplayFormat);

        deliveryPrice.setText(slotCombo.delivery.getCostDisplayString().toUpperCase());
        deliveryTitleTextView.setText(R.string.delivery_to_my_door);

        deliveryDescriptionTextView.setText(getString(R.string.pickup_description_front_door,
                slotCombo.delivery.start.withZone(timeZone).toString(TimeUtils.reviewSlotFormat),
                deliveryStartTime + "-" + deliveryEndTime));

        // Delivery is made visible again here because configureForLocker hides it.
        deliveryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Doorman exchange shows only a bound for each leg. Pickup shows "after" its start time, and
     * delivery shows "by" its end time.
     */
    private void configureForDoorman() {
        pickupPrice.setText(slotCombo.pickup.getCostDisplayString().toUpperCase());
        pickupTitleTextView.setText(R.string.pickup_doorman);

        DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(location.address.timezone));

        String pickupAfter = getString(R.string.pickup_after_time, slotCombo.pickup.start.withZone(timeZone).toString(TimeUtils.activeOrderTimeDisplayFormat));

        pickupDescriptionTextView.setText(getString(R.string.pickup_description_front_door,
                slotCombo.pickup.start.withZone(timeZone).toString(TimeUtils.reviewSlotFormat),
                pickupAfter));

        // The delivery date and time come from the slot end, unlike pickup, which uses the slot
        // start.
        String deliverBy = getString(R.string.deliver_by_time, slotCombo.delivery.end.withZone(timeZone).toString(TimeUtils.activeOrderTimeDisplayFormat));

        deliveryPrice.setText(slotCombo.delivery.getCostDisplayString().toUpperCase());
        deliveryTitleTextView.setText(R.string.delivery_doorman);

        deliveryDescriptionTextView.setText(getString(R.string.pickup_description_front_door,
                slotCombo.delivery.end.withZone(timeZone).toString(TimeUtils.reviewSlotFormat),
                deliverBy));

        deliveryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A locker order has no slots or prices, so the pickup price and the whole delivery block are
     * hidden. Only the locker name is shown.
     */
    private void configureForLocker() {
        pickupPrice.setVisibility(View.GONE);
        pickupTitleTextView.setText(R.string.pickup_locker);
        pickupDescriptionTextView.setText(getString(R.string.selected_locker_label, locker.name));
        deliveryContainer.setVisibility(View.GONE);
    }

    /**
     * Only makes containers visible, never hides them. Types with other ids are ignored, and
     * duplicates simply set the same container visible again.
     */
    private void configureServices() {
        for (CleaningType cleaningType : selectedCleaningTypes) {
            switch (cleaningType.id) {
                case CleaningType.TYPE_PRESSED_SHIRTS:
                    serviceWashPressContainer.setVisibility(View.VISIBLE);
                    break;
                case CleaningType.TYPE_LAUNDRY:
                    serviceWashFoldContainer.setVisibility(View.VISIBLE);
                    break;
                case CleaningType.TYPE_DRY_CLEAN:
                    serviceDryCleanContainer.setVisibility(View.VISIBLE);
                    break;
                case CleaningType.TYPE_REPAIRS_ALTERATIONS:
                    serviceRepairsContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog that stays up through photo upload and the order call. It is
     * hidden by handleOrderSuccess or handleSubmitOrderFailure.
     */
    private void submitOrder() {
        showProgressDialog(getString(R.string.submitting_order));
        uploadPhotos();
    }

    /**
     * Entry point for every submit and for retries from the error dialog. It fetches the current
     * user's cards by user id.
     */
    public void checkUserCreditCards() {
        showProgressDialog("Preparing Order");
        User user = CoreApplication.get(getActivity()).getCurrentUser();

        GetUserCreditCardsCall call = new GetUserCreditCardsCall(String.valueOf(user.id), new ResponseDelegate<List<DryvCreditCard>>() {
            @Override
            public void onSuccess(int code, Response<List<DryvCreditCard>> response) {
                hideProgressDialog();

                // An empty card list opens the add-card dialog, and the order then continues from
                // onCreditCardSaved. The "Preparing Order" dialog is hidden first in both
                // branches, because submitOrder shows its own.
                if (response.body().size() == 0) {
                    showAddCreditCardDialog();
                } else {
                    submitOrder();
                }
            }

            @Override
            public void onFailure(int code, Response<List<DryvCreditCard>> response) {
                handleFetchCreditCardFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<List<DryvCreditCard>> response) {
                handleFetchCreditCardFailure();
            }

            @Override
            public void onError(Call<List<DryvCreditCard>> call, Throwable t) {
                handleFetchCreditCardFailure();
            }
        });
        call.enqueue();
    }

    /**
     * A failed card lookup is treated like a failed submit, so it gets the same error dialog and
     * retry.
     */
    public void handleFetchCreditCardFailure() {
        handleSubmitOrderFailure();
    }

    /**
     * Sends the locker, services, promotion and notes with no slot or address, and ends in the
     * shared success or failure handlers.
     */
    private void submitLockerOrder() {
        CreateLockerOrderCall call = new CreateLockerOrderCall(locker, selectedCleaningTypes,
                                                               activePromotion, notes,
                                                               new ResponseDelegate<DryvOrder>() {
            @Override
            public void onSuccess(int code, Response<DryvOrder> response) {
                handleOrderSuccess();
            }

            @Override
            public void onFailure(int code, Response<DryvOrder> response) {
                handleSubmitOrderFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<DryvOrder> response) {
                handleSubmitOrderFailure();
            }

            @Override
            public void onError(Call<DryvOrder> call, Throwable t) {
                handleSubmitOrderFailure();
            }
        });
        call.enqueue();
    }

    /**
     * Sends the address, slot combo, exchange type, promotion and notes for door or doorman
     * exchange. The user is read again at send time.
     */
    private void submitRegularOrder() {
        User user = CoreApplication.get(getContext()).getCurrentUser();

        SubmitOrderCall call = new SubmitOrderCall(user, location, slotCombo,
                                                   selectedCleaningTypes, exchangeType,
                                                   activePromotion, notes, new ResponseDelegate<DryvOrder>() {
            @Override
            public void onSuccess(int code, Response<DryvOrder> response) {
                handleOrderSuccess();
            }

            @Override
            public void onFailure(int code, Response<DryvOrder> response) {
                handleSubmitOrderFailure();
            }

            @Override
            public void onOfflineMode(int code, Response<DryvOrder> response) {
                handleSubmitOrderFailure();
            }

            @Override
            public void onError(Call<DryvOrder> call, Throwable t) {
                handleSubmitOrderFailure();
            }
        });
        call.enqueue();
    }

    /**
     * Starts one upload for each note that has an image, and counts notes without one at once. The
     * order call is left to handleSubmitPhotoSuccess, which each finished note triggers.
     */
    private void uploadPhotos() {
        // Drop notes left over from an earlier, failed attempt
        completedNotes.clear();

        // With no notes, the 0 == 0 check in handleSubmitPhotoSuccess passes straight away and the
        // order is sent.
        if (notes.size() > 0) {
            for (final CustomInstruction note : notes) {
                // A null or empty image URI means there is nothing to upload for this note.
                if (note.imageFileURI != null && !(note.imageFileURI.isEmpty())) {


                    // Each upload finishes on its own, in any order, and each success checks
                    // whether it was the last.
                    UploadPhotosCall call = new UploadPhotosCall(note, new ResponseDelegate<ObjectNode>() {
                        @Override
                        public void onSuccess(int code, Response<ObjectNode> response) {
                            // The "name" field of the upload response becomes the note's photoId,
                            // which the order call later sends.
                            note.photoId = response.body().get("name").asText();
                            // An upload of an earlier, failed attempt can answer after a retry
                            // started again, so each note counts once.
                            if (!completedNotes.contains(note)) {
                                completedNotes.add(note);
                            }
                            handleSubmitPhotoSuccess();
                        }

                        @Override
                        public void onFailure(int code, Response<ObjectNode> response) {
                            handlePhotoUploadFailure();
                        }

                        @Override
                        public void onOfflineMode(int code, Response<ObjectNode> response) {
                            handlePhotoUploadFailure();
                        }

                        @Override
                        public void onError(Call<ObjectNode> call, Throwable t) {
                            handlePhotoUploadFailure();
                        }
                    });

                    call.enqueue();
                } else {
                    // Notes without images are counted synchronously inside the loop. With three
                    // notes where only the second has an image, the count reaches 2 of 3 here and
                    // waits for that upload to make it 3.
                    completedNotes.add(note);
                    handleSubmitPhotoSuccess();
                }
            }
        } else {
            handleSubmitPhotoSuccess();
        }
    }

    /**
     * Any photo failure ends the attempt through the shared order-failure handler. Uploads that
     * are already running are not cancelled.
     */
    private void handlePhotoUploadFailure() {
        handleSubmitOrderFailure();
    }

    /**
     * Only the call that brings the count up to notes.size() goes on to send the order.
     */
    private void handleSubmitPhotoSuccess() {
        if (completedNotes.size() == notes.size()) {
            // Clearing before sending resets the count, so an upload that answers after this point
            // cannot reach the total again within this attempt.
            completedNotes.clear();

            switch (exchangeType) {
                case "LOCKER":
                    // With a null locker, or a null slotCombo in the default branch, no order is
                    // sent.
                    if (locker != null) {
                        submitLockerOrder();
                    }
                    break;
                default:
                    if (slotCombo != null) {
                        submitRegularOrder();
                    }
                    break;
            }
        }
    }

    /**
     * Sets RESULT_OK on the host activity before finishing it, so whatever started that activity
     * can tell that an order was placed.
     */
    private void handleOrderSuccess() {
        new MixpanelManager(getActivity()).track("Submitted Order", null);
        getActivity().setResult(Activity.RESULT_OK);
        hideProgressDialog();
        Toast.makeText(getContext(), "Placed Order Successfully!", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /**
     * Always hides the progress dialog, but shows an error dialog only if none is already open.
     */
    private void handleSubmitOrderFailure() {
        hideProgressDialog();

        if (!showingErrorDialog) {
            showingErrorDialog = true;
            AlertDialog dialog = DisplayUtils.showErrorDialog(getContext(),
                    getString(R.string.error_submitting_order_dialog_title),
                    getString(R.string.error_submitting_order_dialog_message),
                    new DialogInterface.OnClickListener() {
                // Clears the flag before retrying, so a failure during the retry can show a new
                // dialog.
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showingErrorDialog = false;
                    checkUserCreditCards();
                }
            });

            // Dismissing without retrying also clears the flag. Without this, no later failure
            // would show a dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showingErrorDialog = false;
                }
            });
        }
    }

    /**
     * Sets the toolbar title and records a page view each time the fragment becomes visible, not
     * just when it is first created.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DryvActivity) getActivity()).setToolbarTitle(R.string.toolbar_title_review_your_order);

        HashMap<String, Object> map = new HashMap<>();
        map.put("Page Title", "Summary");
        MixpanelManager mixpanelManager = new MixpanelManager(getActivity());
        mixpanelManager.track("Page View", map);
    }

    @Override
    public String getToolbarTitle() {
        return getActivity().getString(R.string.toolbar_title_review_your_order);
    }

    @Override
    public boolean isModalFragment() {
        return false;
    }

    /**
     * Only records the back press and returns false.
     */
    @Override
    public boolean onBackButtonPressed() {
        (new MixpanelManager(getActivity())).track("Back Button Clicked", null);
        return false;
    }

    /**
     * Records that payment details were requested, then shows the add-card dialog. Any dialog
     * already under the same tag is removed first, so only one exists.
     */
    private void showAddCreditCardDialog() {
        (new MixpanelManager(getActivity())).track("Payment Details Requested", null);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("credit_card_dialog");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        (new AddCreditCardDialogFragment()).show(ft, "credit_card_dialog");

    }

    @Override
    public void onCanceled() {

    }

    /**
     * A newly saved card lets the order go ahead without a second card lookup.
     */
    @Override
    public void onCreditCardSaved(DryvCreditCard creditCard) {
        DisplayUtils.hideKeyboard(getActivity());
        submitOrder();
    }

    /**
     * Shows the promo code in the field and keeps the promotion for the next submit. A later promo
     * replaces an earlier one.
     */
    @Override
    public void onPromoAdded(DryvPromotion promotion) {
        promoEditText.setText(promotion.code);
        activePromotion = promotion;
    }
}
