/*
 * Drives the order flow from Home's start button to a placed order by clicking real views, and
 * answers child screens by handing OrderActivity a result intent instead of running them, except
 * where a picker itself is under test. The static helpers must run in order: newUser, then
 * startOrder, then services and handoffStep or washAndFoldNotes, then frontDoor or a locker
 * result, then review. Outcomes are checked on screen text, dialogs and toasts, and on the user's
 * open orders fetched afterwards. Failure paths come from stopping the backend around one click
 * and restarting it in a finally block, so later steps and tests can reach it again.
 */
package com.elleren.dryv_android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.activity.AddNotesActivity;
import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.activity.LockerPickerActivity;
import com.elleren.dryv_android.app.activity.OrderActivity;
import com.elleren.dryv_android.app.activity.PhoneVerificationActivity;
import com.elleren.dryv_android.app.activity.TimeWindowPickerActivity;
import com.elleren.dryv_android.app.fragments.dialog.CustomAddressDialogFragment;
import com.elleren.dryv_android.app.fragments.locker.LockerBankPickerFragment;
import com.elleren.dryv_android.app.fragments.locker.LockerPickerFragment;
import com.elleren.dryv_android.app.fragments.order.OrderPickupDeliveryFragment;
import com.elleren.dryv_android.app.fragments.order.OrderReviewFragment;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.InstructionOption;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvPromotion;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.models.slots.Slot;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.orders.CancelExchangeCall;
import com.elleren.dryv_android_core.app.services.calls.orders.CreateLockerOrderCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetSuggestedSlotsForAddressExchangeCall;
import com.elleren.dryv_android_core.app.services.calls.orders.SubmitOrderCall;
import com.elleren.dryv_android_core.app.services.calls.registration.PhoneNumberUpdateCall;
import com.elleren.dryv_android_core.app.services.calls.registration.VerifyPhoneNumberCall;
import com.elleren.dryv_android_core.app.utils.TimeUtils;
import com.elleren.dryv_android_core.app.utils.UserUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New order, second half: picking a locker, the review (with phone verification first), a promo
 * code, the card check, note photo uploads and submitting, against the backend stand-in. Each test
 * reaches OrderActivity as a user does: a fresh user with a saved address taps Home's start button.
 */
public class OrderSubmitJobsTest extends AppTestBase {
    /**
     * Slot times are moved to this fixed zone before formatting in window, so the expected text
     * does not depend on the JVM's default zone.
     */
    private static final DateTimeZone CHICAGO = DateTimeZone.forID("America/Chicago");

    /**
     * Set by startOrder and kept so a test can later hand OrderActivity's result back to Home and
     * check its orders section.
     */
    private HomeActivity home;
    /**
     * The intent Home itself started; receiveResult on home is given this same intent so Home can
     * match the result to its request.
     */
    private Intent orderIntent;

    //MARK: Helpers

    /** A number verified by PIN through the app's calls, set on the user as the verification screen does. */
    private static void verifyPhone(User user) {
        // The suffix runs from 1000000 to 9999999, so it always has seven digits: nextInt
        // returning 234567 gives "2171234567". The random part makes it unlikely that users made
        // in one run share a number.
        String number = "217" + (1000000 + new Random().nextInt(9000000));
        // The update comes first so that a PIN is sent to the number; the verify call then reads
        // back the PIN last sent to that same number.
        OrderSubmitJobsTest.<Void>ok(d -> new PhoneNumberUpdateCall(user, number, d));
        OrderSubmitJobsTest.<Void>ok(d -> new VerifyPhoneNumberCall(user, number, backend.lastPinSentTo(number), d));
        // The phone is set on the current user held by CoreApplication, not on the user argument,
        // which may be a different object.
        CoreApplication.get(CoreApplication.getContext()).getCurrentUser().phone = number;
    }

    /** A new user whose saved address is the seeded place, with a verified phone and a card if asked. */
    private static User newUser(String placeId, boolean phone, boolean card) {
        User user = newUser();
        // Phone and card are set up before the address is saved; the address found for the place
        // id becomes the saved location that Home and the order flow start from.
        if (phone) verifyPhone(user);
        if (card) saveCard(user);
        UserUtils.saveAddress(ok(d -> new QueryForAddressCall(placeId, d)));
        return user;
    }

    /** Home's start button with a saved address and no orders opens OrderActivity on its services step. */
    private OrderActivity startOrder() {
        // setup() takes Home through create, start and resume, as on a real launch.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(CoreApplication.getContext(), HomeActivity.class)).setup().get();
        // Waits until the button is enabled and no progress indicator shows, so the click happens
        // after Home has finished loading.
        await(() -> home.findViewById(R.id.home_start_order).isEnabled() && !progressShowing());
        home.findViewById(R.id.home_start_order).performClick();
        // Kept in the field so a later receiveResult on Home uses the intent Home started.
        orderIntent = started(home, OrderActivity.class);
        // OrderActivity is built from the intent Home produced, so it gets exactly the extras Home
        // put in.
        return Robolectric.buildActivity(OrderActivity.class, orderIntent).setup().get();
    }

    private static Intent started(Activity activity, Class<?> cls) {
        // Some screens start only after asynchronous work, so this waits; peek leaves the intent
        // queued, and the get below removes it so the next call sees the following start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test when a different screen was started than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Picks Wash & Fold and answers its notes screen with these notes. */
    private static void washAndFoldNotes(OrderActivity activity, ArrayList<CustomInstruction> notes) {
        RecyclerView services = activity.findViewById(R.id.order_services_recyclerview);
        // Row 1 is Wash & Fold (service id 2); the first click selects it, and the second click on
        // its notes button opens the notes screen.
        row(services, 1).performClick();
        row(services, 1).findViewById(R.id.add_notes_button).performClick();
        // The started notes intent is taken off the queue and answered with RESULT_OK and the
        // notes under "note_list", without running the notes screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("note_list", notes));
    }

    /** Taps the services (ids 1 to 4 are rows 0 to 3) and goes on to the handoff step. */
    private static void handoffStep(OrderActivity activity, int... typeIds) {
        RecyclerView services = activity.findViewById(R.id.order_services_recyclerview);
        // Ids map to rows by subtracting one, so handoffStep(activity, 2, 3) taps rows 1 and 2;
        // with no ids nothing is tapped and services chosen earlier stay selected.
        for (int id : typeIds) row(services, id - 1).performClick();
        activity.findViewById(R.id.arrange_pickup_delivery_button).performClick();
        // Waits for the handoff fragment to be on top and any progress to end before the test
        // touches its views.
        await(() -> top(activity) instanceof OrderPickupDeliveryFragment && !progressShowing());
    }

    /** Front door on the handoff step: the suggested windows are filled in and review is enabled. */
    private static void frontDoor(OrderActivity activity) {
        activity.findViewById(R.id.exchange_item_front_door).performClick();
        // Review is enabled only once the suggested windows have arrived, which happens
        // asynchronously after the click.
        await(() -> activity.findViewById(R.id.review_order_button).isEnabled() && !progressShowing());
    }

    private static OrderReviewFragment review(OrderActivity activity) {
        activity.findViewById(R.id.review_order_button).performClick();
        // The review fragment is added after the click, so this waits for it before returning it.
        await(() -> top(activity) instanceof OrderReviewFragment);
        return (OrderReviewFragment) top(activity);
    }

    /** The locker row: the banks fetched for the address go to LockerPickerActivity. */
    private static Intent lockerPicker(OrderActivity activity) {
        // The click fetches the banks for the address and only then starts the picker, so started
        // waits for it.
        activity.findViewById(R.id.locker_interaction_container).performClick();
        return started(activity, LockerPickerActivity.class);
    }

    private static String body(BaseServiceCall<?> call) throws Exception {
        Buffer buffer = new Buffer();
        // request() returns the built request without sending it; writing its body into an
        // in-memory buffer lets the test read the JSON. A request with no body would throw here.
        call.serviceCall.request().body().writeTo(buffer);
        return buffer.readUtf8();
    }

    private static void assertJson(String expected, String actual) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Expected JSON is written with single quotes, and every ' becomes ", so an expected value
        // can hold no apostrophe. Comparing parsed trees ignores key order and spacing, but array
        // order and number-versus-string types still count.
        assertEquals(mapper.readTree(expected.replace('\'', '"')), mapper.readTree(actual));
    }

    //MARK: Jobs

    @Test
    public void pickLockerFromBankListShowsItOnTheRowAndEnablesReview() {
        // The main-street place with a verified phone and a card, so neither check interrupts the
        // flow.
        newUser("ChIJ-main-100", true, true);
        OrderActivity activity = startOrder();
        // Only Wash & Fold is chosen, and no handoff yet, so review must still be disabled.
        handoffStep(activity, 2);
        assertFalse(activity.findViewById(R.id.review_order_button).isEnabled());

        Intent intent = lockerPicker(activity);
        // The picker is built from the intent OrderActivity started, so it gets the bank list
        // exactly as sent.
        LockerPickerActivity picker = Robolectric.buildActivity(LockerPickerActivity.class, intent).setup().get();
        // Two banks lie near 100 Main St: the bank list comes first, nearest first
        assertTrue(top(picker) instanceof LockerBankPickerFragment);
        RecyclerView banks = top(picker).getView().findViewById(R.id.locker_list_recyclerview);
        assertEquals("Main St Lockers", text(row(banks, 0), R.id.locker_name));
        row(banks, 0).performClick();
        // Tapping a bank replaces the bank list with that bank's lockers.
        assertTrue(top(picker) instanceof LockerPickerFragment);
        View lockerRow = row(top(picker).getView().findViewById(R.id.locker_list_recyclerview), 0);
        String name = text(lockerRow, R.id.locker_name);
        // Tapping a locker ends the picker with its result, checked just below.
        lockerRow.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's own result intent is handed to OrderActivity as though the picker had
        // returned.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The row shows the locker's name after the word "Locker".
        assertEquals("Locker " + name, text(activity.getWindow().getDecorView(), R.id.locker_number_textview));
        assertTrue(activity.findViewById(R.id.review_order_button).isEnabled());
    }

    @Test
    public void reviewAsksForPhoneFirstThenShowsAddressWindowsPriceAndServices() {
        // No phone and no card, so the review button must first send the user to phone
        // verification.
        User user = newUser("ChIJ-oak-200", false, false);
        OrderActivity activity = startOrder();
        handoffStep(activity, 2, 3);
        frontDoor(activity);

        // The phone is unverified, so this click starts PhoneVerificationActivity instead of
        // showing review.
        activity.findViewById(R.id.review_order_button).performClick();
        Intent verification = started(activity, PhoneVerificationActivity.class);
        // The number is verified through the calls directly, then the verification screen's result
        // is delivered with no data.
        verifyPhone(user);
        shadowOf(activity).receiveResult(verification, Activity.RESULT_OK, null);
        await(() -> top(activity) instanceof OrderReviewFragment);

        View v = top(activity).getView();
        // Expected windows and prices come from the combo the fragment received, so the test holds
        // whatever slots the backend suggests.
        DryvSuggestedSlotCombo combo = top(activity).getArguments().getParcelable("SLOT_COMBO_EXTRA");
        assertEquals("200 Oak Ave", text(v, R.id.review_order_address_description));
        assertEquals(activity.getString(R.string.pickup_to_my_door), text(v, R.id.order_review_pickup_title));
        assertEquals(window(combo.pickup), text(v, R.id.order_review_pickup_desc));
        assertEquals(window(combo.delivery), text(v, R.id.order_review_delivery_desc));
        // The review shows both prices in upper case.
        assertEquals(combo.pickup.getCostDisplayString().toUpperCase(), text(v, R.id.order_review_pickup_price));
        assertEquals(combo.delivery.getCostDisplayString().toUpperCase(), text(v, R.id.order_review_delivery_price));
        // Parallel arrays: services 2 and 3 were chosen, so only the Wash & Fold and Dry Clean
        // rows (positions 1 and 2) are visible.
        int[] rows = {R.id.review_services_wash_press_container, R.id.review_services_wash_fold_container,
                R.id.review_services_dry_clean_container, R.id.review_services_alterations_container};
        int[] shown = {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < rows.length; i++) assertEquals(shown[i], v.findViewById(rows[i]).getVisibility());
    }

    /** "Tuesday, May 1, 9:00AM-12:00PM" in the address's zone. */
    private static String window(Slot slot) {
        // Only the start carries a date; the end adds only its time of day, so a slot ending on a
        // later day still shows the start's date.
        return slot.start.withZone(CHICAGO).toString(TimeUtils.reviewSlotFormat) + ", "
                + slot.start.withZone(CHICAGO).toString(TimeUtils.activeOrderTimeDisplayFormat) + "-"
                + slot.end.withZone(CHICAGO).toString(TimeUtils.activeOrderTimeDisplayFormat);
    }

    @Test
    public void promoFieldRefusesUnknownAndExpiredCodesAndSendsTheActiveOne() {
        // A user with phone and card, so submitting goes straight through once the promo is set.
        User user = newUser("ChIJ-oak-200", true, true);
        OrderActivity activity = startOrder();
        handoffStep(activity, 2);
        frontDoor(activity);
        OrderReviewFragment review = review(activity);

        review.getView().findViewById(R.id.promo_edit_text).performClick();
        // Idling the main looper lets the dialog fragment's transaction run so it can be found by
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("promo_dialog");
        View d = dialog.getView();
        TextView error = d.findViewById(R.id.promo_error_text);
        // An unknown code and an inactive code each have their own message; both are tried in the
        // same open dialog.
        String[][] refused = {{"NOPE42", activity.getString(R.string.promo_code_invalid)}, {"spring5", activity.getString(R.string.promo_code_inactive)}};
        for (String[] code : refused) {
            ((EditText) d.findViewById(R.id.promo_code_edit_text)).setText(code[0]);
            d.findViewById(R.id.promo_apply_button).performClick();
            await(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(code[1], error.getText().toString());
        }
        ((EditText) d.findViewById(R.id.promo_code_edit_text)).setText("welcome10");
        d.findViewById(R.id.promo_apply_button).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("promo_dialog") == null);
        assertEquals("WELCOME10", text(review.getView(), R.id.promo_edit_text));

        review.getView().findViewById(R.id.submit_order_button).performClick();
        // A placed order finishes OrderActivity, and after that the order's promo is read back
        // from the user's open orders.
        await(activity::isFinishing);
        DryvOrder order = openOrders(user).get(0);
        assertEquals("WELCOME10", order.promo.code);
    }

    @Test
    public void submitWithoutCardAddsOneUploadsNotePhotoPlacesLockerOrderAndHomeListsIt() throws Exception {
        User user = newUser("ChIJ-main-100", true, false);
        OrderActivity activity = startOrder();
        // Wash & Fold with two notes from the notes screen, one with a photo taken there
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "note.jpg");
        photo.getParentFile().mkdirs();
        // Small fixed content written so the upload has a real file to send.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ArrayList<CustomInstruction> notes = new ArrayList<>();
        for (String text : new String[]{"Red sock inside", "Gentle cycle"}) {
            CustomInstruction note = new CustomInstruction();
            note.note = text;
            note.type = "Wash & Fold Laundry";
            notes.add(note);
        }
        // Only the first note carries a photo path; the second is text only.
        notes.get(0).imageFileURI = photo.getPath();
        washAndFoldNotes(activity, notes);
        activity.findViewById(R.id.arrange_pickup_delivery_button).performClick();
        await(() -> top(activity) instanceof OrderPickupDeliveryFragment && !progressShowing());

        // The locker picker answers with the first free locker of the nearest bank
        Intent picker = lockerPicker(activity);
        // The bank list is read from the picker's intent extras, and the picker is answered
        // without being run.
        ArrayList<LockerBank> banks = picker.getParcelableArrayListExtra("locker_banks");
        Locker locker = banks.get(0).lockers.get(0);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_locker", locker));
        View v = review(activity).getView();
        assertEquals(activity.getString(R.string.pickup_locker), text(v, R.id.order_review_pickup_title));
        assertEquals("Locker " + locker.name, text(v, R.id.order_review_pickup_desc));
        // A locker order has no delivery window, so the delivery section is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.review_order_delivery_container).getVisibility());

        // No card yet: the card dialog comes first, then the order goes on
        v.findViewById(R.id.submit_order_button).performClick();
        // The user has no card yet, so submitting opens the card dialog before any order is sent.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("credit_card_dialog") != null);
        View card = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("credit_card_dialog")).getView();
        // Parallel arrays: each typed value goes into the field at the same index.
        String[] typed = {"4242 4242 4242 4242", "12", "2030", "123"};
        int[] fields = {R.id.card_number_edit_text, R.id.card_exp_month_edit_text, R.id.card_exp_year_edit_text, R.id.card_cvc_edit_text};
        for (int i = 0; i < fields.length; i++) ((EditText) card.findViewById(fields[i])).setText(typed[i]);
        card.findViewById(R.id.add_card_save_button).performClick();

        await(activity::isFinishing);
        assertEquals("Placed Order Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Home gets the result on the intent it started, and then shows its orders section.
        shadowOf(home).receiveResult(orderIntent, Activity.RESULT_OK, new Intent());
        await(() -> home.findViewById(R.id.has_orders_container).getVisibility() == View.VISIBLE);

        DryvOrder order = openOrders(user).get(0);
        try {
            assertEquals(locker.name, order.pickup.location.name);
            // The assertion message is the actual photo id, shown on failure; the id must be
            // "photo-", the user id, a dash, digits, then ".jpg".
            assertTrue(order.notes.get(0).photo, order.notes.get(0).photo.matches("photo-" + user.id + "-\\d+\\.jpg"));
            assertEquals("Red sock inside", order.notes.get(0).description);
            // The note without a photo comes back with no photo id.
            assertNull(order.notes.get(1).photo);
            assertEquals("Gentle cycle", order.notes.get(1).description);
        } finally {
            // The locker goes back to the bank for other tests
            OrderSubmitJobsTest.<DryvExchange>ok(d -> new CancelExchangeCall(order.pickup, d));
        }
    }

    @Test
    public void submitFailureShowsErrorDialogWhoseButtonTriesAgain() throws Exception {
        User user = newUser("ChIJ-oak-200", true, true);
        OrderActivity activity = startOrder();
        // Shirts with Light Starch from the notes screen; Wash & Fold by a single tap, its notes never opened
        row(activity.findViewById(R.id.order_services_recyclerview), 0).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent notesIntent = started(activity, AddNotesActivity.class);
        CleaningType shirts = notesIntent.getParcelableExtra("cleaning_type");
        HashMap<Integer, List<InstructionOption>> starch = new HashMap<>();
        // The map key is 1 and its value holds option 1 of the type's first instruction category,
        // taken from the cleaning type the notes intent carried.
        starch.put(1, new ArrayList<>(Collections.singletonList(shirts.instructionCategories.get(0).options.get(1))));
        // The notes screen is answered with these options under "instruction_options_list" instead
        // of being run.
        shadowOf(activity).receiveResult(notesIntent, Activity.RESULT_OK, new Intent().putExtra("instruction_options_list", starch));
        // Adds service id 2 by a plain tap, leaving its notes untouched, then moves to the handoff
        // step.
        handoffStep(activity, 2);
        frontDoor(activity);
        // A unit for the residence; the suggested windows that follow are kept
        activity.findViewById(R.id.pd_address_container).performClick();
        // Idling lets the address dialog fragment attach so it can be found by its class name tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View unit = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CustomAddressDialogFragment.class.getCanonicalName())).getView();
        ((EditText) unit.findViewById(R.id.custom_address_unit_edit_text)).setText("2F");
        unit.findViewById(R.id.custom_address_save_button).performClick();
        // Waits until the unit appears on the handoff screen and the windows fetched after the
        // change have arrived.
        await(() -> text(activity.getWindow().getDecorView(), R.id.pd_addrress_apartment_number).equals("Unit/Apt: 2F") && !progressShowing());
        View v = review(activity).getView();
        // The backend is down only for the submit click, so that try fails; finally brings it back
        // before the retry and any later test.
        backend.stop();
        try {
            v.findViewById(R.id.submit_order_button).performClick();
            await(() -> latestAlert() != null);
        } finally {
            backend.start(port);
        }
        AlertDialog error = latestAlert();
        assertEquals(activity.getString(R.string.error_submitting_order_dialog_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button submits again, this time with the backend up.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(activity::isFinishing);
        assertEquals("Placed Order Successfully!", ShadowToast.getTextOfLatestToast());
        List<DryvOrder> open = openOrders(user);
        // Exactly one open order: the failed first try left none behind.
        assertEquals(1, open.size());
        assertEquals("200 Oak Ave", open.get(0).pickup.location.address.address);
        // The unit typed in the dialog is stored as the pickup location's name.
        assertEquals("2F", open.get(0).pickup.location.name);
        assertEquals(2, open.get(0).cleaningTypes.size());
    }

    /** A photo whose upload fails again keeps the order back, though the other photo's two uploads both answer after the retry. */
    @Test
    public void lateUploadOfAnEarlierTryDoesNotCompleteTheOrder() throws Exception {
        User user = newUser("ChIJ-oak-200", true, true);
        OrderActivity activity = startOrder();
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shirt.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ArrayList<CustomInstruction> notes = new ArrayList<>();
        // The first note points at a file that is never written, so its upload fails on every try;
        // the second points at the real photo.
        for (File file : new File[]{new File(photo.getParent(), "missing.jpg"), photo}) {
            CustomInstruction note = new CustomInstruction();
            note.note = "See photo";
            note.imageFileURI = file.getPath();
            notes.add(note);
        }
        washAndFoldNotes(activity, notes);
        // With no ids nothing is tapped, so Wash & Fold from the notes step stays the only
        // service.
        handoffStep(activity);
        frontDoor(activity);
        View submit = review(activity).getView().findViewById(R.id.submit_order_button);
        // While uploads are held, submit ends in an error alert, its positive button retries, and
        // the retry also ends in an alert; the held uploads answer after the block.
        backend.holdUploadsWhile(() -> {
            submit.performClick();
            await(() -> latestAlert() != null);
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> latestAlert() != null);
        });
        // Lets every pending answer, including the late uploads, be handled before the checks.
        settle();
        // The order must neither finish the screen nor exist on the backend.
        assertFalse(activity.isFinishing());
        assertTrue(openOrders(user).isEmpty());
    }

    //MARK: Rules and branches

    @Test
    public void lockerPickerSkipsBankListForOneBankAndFailedFetchOffersRetry() throws Exception {
        newUser("ChIJ-main-100", true, true);
        OrderActivity activity = startOrder();
        handoffStep(activity, 2);
        // With the backend down the bank fetch fails and an alert appears; finally restarts it
        // before the retry click.
        backend.stop();
        try {
            activity.findViewById(R.id.locker_interaction_container).performClick();
            await(() -> latestAlert() != null);
        } finally {
            backend.start(port);
        }
        // The alert's positive button fetches again, now reaching the backend, and the picker
        // starts.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = started(activity, LockerPickerActivity.class);

        // A single bank shows its lockers at once; a tapped locker knows its bank
        ArrayList<LockerBank> banks = intent.getParcelableArrayListExtra("locker_banks");
        // Index 1 needs at least two banks near this address; that bank alone is passed in a copy
        // of the real intent.
        LockerBank bank = banks.get(1);
        Intent one = new Intent(intent).putParcelableArrayListExtra("locker_banks", new ArrayList<>(Collections.singletonList(bank)));
        LockerPickerActivity picker = Robolectric.buildActivity(LockerPickerActivity.class, one).setup().get();
        assertTrue(top(picker) instanceof LockerPickerFragment);
        RecyclerView lockers = top(picker).getView().findViewById(R.id.locker_list_recyclerview);
        // With a single bank the picker opens straight onto its lockers, one row each.
        assertEquals(bank.lockers.size(), lockers.getAdapter().getItemCount());
        // Row 1 needs the bank to hold at least two lockers.
        row(lockers, 1).performClick();
        Locker chosen = shadowOf(picker).getResultIntent().getParcelableExtra("selected_locker");
        assertEquals(bank.lockers.get(1).id, chosen.id);
        // The chosen locker carries its bank, though the picker was never shown the bank list.
        assertEquals(bank.name, chosen.lockerBank.name);
    }

    /** Review needs a locker, or a pickup and a delivery window; switching handoff drops the other's choice. */
    @Test
    public void reviewButtonNeedsALockerOrBothWindows() {
        // A user with phone and card at the main-street place, so both handoffs offer choices.
        newUser("ChIJ-main-100", true, true);
        OrderActivity activity = startOrder();
        handoffStep(activity, 2);
        View review = activity.findViewById(R.id.review_order_button);
        assertFalse(review.isEnabled());

        Intent picker = lockerPicker(activity);
        LockerBank bank = picker.<LockerBank>getParcelableArrayListExtra("locker_banks").get(0);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_locker", bank.lockers.get(0)));
        // A locker alone is enough to enable review.
        assertTrue(review.isEnabled());
        // Front door drops the locker at once; the suggested windows enable review again
        activity.findViewById(R.id.exchange_item_front_door).performClick();
        // Choosing front door drops the locker at once, before any windows arrive, so review is
        // disabled until they do.
        assertFalse(review.isEnabled());
        await(() -> review.isEnabled() && !progressShowing());

        // The window picker answers with a pickup alone, then with both
        DryvSuggestedSlotCombo slots = ok(d -> new GetSuggestedSlotsForAddressExchangeCall(UserUtils.getSavedLocation().address, "RESIDENTIAL", Arrays.asList("2"), d));
        activity.findViewById(R.id.pickup_container).performClick();
        Intent window = started(activity, TimeWindowPickerActivity.class);
        shadowOf(activity).receiveResult(window, Activity.RESULT_OK, new Intent()
                .putExtra(TimeWindowPickerActivity.SLOT_COMBO_EXTRA, new DryvSuggestedSlotCombo(slots.pickup, null, null, null)));
        // A combo holding only a pickup, with delivery and both notes null, leaves review
        // disabled.
        assertFalse(review.isEnabled());
        activity.findViewById(R.id.delivery_container).performClick();
        window = started(activity, TimeWindowPickerActivity.class);
        shadowOf(activity).receiveResult(window, Activity.RESULT_OK, new Intent()
                .putExtra(TimeWindowPickerActivity.SLOT_COMBO_EXTRA, slots));
        assertTrue(review.isEnabled());
        // Back to the locker: the windows are dropped
        activity.findViewById(R.id.exchange_item_locker).performClick();
        // Switching back to locker drops the windows, and no locker is chosen now, so review is
        // disabled.
        assertFalse(review.isEnabled());
    }

    @Test
    public void orderBodiesLeaveOutOptionalKeysAlwaysSendNotesAndGiveInstructionsPerCategory() throws Exception {
        // An in-memory user set as current; the calls are only built here and never sent.
        User user = new User();
        user.id = 42;
        CoreApplication.get(CoreApplication.getContext()).setUser(user);
        DeliverySlot delivery = new DeliverySlot();
        delivery.id = "d-7";
        Locker locker = new Locker();
        locker.id = 3;
        // Type 2 with an empty options map, as type(...) builds it, so no instructions are
        // expected.
        List<CleaningType> plain = Collections.singletonList(type(2, null));

        // Nothing optional: blank window notes, no promo, no options
        assertJson("{'delivery_slot_id':'d-7','user_id':42,'notes':[]}", body(new SubmitOrderCall(user, null,
                new DryvSuggestedSlotCombo(null, delivery, "", null), plain, null, null, new ArrayList<>(), null)));
        CreateLockerOrderCall bare = new CreateLockerOrderCall(locker, plain, null, new ArrayList<>(), null);
        // The locker's id goes into the URL path, so id 3 gives a path ending in
        // "/v4/lockers/3/orders".
        assertTrue(bare.serviceCall.request().url().toString().endsWith("/v4/lockers/3/orders"));
        // The locker body has no user or slot ids but lists the requested cleaning types by id.
        assertJson("{'notes':[],'requested_cleaning_types':[2]}", body(bare));

        // Everything: a promo, window notes, a photo note and a text note, options of three categories
        HashMap<Integer, List<InstructionOption>> shirts = new HashMap<>();
        shirts.put(1, Collections.singletonList(option(2)));
        shirts.put(2, Collections.singletonList(option(5)));
        HashMap<Integer, List<InstructionOption>> dry = new HashMap<>();
        dry.put(4, Arrays.asList(option(8), option(9)));
        List<CleaningType> types = Arrays.asList(type(1, shirts), type(2, null), type(3, dry));
        DryvPromotion promo = new DryvPromotion();
        promo.code = "WELCOME10";
        ArrayList<CustomInstruction> notes = new ArrayList<>();
        for (String[] n : new String[][]{{"Red sock", "photo-1-1.jpg"}, {"Gentle", null}}) {
            CustomInstruction note = new CustomInstruction();
            note.note = n[0];
            note.photoId = n[1];
            notes.add(note);
        }
        // One instruction per category in order: categories 1 and 2 from type 1, then 4 from type
        // 3, each with its option ids. Each note has status SUBMITTED, and the note without a
        // photo leaves the photo key out.
        String instructions = "'instructions':[{'selected_instruction_category_id':1,'selected_instruction_option_ids':[2]},"
                + "{'selected_instruction_category_id':2,'selected_instruction_option_ids':[5]},"
                + "{'selected_instruction_category_id':4,'selected_instruction_option_ids':[8,9]}],"
                + "'notes':[{'status':'SUBMITTED','description':'Red sock','photo':'photo-1-1.jpg'},{'status':'SUBMITTED','description':'Gentle'}]";
        // With every value present, the slot body adds promo_code, pickup_notes and delivery_notes
        // beside the shared instructions and notes.
        assertJson("{'delivery_slot_id':'d-7','user_id':42,'promo_code':'WELCOME10','pickup_notes':'Ring','delivery_notes':'Doorman',"
                + instructions + "}", body(new SubmitOrderCall(user, null,
                new DryvSuggestedSlotCombo(null, delivery, "Ring", "Doorman"), types, null, promo, notes, null)));
        // The locker body carries the same promo, instructions and notes, plus type ids 1, 2 and
        // 3.
        assertJson("{'promo_code':'WELCOME10','requested_cleaning_types':[1,2,3]," + instructions + "}",
                body(new CreateLockerOrderCall(locker, types, promo, notes, null)));
    }

    /** A cleaning type as it reaches the order screens through an intent: no options is an empty map. */
    private static CleaningType type(int id, HashMap<Integer, List<InstructionOption>> options) {
        CleaningType type = new CleaningType();
        type.id = id;
        // A null argument becomes an empty map, never null, matching what the order screens
        // receive.
        type.selectedOptions = options != null ? options : new HashMap<>();
        return type;
    }

    private static InstructionOption option(int id) {
        // Only the id is set, since the request bodies send option ids and nothing else.
        InstructionOption option = new InstructionOption();
        option.id = id;
        return option;
    }
}
