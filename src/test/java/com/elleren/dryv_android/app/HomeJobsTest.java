/*
 * Drives HomeActivity's Home tab under Robolectric against the backend. Each test makes its own
 * user with newUser and places orders directly through the app's call classes via ok. It then
 * builds HomeActivity with homeController, which waits for the first load to end, and inspects
 * views, pager pages, dialogs and started intents. Results from the address search, time picker
 * and order screens are injected with receiveResult instead of running those screens. Tests that
 * stop the backend restart it on port in finally, and the locker test cancels its order
 * afterwards. The Rules tests attach ActiveOrderFragment directly, with edited orders, to see what
 * each status shows.
 */
package com.elleren.dryv_android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.activity.OrderActivity;
import com.elleren.dryv_android.app.activity.TimeWindowPickerActivity;
import com.elleren.dryv_android.app.fragments.home.ActiveOrderFragment;
import com.elleren.dryv_android.app.view.InkPageIndicator;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.Locker;
import com.elleren.dryv_android_core.app.models.LockerBank;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.elleren.dryv_android_core.app.models.enums.DryvOrderStatus;
import com.elleren.dryv_android_core.app.models.order.DryvExchange;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.order.DryvSuggestedSlotCombo;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.services.calls.address.GetOrCreateLocationCall;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.locker.GetLockerBanksForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.orders.CancelExchangeCall;
import com.elleren.dryv_android_core.app.services.calls.orders.CreateLockerOrderCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetRescheduleDeliverySlots;
import com.elleren.dryv_android_core.app.services.calls.orders.GetSuggestedSlotsForAddressExchangeCall;
import com.elleren.dryv_android_core.app.services.calls.orders.SubmitOrderCall;
import com.elleren.dryv_android_core.app.utils.TimeUtils;
import com.elleren.dryv_android_core.app.utils.UserUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home tab after login: the welcome view, open orders as pager pages, following, cancelling
 * and rescheduling an order, the service address and starting an order, against the backend
 * stand-in. Orders are placed for each test's own user through the app's order calls.
 */
public class HomeJobsTest extends AppTestBase {
    //MARK: Helpers

    /** A front-door order at a seeded place, for the first suggested pickup and delivery. */
    private static DryvOrder residentialOrder(User user, String placeId) {
        // The steps run in this order: a saved card, the place's address, a residential location
        // for the user there, and the suggested slots. The slot combo becomes the order's pickup
        // and delivery.
        saveCard(user);
        DryvAddress address = ok(d -> new QueryForAddressCall(placeId, d));
        HomeJobsTest.<UserLocation>ok(d -> new GetOrCreateLocationCall(user, "RESIDENTIAL", address, "", d));
        // "2" is the cleaning type id, the same one lockerOrder sets through type.id.
        DryvSuggestedSlotCombo combo = ok(d -> new GetSuggestedSlotsForAddressExchangeCall(address, "RESIDENTIAL", Collections.singletonList("2"), d));
        // The remaining nulls and empty lists are passed to SubmitOrderCall as they stand.
        return ok(d -> new SubmitOrderCall(user, null, combo, new ArrayList<CleaningType>(), null, null, new ArrayList<>(), d));
    }

    /** A locker order in the first free locker near 100 Main St (banks list free lockers only). */
    private static DryvOrder lockerOrder() {
        DryvAddress address = ok(d -> new QueryForAddressCall("ChIJ-main-100", d));
        List<LockerBank> banks = ok(d -> new GetLockerBanksForAddressCall(address, d));
        Locker locker = null;
        // Takes the first locker of the first bank that has any. If no bank has one, locker stays
        // null.
        for (LockerBank bank : banks) if (locker == null && !bank.lockers.isEmpty()) locker = bank.lockers.get(0);
        CleaningType type = new CleaningType();
        type.id = 2;
        // Copied into an effectively final local so the lambda below can capture it.
        Locker free = locker;
        return ok(d -> new CreateLockerOrderCall(free, Collections.singletonList(type), null, new ArrayList<>(), d));
    }

    /** HomeActivity as LoginFragment starts it, once the first load has ended. */
    private static HomeActivity home() {
        return homeController().get();
    }

    private static ActivityController<HomeActivity> homeController() {
        // setup takes the activity through create, start and resume, then the wait covers the
        // asynchronous first load.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(CoreApplication.getContext(), HomeActivity.class)).setup();
        HomeActivity activity = controller.get();
        await(() -> activity.findViewById(R.id.home_start_order).isEnabled() && !progressShowing());
        // The controller is returned, not just the activity, so tests can later pause, stop and
        // destroy the screen.
        return controller;
    }

    private static List<ActiveOrderFragment> pages(HomeActivity activity) {
        ViewPager pager = activity.findViewById(R.id.active_orders_view_pager);
        // Robolectric does not lay views out on its own. Measuring and laying out the pager at a
        // fixed 1080 by 1600 makes it create its page fragments.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        List<ActiveOrderFragment> list = new ArrayList<>();
        // Pages are child fragments of the fragment top returns. Only pages that already have a
        // view are kept.
        for (Fragment f : top(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof ActiveOrderFragment && f.getView() != null) list.add((ActiveOrderFragment) f);
        }
        return list;
    }

    private static boolean visible(Activity a, int id) {
        // Only exactly VISIBLE counts: INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    //MARK: Jobs

    @Test
    public void loginLandsOnWelcomeWithGreetingAndTapToChoose() {
        HomeActivity activity = logIn(newUser());
        // With no orders the welcome container shows, and the address row prompts for a choice
        // because nothing is saved yet.
        await(() -> visible(activity, R.id.no_orders_container));
        assertFalse(visible(activity, R.id.has_orders_container));
        assertEquals("Hey Sam!", text(activity, R.id.text_welcome_user));
        assertEquals(activity.getString(R.string.tap_to_choose_address),
                text(activity, R.id.user_service_address));
        assertEquals(activity.getString(R.string.toolbar_home_title), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void openOrdersShowOnePageEachWithIndicatorAndFollowTheirSteps() {
        User user = newUser();
        DryvOrder door = residentialOrder(user, "ChIJ-oak-200");
        // The locker order is placed second, which makes it the newest.
        DryvOrder locker = lockerOrder();
        try {
            HomeActivity activity = home();
            assertTrue(visible(activity, R.id.has_orders_container));
            assertEquals(activity.getString(R.string.your_orders_toolbar_title), activity.getSupportActionBar().getTitle().toString());
            ViewPager pager = activity.findViewById(R.id.active_orders_view_pager);
            // The pager has one page per open order.
            assertEquals(2, pager.getAdapter().getCount());
            InkPageIndicator indicator = activity.findViewById(R.id.indicator);
            indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // dot is 8 dp in pixels. At density 1.5 it is 12, so the expected width is the padding
            // plus ceil(36), which is 36.
            float dot = 8 * activity.getResources().getDisplayMetrics().density;
            assertEquals(indicator.getPaddingLeft() + indicator.getPaddingRight() + (int) Math.ceil(3 * dot), indicator.getMeasuredWidth());
            // The newest order's pickup (the locker bank) became the saved address
            String bankAddress = locker.pickup.location.address.address;
            assertEquals(bankAddress, UserUtils.getSavedLocation().address.address);

            // Newest first: the locker order, then the front-door one
            pager.setCurrentItem(1);
            ActiveOrderFragment doorPage = null, lockerPage = null;
            for (ActiveOrderFragment page : pages(activity)) {
                // Pages are told apart by the pickup title: a page showing the locker_number text
                // there is the locker page, and any other is the front-door page.
                if (text(page.getView(), R.id.pickup_locker_date_title).equals(activity.getString(R.string.locker_number))) lockerPage = page;
                else doorPage = page;
            }
            assertNotNull(doorPage);
            assertNotNull(lockerPage);

            String start = door.pickup.trip.requestedStart, end = door.pickup.trip.requestedEnd;
            assertEquals("200 Oak Ave", text(doorPage.getView(), R.id.pickup_address));
            assertEquals(TimeUtils.getActiveOrderDateString(start), text(doorPage.getView(), R.id.pickup_date));
            // The front-door page shows the requested start and end formatted by TimeUtils and
            // joined with " - ", for both pickup and delivery.
            assertEquals(TimeUtils.getActiveOrderTimeString(start) + " - " + TimeUtils.getActiveOrderTimeString(end), text(doorPage.getView(), R.id.pickup_locker_date));
            assertEquals(TimeUtils.getActiveOrderDateString(door.delivery.trip.requestedStart), text(doorPage.getView(), R.id.delivery_date));
            assertEquals(TimeUtils.getActiveOrderTimeString(door.delivery.trip.requestedStart) + " - "
                    + TimeUtils.getActiveOrderTimeString(door.delivery.trip.requestedEnd), text(doorPage.getView(), R.id.delviery_locker_or_date));

            // Where the front-door page shows times, the locker page shows the bank's name for
            // pickup, and for delivery a TBD date with a notified note.
            assertEquals(locker.pickup.location.name, text(lockerPage.getView(), R.id.pickup_locker_date));
            assertEquals(bankAddress, text(lockerPage.getView(), R.id.delivery_address));
            assertEquals(activity.getString(R.string.active_order_tbd), text(lockerPage.getView(), R.id.delivery_date));
            assertEquals(activity.getString(R.string.active_order_delivery_notified), text(lockerPage.getView(), R.id.delviery_locker_or_date));
            // A locker pickup can be cancelled but its delivery not rescheduled
            assertEquals(View.VISIBLE, lockerPage.getView().findViewById(R.id.cancel_pickup_textview).getVisibility());
            assertEquals(View.INVISIBLE, lockerPage.getView().findViewById(R.id.reschedule_delivery_textview).getVisibility());
        } finally {
            // The locker goes back to the bank for other tests
            HomeJobsTest.<DryvExchange>ok(d -> new CancelExchangeCall(locker.pickup, d));
        }
    }

    @Test
    public void cancelPickupAfterConfirmRemovesThePageAndFailureOffersRetry() throws Exception {
        User user = newUser();
        residentialOrder(user, "ChIJ-elm-300");
        HomeActivity activity = home();
        // The user has one order, so the first page is its page.
        ActiveOrderFragment page = pages(activity).get(0);

        page.getView().findViewById(R.id.cancel_pickup_textview).performClick();
        AlertDialog confirm = latestAlert();
        assertEquals(activity.getString(R.string.yes_cancel_order), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Stopped after the confirm dialog is showing but before it is accepted, so the cancel
        // request fails.
        backend.stop();
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The error dialog is the first AlertDialog that is not the confirm dialog.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert() != confirm);
        } finally {
            // The backend comes back before Retry is pressed, so the retried cancel succeeds.
            backend.start(port);
        }
        AlertDialog retry = latestAlert();
        assertEquals(activity.getString(R.string.error_dialog_retry_button), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewPager pager = activity.findViewById(R.id.active_orders_view_pager);
        // A successful cancel removes the page, and with no pages left the welcome container
        // returns.
        await(() -> pager.getAdapter().getCount() == 0);
        assertTrue(visible(activity, R.id.no_orders_container));
        List<DryvOrder> open = openOrders(user);
        // openOrders asks the server, which shows the cancel reached the backend and not only the
        // screen.
        assertTrue(open.isEmpty());
    }

    @Test
    public void rescheduleDeliveryThroughPickerShowsTheNewTime() {
        User user = newUser();
        DryvOrder order = residentialOrder(user, "ChIJ-oak-200");
        HomeActivity activity = home();
        ActiveOrderFragment page = pages(activity).get(0);

        page.getView().findViewById(R.id.reschedule_delivery_textview).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeWindowPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1002, picker.getIntExtra("picker_type", 0));
        // The picker gets the order's id as a string under the extra key spelled exactly as
        // written here.
        assertEquals(String.valueOf(order.id), picker.getStringExtra("reschdule_order_id"));

        // What the picker hands back: a delivery slot the stand-in offers a day later
        DateTime later = DateTime.parse(order.delivery.trip.requestedStart).plusDays(1);
        List<DeliverySlot> slots = ok(d -> new GetRescheduleDeliverySlots(String.valueOf(order.id), later, d));
        DeliverySlot slot = slots.get(slots.size() - 1);
        // The combo has no pickup slot, and its "Ring twice" notes travel with the new delivery.
        Intent result = new Intent().putExtra(TimeWindowPickerActivity.SLOT_COMBO_EXTRA, new DryvSuggestedSlotCombo(null, slot, null, "Ring twice"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);

        // The slot times are formatted with dryvTimestampFormat, the same format as the trip
        // strings, so the expected text goes through the same TimeUtils formatting as the page.
        String newStart = slot.start.toString(TimeUtils.dryvTimestampFormat), newEnd = slot.end.toString(TimeUtils.dryvTimestampFormat);
        String newTimes = TimeUtils.getActiveOrderTimeString(newStart) + " - " + TimeUtils.getActiveOrderTimeString(newEnd);
        await(() -> text(page.getView(), R.id.delviery_locker_or_date).equals(newTimes) && !progressShowing());
        assertEquals(TimeUtils.getActiveOrderDateString(newStart), text(page.getView(), R.id.delivery_date));
        DryvOrder stored = openOrders(user).get(0);
        // The notes from the picker result were saved on the server's delivery.
        assertEquals("Ring twice", stored.delivery.notes);
    }

    @Test
    public void serviceAddressRowPicksAndSavesTheAddress() {
        newUser();
        HomeActivity activity = home();
        activity.findViewById(R.id.has_address_container).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());

        DryvAddress address = ok(d -> new QueryForAddressCall("ChIJ-elm-300", d));
        Intent result = new Intent().putExtra("selected_location", new SearchableLocation(address, DryvLocationType.DRYVLocationTypeResidential));
        // The assertions follow at once without waiting, so the address is shown and saved while
        // the result is being handled.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, result);

        assertEquals("300 Elm St", text(activity, R.id.user_service_address));
        assertEquals("300 Elm St", UserUtils.getSavedLocation().address.address);
    }

    @Test
    public void startOrderPicksAddressCreatesLocationOpensOrderAndReloadsOnOk() {
        User user = newUser();
        HomeActivity activity = home();
        activity.findViewById(R.id.home_start_order).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());

        // The address picker hands back a place the user has no location at yet (id 0)
        DryvAddress picked = new DryvAddress();
        picked.address = "100 Main St";
        picked.city = "Springfield";
        picked.state = "IL";
        picked.zip = "62701";
        // The picked address has no id, so reaching the order screen first needs the location step
        // to create a location.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("selected_location", new SearchableLocation(picked, DryvLocationType.DRYVLocationTypeResidential)));

        // The location is created asynchronously before OrderActivity is started, hence the wait.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        SearchableLocation location = order.getParcelableExtra("order_location");
        // A positive id shows the location was created on the server before the order screen
        // opened.
        assertTrue(location.id > 0);
        assertEquals(1, location.address.id);
        // A one-off pick is not saved
        assertEquals(null, UserUtils.getSavedLocation());

        // The order screen places an order and answers OK: the orders reload
        residentialOrder(user, "ChIJ-main-100");
        // RESULT_OK from the order screen reloads the orders, which now include the order placed
        // just above.
        shadowOf(activity).receiveResult(order, Activity.RESULT_OK, new Intent());
        await(() -> visible(activity, R.id.has_orders_container));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.active_orders_view_pager)).getAdapter().getCount());
    }

    @Test
    public void startOrderWithOrdersAsksToReuseTheSavedAddress() {
        User user = newUser();
        residentialOrder(user, "ChIJ-elm-300");
        HomeActivity activity = home();
        activity.findViewById(R.id.home_start_order).performClick();
        AlertDialog prompt = latestAlert();
        // The prompt's message is formatted with the saved address. That address comes from the
        // order placed at the Elm St place, which saved "300 Elm St".
        assertEquals(activity.getString(R.string.use_last_address_prompt_message, "300 Elm St"),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Accepting reuses the saved address instead of opening the address search.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        SearchableLocation location = order.getParcelableExtra("order_location");
        assertEquals("300 Elm St", location.address.address);
    }

    @Test
    public void startOrderRefusedAtTheLocationStepOffersRetry() {
        newUser();
        // The address is saved before Home loads, so start order goes straight to the location
        // step with no address search.
        HomeActivity activity = savedAddressHome();
        // The session has run out: the address query needs none, the location call is refused
        backend.expireAccessTokens();
        // Both tokens are expired only after Home's first load, so only the location call meets
        // the refused session.
        backend.expireRefreshTokens();
        activity.findViewById(R.id.home_start_order).performClick();
        assertRetryOffered(activity);
    }

    @Test
    public void startOrderNetworkErrorAtTheLocationStepOffersRetry() throws Exception {
        newUser();
        HomeActivity activity = savedAddressHome();
        activity.findViewById(R.id.home_start_order).performClick();
        // The address is answered (its callback waits on the main looper); then the network goes
        awaitQueuedAnswer();
        backend.stop();
        try {
            assertRetryOffered(activity);
        } finally {
            backend.start(port);
        }
    }

    /** Waits, without running it, until an answer to one of the app's calls waits on the main looper. */
    private static void awaitQueuedAnswer() throws InterruptedException {
        // Reads MessageQueue's private linked list of pending messages by reflection: mMessages is
        // the head and each next field points to the following message.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Polls every 2 ms for up to 10 seconds, then fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            // Locked on the queue, as MessageQueue locks itself when adding messages, so the list
            // is not read while another thread changes it.
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    // A pending callback whose class is in the retrofit2 package is a Retrofit
                    // answer posted to the main thread. It is only found, never run.
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("retrofit2.")) return;
                }
            }
        }
        fail("no answer in time");
    }

    private static HomeActivity savedAddressHome() {
        DryvAddress address = ok(d -> new QueryForAddressCall("ChIJ-elm-300", d));
        // Saved before home is built, so Home's first load sees the address.
        UserUtils.saveLocation(new SearchableLocation(address, DryvLocationType.DRYVLocationTypeResidential));
        return home();
    }

    private static void assertRetryOffered(HomeActivity activity) {
        await(() -> latestAlert() != null);
        assertEquals(activity.getString(R.string.error_dialog_retry_button), latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The retry dialog replaces the progress indicator rather than showing on top of it.
        assertFalse(progressShowing());
    }

    @Test
    public void leavingTheHomeTabTakesTheOrderPagesAlong() {
        residentialOrder(newUser(), "ChIJ-elm-300");
        HomeActivity activity = home();
        // With one order, exactly one page exists before the tab changes.
        assertEquals(1, pages(activity).size());
        activity.findViewById(R.id.navigation_pricing).performClick();
        top(activity);
        // After switching to the pricing tab, no fragment in the activity's support manager is an
        // ActiveOrderFragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) assertFalse(f instanceof ActiveOrderFragment);
    }

    // Answers that arrive after the screen is gone (here destroyed, as on rotation) reach no view

    @Test
    public void reloadFailingAfterTheScreenIsGoneIsDropped() throws Exception {
        newUser();
        ActivityController<HomeActivity> controller = homeController();
        backend.stop();
        try {
            // Back from a placed order, the user and orders reload
            controller.get().onActivityResult(HomeActivity.REQUEST_NEW_ORDER, Activity.RESULT_OK, null);
            controller.pause().stop().destroy();
            // settle lets the failure come back after destruction; the test passes only if
            // handling it throws nothing.
            settle();
        } finally {
            backend.start(port);
        }
    }

    @Test
    public void cancelFailingAfterTheScreenIsGoneIsDropped() throws Exception {
        User user = newUser();
        residentialOrder(user, "ChIJ-elm-300");
        ActivityController<HomeActivity> controller = homeController();
        pages(controller.get()).get(0).getView().findViewById(R.id.cancel_pickup_textview).performClick();
        AlertDialog confirm = latestAlert();
        // Drains pending main-looper work first, so after the click only the button's own message
        // is queued.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The button's message runs the cancel; nothing else runs before the screen goes
            shadowOf(Looper.getMainLooper()).runOneTask();
            controller.pause().stop().destroy();
            settle();
        } finally {
            backend.start(port);
        }
        // The cancel never reached the server, so the order is still open.
        assertEquals(1, openOrders(user).size());
    }

    @Test
    public void rescheduleAnsweredAfterTheScreenIsGoneIsDropped() {
        User user = newUser();
        DryvOrder order = residentialOrder(user, "ChIJ-oak-200");
        ActivityController<HomeActivity> controller = homeController();
        HomeActivity activity = controller.get();
        pages(activity).get(0).getView().findViewById(R.id.reschedule_delivery_textview).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        DateTime later = DateTime.parse(order.delivery.trip.requestedStart).plusDays(1);
        List<DeliverySlot> slots = ok(d -> new GetRescheduleDeliverySlots(String.valueOf(order.id), later, d));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(TimeWindowPickerActivity.SLOT_COMBO_EXTRA, new DryvSuggestedSlotCombo(null, slots.get(0), null, "Ring twice")));
        // Destroyed right after the result is handed over, before the reschedule answer can come
        // back.
        controller.pause().stop().destroy();
        // Waiting for the server-side notes shows the request completed; settle then runs whatever
        // callback it posted.
        await(() -> "Ring twice".equals(openOrders(user).get(0).delivery.notes));
        settle();
    }

    //MARK: Rules

    /**
     * The step each status highlights and the links it offers, for a front-door order whose
     * delivery is not today; a delivery due today cannot be rescheduled.
     */
    @Test
    public void statusDecidesHighlightedStepAndLinks() {
        User user = newUser();
        residentialOrder(user, "ChIJ-oak-200");
        HomeActivity activity = home();
        DryvOrder order = openOrders(user).get(0);

        // Every status defaults to "none". Each expected string lists, in the order shown builds
        // it, the highlighted step, then cancel, then reschedule.
        Map<DryvOrderStatus, String> expected = new EnumMap<>(DryvOrderStatus.class);
        for (DryvOrderStatus s : DryvOrderStatus.values()) expected.put(s, "none");
        for (String name : new String[]{"PickupRequested", "PickupScheduled"}) expected.put(status(name), "pickup cancel reschedule");
        for (String name : new String[]{"PickupEnRoute", "PickupNoShow", "PickupArriving", "PickupCanceled"}) expected.put(status(name), "pickup reschedule");
        for (String name : new String[]{"Processing", "Cleaning", "Ready", "ReadyToBill"}) expected.put(status(name), "cleaning reschedule");
        for (String name : new String[]{"DeliveryRequested", "DeliveryScheduled"}) expected.put(status(name), "delivery reschedule");
        for (String name : new String[]{"DeliveryEnRoute", "DeliveryArriving", "DeliveryNoShow", "DeliveryCanceled"}) expected.put(status(name), "delivery");
        expected.put(DryvOrderStatus.DRYVOrderStatusDelivered, "delivered");

        for (DryvOrderStatus s : DryvOrderStatus.values()) {
            // One order object is reused: only its status changes, and shown attaches a new
            // fragment for each value. The status name is the assertion message.
            order.status = s;
            assertEquals(s.name(), expected.get(s), shown(activity, order));
        }
        order.status = DryvOrderStatus.DRYVOrderStatusPickupScheduled;
        // An actual delivery arrival of now makes the delivery today. PickupScheduled, which gives
        // "pickup cancel reschedule" above, then gives only "pickup cancel".
        order.delivery.trip.actualArrivalTime = DateTime.now().toString(TimeUtils.dryvTimestampFormat);
        assertEquals("pickup cancel", shown(activity, order));
        // A delivery not yet made has no arrival time: its requested day decides.
        order.status = DryvOrderStatus.DRYVOrderStatusDeliveryScheduled;
        order.delivery.trip.actualArrivalTime = null;
        assertEquals("delivery reschedule", shown(activity, order));
    }

    @Test
    public void rescheduleOpensThePickerForAPickupWithoutTrip() {
        User user = newUser();
        residentialOrder(user, "ChIJ-oak-200");
        HomeActivity activity = home();
        DryvOrder order = openOrders(user).get(0);
        // The pickup has no trip at all, yet the reschedule link still opens the picker.
        order.pickup.trip = null;
        ActiveOrderFragment fragment = ActiveOrderFragment.newInstance(order);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        fragment.getView().findViewById(R.id.reschedule_delivery_textview).performClick();
        assertEquals(TimeWindowPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static DryvOrderStatus status(String name) {
        // valueOf throws IllegalArgumentException for a name with no matching constant, which
        // fails the test.
        return DryvOrderStatus.valueOf("DRYVOrderStatus" + name);
    }

    /** Shows the order as HomeFragment's pager does and reads the black step title and the links. */
    private static String shown(HomeActivity activity, DryvOrder order) {
        // The fragment goes into content_frame with commitNow, so its view exists as soon as the
        // call returns.
        ActiveOrderFragment fragment = ActiveOrderFragment.newInstance(order);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        View v = fragment.getView();
        StringBuilder out = new StringBuilder();
        int[] titles = {R.id.pickup_section_title, R.id.cleaning_section_title, R.id.delivery_section_title, R.id.delivered_section_title};
        String[] names = {"pickup", "cleaning", "delivery", "delivered"};
        for (int i = 0; i < titles.length; i++) {
            // Pure black text marks the highlighted step; any other color counts as not
            // highlighted.
            if (((TextView) v.findViewById(titles[i])).getCurrentTextColor() == android.graphics.Color.BLACK) out.append(' ').append(names[i]);
        }
        if (v.findViewById(R.id.cancel_pickup_textview).getVisibility() == View.VISIBLE) out.append(" cancel");
        if (v.findViewById(R.id.reschedule_delivery_textview).getVisibility() == View.VISIBLE) out.append(" reschedule");
        // Removed again, so the next call reads only its own fragment.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Each part was added with a leading space, and substring(1) drops the first one. For
        // example, " pickup cancel" becomes "pickup cancel".
        return out.length() == 0 ? "none" : out.substring(1);
    }
}
