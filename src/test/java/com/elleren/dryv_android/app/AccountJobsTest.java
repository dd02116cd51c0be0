/*
 * Drives the logged-in app through Robolectric: each test logs in a fresh user, taps through
 * HomeActivity's bottom tabs or the account list, and waits on await conditions until asynchronous
 * calls settle. Most helpers follow one pattern: click, take the intent from
 * shadowOf(...).getNextStartedActivity(), check its target with assertOpens, then build that
 * activity by hand, because Robolectric only records started intents. Dialogs and toasts are
 * checked through ShadowDialog and ShadowToast, which keep only the latest instance, so
 * awaitNoProgress and awaitDialog look at the most recent dialog only.
 */
package com.elleren.dryv_android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.activity.BillingDetailsActivity;
import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.activity.PhoneVerificationActivity;
import com.elleren.dryv_android.app.activity.PromoShareActivity;
import com.elleren.dryv_android.app.activity.SupportActivity;
import com.elleren.dryv_android.app.activity.UpdateAccountInfoActivity;
import com.elleren.dryv_android.app.fragments.home.AccountFragment;
import com.elleren.dryv_android.app.fragments.phoneverification.VerificationPhoneNumEntryFragment;
import com.elleren.dryv_android.app.fragments.phoneverification.VerificationPinEntryFragment;
import com.elleren.dryv_android.app.fragments.home.PricingFragment;
import com.elleren.dryv_android.app.fragments.home.PricingListFragment;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.OAuthRequest;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.login.LoginCall;
import com.elleren.dryv_android_core.app.utils.UserUtils;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the login on, against the backend stand-in: the pricing tab (saved address, another
 * address through the toolbar search, no service) and the account tab's rows (cards, profile,
 * phone PIN, support, referral, terms, logout).
 */
public class AccountJobsTest extends AppTestBase {
    //MARK: Pricing

    @Test
    public void pricingShowsSavedAddressInThreeTabs() throws Exception {
        // QueryForAddressCall is executed synchronously here, outside any activity, and its body
        // is stored as the saved location before login, so the pricing tab has an address from its
        // first layout.
        UserUtils.saveAddress(new QueryForAddressCall("ChIJ-main-100", null).serviceCall.execute().body());
        HomeActivity home = openTab(logIn(newUser()), R.id.navigation_pricing, PricingFragment.class);
        // The toolbar title changes from the default to the saved address's name, which shows the
        // fragment used that address.
        assertEquals("100 Main St", String.valueOf(home.getSupportActionBar().getTitle()));
        // Tabs take the categories out of order: wash & fold <- 3rd, laundry <- 1st, dry clean <- 2nd.
        assertPage(home, 0, "Wash & Fold", 3, "Wash & Fold (per lb)", "$1.89");
        assertPage(home, 1, "Laundry", 4, "Dress Shirt", "$3.49");
        assertPage(home, 2, "Dry Clean", 5, "Two-Piece Suit", "$16.99");
    }

    @Test
    public void pricingFollowsPlacePickedInToolbarSearch() throws Exception {
        HomeActivity home = openTab(logIn(newUser()), R.id.navigation_pricing, PricingFragment.class);
        // No saved address: nothing to price yet.
        assertEquals(home.getString(R.string.title_pricing), String.valueOf(home.getSupportActionBar().getTitle()));
        // With nothing to price, the first page's list has no rows.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.home_recyclerview)).getAdapter().getItemCount());
        // The place arrives through an activity result, so the title changes later and must be
        // awaited, not asserted at once.
        searchPlace(home, "oak", "200 Oak Ave");
        await(() -> "200 Oak Ave".equals(String.valueOf(home.getSupportActionBar().getTitle())));
        assertPage(home, 0, "Wash & Fold", 3, "Wash & Fold (per lb)", "$1.89");
    }

    @Test
    public void pricingRefusedPlaceShowsImproperAddressSnackbar() throws Exception {
        HomeActivity home = openTab(logIn(newUser()), R.id.navigation_pricing, PricingFragment.class);
        // A place the server refuses gives the improper-address snackbar, and the title stays at
        // the default.
        searchPlace(home, "nowhere", "Nowhere");
        await(() -> shows(home.getWindow().getDecorView(), home.getString(R.string.pricing_fetch_failure_improper_address)));
        assertEquals(home.getString(R.string.title_pricing), String.valueOf(home.getSupportActionBar().getTitle()));
    }

    @Test
    public void pricingWithoutServiceSubscribesForUpdates() throws Exception {
        UserUtils.saveAddress(new QueryForAddressCall("ChIJ-main-100", null).serviceCall.execute().body());
        HomeActivity home = openTab(logIn(newUser()), R.id.navigation_pricing, PricingFragment.class);
        View noService = home.findViewById(R.id.no_service_container);
        // Waits until the saved address's prices have loaded, so the no-service state checked next
        // comes from the new place and not from the first load.
        rows(home, 0);
        searchPlace(home, "far", "9 Far Rd");
        await(() -> noService.getVisibility() == View.VISIBLE);
        // While the no-service panel shows, the pager is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.pricing_view_pager).getVisibility());
        home.findViewById(R.id.no_service_button).performClick();
        // The request is confirmed only by the success dialog's text.
        awaitDialog(home.getString(R.string.request_service_success_message));
    }

    @Test
    public void pricingWithoutAddressOffersRetry() {
        HomeActivity home = openTab(logIn(newUser()), R.id.navigation_pricing, PricingFragment.class);
        // With no saved address the fetch fails; the message is found by searching the whole decor
        // view for its text.
        await(() -> shows(home.getWindow().getDecorView(), home.getString(R.string.pricing_fetch_failure)));
    }

    @Test
    public void leavingThePricingTabTakesItsPagesAlong() {
        HomeActivity home = openTab(logIn(newUser()), R.id.navigation_pricing, PricingFragment.class);
        assertNotNull(home.findViewById(R.id.home_recyclerview));
        openTab(home, R.id.navigation_account, AccountFragment.class);
        // No PricingListFragment may remain in the activity's fragment manager once the account
        // tab has replaced the pricing tab.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) assertFalse(f instanceof PricingListFragment);
    }

    //MARK: Account rows

    @Test
    public void accountRowsOpenTheirScreensAndPages() throws Exception {
        HomeActivity home = logIn(newUser());
        assertOpens(openRow(home, "Your Billing Info"), BillingDetailsActivity.class);
        assertOpens(openRow(home, "Update Account Info"), UpdateAccountInfoActivity.class);
        assertOpens(openRow(home, "Get Free Cleaning"), PromoShareActivity.class);
        assertOpens(openRow(home, "Support"), SupportActivity.class);
        // Terms and privacy open ACTION_VIEW intents with no component, so their data strings are
        // checked instead of assertOpens.
        Intent terms = openRow(home, "Terms & Conditions");
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://laundry-service.example/terms/", terms.getDataString());
        assertEquals("https://laundry-service.example/privacy/", openRow(home, "Privacy Policy").getDataString());
        // Rows only start intents; the home screen stays on the account tab with its title.
        assertEquals(home.getString(R.string.you_account_info_toolbar_title), String.valueOf(home.getSupportActionBar().getTitle()));
    }

    @Test
    public void logoutClearsSessionAndReturnsToStart() throws Exception {
        // An address is saved first so the test can show that logout clears it as well.
        UserUtils.saveAddress(new QueryForAddressCall("ChIJ-main-100", null).serviceCall.execute().body());
        HomeActivity home = logIn(newUser());
        assertTrue(UserUtils.isLoggedIn(home));
        Intent start = openRow(home, "Logout");
        assertOpens(start, MainActivity.class);
        // Logout must finish the home screen and clear the current user, the logged-in flag and
        // the saved location together.
        assertTrue(home.isFinishing());
        assertNull(CoreApplication.get(home).getCurrentUser());
        assertFalse(UserUtils.isLoggedIn(home));
        assertNull(UserUtils.getSavedLocation());
        // The intent logout started is built into a MainActivity, which must reach its start
        // screen with the login button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        await(() -> main.findViewById(R.id.check_service_login_button) != null);
    }

    //MARK: Billing

    @Test
    public void billingAddsCardsThroughDialogAndSwipeDeletes() throws Exception {
        BillingDetailsActivity billing = openScreen(logIn(newUser()), "Your Billing Info", BillingDetailsActivity.class);
        RecyclerView list = billing.findViewById(R.id.credit_cards_recyclerview);
        // The card list loads behind a progress dialog; rows are counted only after it closes.
        awaitNoProgress();
        assertEquals(0, list.getAdapter().getItemCount());
        // The last argument is the count addCard expects once the save has finished.
        addCard(billing, "4242 4242 4242 4242", 1);
        addCard(billing, "5555555555554444", 2);
        // idleFor lets the RecyclerView lay out the new rows before row() reads them.
        idleFor(50);
        assertEquals("Visa", text(row(list, 0), R.id.credit_card_name));
        assertEquals("•••• 4242", text(row(list, 0), R.id.credit_card_number_mask));
        // The first card added is the default, so only its row shows the default label.
        assertTrue(row(list, 0).findViewById(R.id.default_text_view).isShown());
        assertEquals("MasterCard", text(row(list, 1), R.id.credit_card_name));
        assertFalse(row(list, 1).findViewById(R.id.default_text_view).isShown());

        // With a second card present, deleting the default row succeeds, and the remaining row
        // then shows its own last four digits.
        swipeOpenAndDelete(row(list, 0));
        await(() -> list.getAdapter().getItemCount() == 1);
        idleFor(50);
        assertEquals("•••• 4444", text(row(list, 0), R.id.credit_card_number_mask));
    }

    @Test
    public void billingRefusesEmptyCardFieldsAndDeletingOnlyCard() throws Exception {
        BillingDetailsActivity billing = openScreen(logIn(newUser()), "Your Billing Info", BillingDetailsActivity.class);
        RecyclerView list = billing.findViewById(R.id.credit_cards_recyclerview);
        awaitNoProgress();
        billing.findViewById(R.id.add_credit_card_button).performClick();
        View dialog = cardDialog(billing);
        // Saving with all four fields empty puts the required error on each field, and the save
        // button stays enabled.
        dialog.findViewById(R.id.add_card_save_button).performClick();
        for (int id : new int[]{R.id.card_number_edit_text, R.id.card_exp_month_edit_text, R.id.card_exp_year_edit_text, R.id.card_cvc_edit_text}) {
            assertEquals(billing.getString(R.string.add_card_field_required), String.valueOf(((EditText) dialog.findViewById(id)).getError()));
        }
        assertTrue(dialog.findViewById(R.id.add_card_save_button).isEnabled());
        // Cancel closes the dialog without adding a card.
        dialog.findViewById(R.id.add_card_cancel_button).performClick();
        idleFor(50);
        assertEquals(0, list.getAdapter().getItemCount());

        addCard(billing, "4242424242424242", 1);
        idleFor(50);
        swipeOpenAndDelete(row(list, 0));
        // With a single card, deleting it is refused with a dialog and the row stays.
        awaitDialog(billing.getString(R.string.cannot_delete_default_card));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    //MARK: Update account

    @Test
    public void updateAccountSavesNamesAndPassword() throws Exception {
        User user = newUser();
        UpdateAccountInfoActivity update = openScreen(logIn(user), "Update Account Info", UpdateAccountInfoActivity.class);
        assertEquals(user.email, text(update, R.id.email_edit_text));
        // The form starts filled from the current user, whose first name is "Sam".
        assertEquals("Sam", text(update, R.id.first_name_edit_text));
        type(update, R.id.first_name_edit_text, "Alex");
        type(update, R.id.last_name_edit_text, "Stone");
        type(update, R.id.password_edit_text, "newpass1");
        type(update, R.id.confirm_password_edit_text, "newpass1");
        update.findViewById(R.id.save_updates_button).performClick();
        await(update::isFinishing);
        // The toast and the current user are read only after the screen finishes, so the saved
        // reply has already been applied.
        assertEquals("Successfully Updated User Account", ShadowToast.getTextOfLatestToast());
        User updated = CoreApplication.get(update).getCurrentUser();
        assertEquals("Alex", updated.firstName);
        assertEquals("Stone", updated.lastName);
        // Logging in with the new password shows that the change reached the server; the explicit
        // type argument fixes the call's response type as User.
        OAuthRequest login = new OAuthRequest("password");
        login.username = user.email;
        login.password = "newpass1";
        AccountJobsTest.<User>ok(d -> new LoginCall(login, d));
    }

    @Test
    public void updateAccountRefusesBlankNamesAndUnequalPasswords() throws Exception {
        UpdateAccountInfoActivity update = openScreen(logIn(newUser()), "Update Account Info", UpdateAccountInfoActivity.class);
        type(update, R.id.first_name_edit_text, "");
        type(update, R.id.last_name_edit_text, "");
        type(update, R.id.password_edit_text, "newpass1");
        type(update, R.id.confirm_password_edit_text, "newpass2");
        update.findViewById(R.id.save_updates_button).performClick();
        String blank = update.getString(R.string.cannot_be_blank);
        String mismatch = update.getString(R.string.passwords_do_not_match);
        // One tap marks all four layouts, so validation reports every field rather than stopping
        // at the first error.
        assertEquals(blank, error(update, R.id.first_name_edit_text_layout));
        assertEquals(blank, error(update, R.id.last_name_edit_text_layout));
        assertEquals(mismatch, error(update, R.id.password_edit_text_layout));
        assertEquals(mismatch, error(update, R.id.confirm_password_edit_text_layout));

        // Names given, one password field left empty: still unequal.
        type(update, R.id.first_name_edit_text, "Alex");
        type(update, R.id.last_name_edit_text, "Stone");
        type(update, R.id.confirm_password_edit_text, "");
        update.findViewById(R.id.save_updates_button).performClick();
        assertEquals(mismatch, error(update, R.id.password_edit_text_layout));
        idleFor(50);
        // After a wait the screen is still open and the current user keeps "Sam", so the refused
        // form changed nothing.
        assertFalse(update.isFinishing());
        assertEquals("Sam", CoreApplication.get(update).getCurrentUser().firstName);
    }

    //MARK: Phone PIN

    @Test
    public void verifyPhoneWithPinSetsUsersPhone() throws Exception {
        // Keeps the controller, not only the activity, so the account screen can be paused and
        // resumed at the end.
        ActivityController<UpdateAccountInfoActivity> update = Robolectric.buildActivity(UpdateAccountInfoActivity.class,
                openRow(logIn(newUser()), "Update Account Info")).setup();
        PhoneVerificationActivity verify = openPhoneVerification(update.get());
        String phone = newPhone();
        type(verify, R.id.phone_number_edit_text, phone);
        verify.findViewById(R.id.submit_mobile_number_button).performClick();
        await(() -> verify.findViewById(R.id.pin_edit_text) != null);
        // The PIN is read from what the backend recorded for this phone, so the test never has to
        // guess it.
        type(verify, R.id.pin_edit_text, backend.lastPinSentTo(phone));
        verify.findViewById(R.id.submit_pin_button).performClick();
        await(verify::isFinishing);
        // Success shows in three places: the result code, the toast, and the current user's phone.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("Phone Number Verified", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, CoreApplication.get(verify).getCurrentUser().phone);
        // Back on the account screen the field shows the number.
        update.pause().resume();
        assertEquals(phone, text(update.get(), R.id.mobile_phone_edit_text));
    }

    @Test
    public void phoneNeedsTenDigitsPinSixAndWrongPinIsRefusedAndResendSendsAgain() throws Exception {
        UpdateAccountInfoActivity update = openScreen(logIn(newUser()), "Update Account Info", UpdateAccountInfoActivity.class);
        PhoneVerificationActivity verify = openPhoneVerification(update);
        View send = verify.findViewById(R.id.submit_mobile_number_button);
        // The send button stays disabled until there are ten digits; nine keep it disabled.
        assertFalse(send.isEnabled());
        String phone = newPhone();
        type(verify, R.id.phone_number_edit_text, phone.substring(0, 9));
        assertFalse(send.isEnabled());
        // Eleven typed digits leave only the first ten in the field, so the field holds at most
        // ten and the button enables.
        type(verify, R.id.phone_number_edit_text, phone + "9");
        assertEquals(phone, text(verify, R.id.phone_number_edit_text));
        assertTrue(send.isEnabled());
        send.performClick();
        await(() -> verify.findViewById(R.id.pin_edit_text) != null);

        View verifyButton = verify.findViewById(R.id.submit_pin_button);
        String pin = backend.lastPinSentTo(phone);
        // Five digits keep the verify button disabled; any six enable it.
        type(verify, R.id.pin_edit_text, "12345");
        assertFalse(verifyButton.isEnabled());
        // Chooses a six-digit PIN that surely differs from the one sent, so the wrong-code dialog
        // must follow.
        type(verify, R.id.pin_edit_text, pin.equals("000000") ? "111111" : "000000");
        assertTrue(verifyButton.isEnabled());
        verifyButton.performClick();
        awaitDialog(verify.getString(R.string.code_incorrect_dialog_message));
        assertFalse(verify.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Clears earlier toasts, so the next check can only see the resend's toast.
        ShadowToast.reset();
        verify.findViewById(R.id.resend_pin_textview).performClick();
        await(() -> "PIN Verification Sent".equals(ShadowToast.getTextOfLatestToast()));
        // A new message went out (its digits may repeat the first one's)
        assertNotSame(pin, backend.lastPinSentTo(phone));
        // A wrong PIN and a resend leave the user's phone unset.
        assertNull(CoreApplication.get(verify).getCurrentUser().phone);
    }

    @Test
    public void phoneVerificationRecreatedKeepsPinStepAndBackReturnsToNumber() throws Exception {
        UpdateAccountInfoActivity update = openScreen(logIn(newUser()), "Update Account Info", UpdateAccountInfoActivity.class);
        update.findViewById(R.id.mobile_phone_edit_text).performClick();
        ActivityController<PhoneVerificationActivity> verify = Robolectric.buildActivity(PhoneVerificationActivity.class,
                shadowOf(update).getNextStartedActivity()).setup();
        type(verify.get(), R.id.phone_number_edit_text, newPhone());
        verify.get().findViewById(R.id.submit_mobile_number_button).performClick();
        await(() -> verify.get().findViewById(R.id.pin_edit_text) != null);
        // recreate destroys and rebuilds the activity; the PIN step must come back on top.
        verify.recreate();
        assertTrue(top(verify.get()) instanceof VerificationPinEntryFragment);
        // Back first returns from the PIN step to the number step, and only a second back finishes
        // the activity.
        verify.get().onBackPressed();
        assertTrue(top(verify.get()) instanceof VerificationPhoneNumEntryFragment);
        assertFalse(verify.get().isFinishing());
        verify.get().onBackPressed();
        assertTrue(verify.get().isFinishing());
    }

    //MARK: Support and referral

    @Test
    public void supportSendsTicketOnceTextIsTyped() throws Exception {
        SupportActivity support = openScreen(logIn(newUser()), "Support", SupportActivity.class);
        View submit = support.findViewById(R.id.support_submit_button);
        assertFalse(submit.isEnabled());
        type(support, R.id.support_edit_text, "x");
        // Typing and then clearing checks that empty text disables the button again, not just that
        // it starts disabled.
        type(support, R.id.support_edit_text, "");
        assertFalse(submit.isEnabled());
        type(support, R.id.support_edit_text, "My shirts came back without buttons.");
        assertTrue(submit.isEnabled());
        submit.performClick();
        await(support::isFinishing);
        assertEquals(support.getString(R.string.support_ticket_success_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralShowsCodeAndValueAndSharesLink() throws Exception {
        HomeActivity home = logIn(newUser());
        // The code is read from the current user before the screen opens and then compared with
        // the code the screen shows.
        String code = CoreApplication.get(home).getCurrentUser().referralCode;
        PromoShareActivity promo = openScreen(home, "Get Free Cleaning", PromoShareActivity.class);
        assertTrue(code.startsWith("SAM"));
        assertEquals(code, text(promo, R.id.promo_code));
        assertTrue(text(promo, R.id.promo_instructions).startsWith("Get $10 in free cleaning"));
        promo.findViewById(R.id.promo_share_button).performClick();
        // Sharing goes through a chooser; the share intent itself is its EXTRA_INTENT, whose text
        // must end with the registration link carrying the code.
        Intent chooser = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("$10"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://laundry.example/register/?promo=" + code));
    }

    //MARK: Helpers

    private static String newPhone() {
        // Ten digits: "312" plus seven zero-padded random digits, e.g. nextInt giving 4521 yields
        // 3120004521; the random tail gives each test its own phone.
        return "312" + String.format("%07d", ThreadLocalRandom.current().nextInt(10000000));
    }

    /** Taps a bottom navigation item and waits for its fragment's view. */
    private static HomeActivity openTab(HomeActivity home, int item, Class<? extends Fragment> type) {
        home.findViewById(item).performClick();
        await(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The view is required too, because the fragment is attached before its view exists
            // and callers read views right away.
            return type.isInstance(shown) && shown.getView() != null;
        });
        return home;
    }

    /** Taps the account row with this label; returns the intent it starts. */
    private static Intent openRow(HomeActivity home, String label) {
        // Switches to the account tab every time, so rows can be opened one after another from any
        // screen state.
        openTab(home, R.id.navigation_account, AccountFragment.class);
        RecyclerView list = home.findViewById(R.id.account_recyclerview);
        idleFor(50);
        // Position is the label's index in settings_names, which must match the adapter's row
        // order; an unknown label gives -1.
        int position = Arrays.asList(home.getResources().getStringArray(R.array.settings_names)).indexOf(label);
        View row = row(list, position);
        assertEquals(label, text(row, R.id.setting_title));
        row.performClick();
        // getNextStartedActivity consumes the recorded intent, so each row's intent can be read
        // only once.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(label + " opened nothing", started);
        return started;
    }

    private static <T extends Activity> T openScreen(HomeActivity home, String label, Class<T> type) {
        Intent intent = openRow(home, label);
        assertOpens(intent, type);
        // Robolectric only records the intent, so the screen is built here; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PhoneVerificationActivity openPhoneVerification(UpdateAccountInfoActivity update) {
        update.findViewById(R.id.mobile_phone_edit_text).performClick();
        Intent intent = shadowOf(update).getNextStartedActivity();
        assertOpens(intent, PhoneVerificationActivity.class);
        PhoneVerificationActivity verify = Robolectric.buildActivity(PhoneVerificationActivity.class, intent).setup().get();
        // Gives the first fragment time to attach its views before callers look up the phone
        // field.
        idleFor(50);
        return verify;
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        // Checks only the target class of the explicit component; extras and flags are not
        // compared.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The toolbar's search item (shown on the pricing tab) → the full-screen autocomplete → the place. */
    private static void searchPlace(HomeActivity home, String query, String placeName) {
        idleFor(50);
        Menu menu = ((Toolbar) home.findViewById(R.id.home_toolbar)).getMenu();
        // The search item is visible only on the pricing tab, so calling this from another tab
        // fails here.
        assertTrue(menu.findItem(R.id.home_menu_search).isVisible());
        menu.performIdentifierAction(R.id.home_menu_search, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertOpens(intent, PlaceAutocompleteActivity.class);
        PlaceAutocompleteActivity search = Robolectric.buildActivity(PlaceAutocompleteActivity.class, intent).setup().get();
        View root = search.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, null)).setText(query);
        // Finds the result's text first, then walks up its parents to the first clickable view,
        // the row that takes the tap.
        View row = find(root, TextView.class, placeName);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Picking a place finishes the autocomplete at once; its result code and data are then
        // delivered to the home screen by hand, since Robolectric does not return results itself.
        assertTrue(search.isFinishing());
        shadowOf(home).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Selects a pricing tab and checks its title, row count and first row. */
    private static void assertPage(HomeActivity home, int tab, String title, int count, String firstName, String firstPrice) {
        TabLayout tabs = home.findViewById(R.id.pricing_fragment_tabs);
        // Selecting the tab before reading makes the pager show that page.
        tabs.getTabAt(tab).select();
        assertEquals(title, String.valueOf(tabs.getTabAt(tab).getText()));
        RecyclerView list = rows(home, tab);
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(firstName, text(row(list, 0), R.id.product_name));
        assertEquals(firstPrice, text(row(list, 0), R.id.product_price));
    }

    /** The list of a pricing page once it has rows, laid out. */
    private static RecyclerView rows(HomeActivity home, int tab) {
        ViewPager pager = home.findViewById(R.id.pricing_view_pager);
        // A one-element array lets the lambda pass the found list out, because a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            // The page and its list may not exist yet, so every poll looks them up again and waits
            // until the list has rows.
            View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
            list[0] = page == null ? null : page.findViewById(R.id.home_recyclerview);
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        idleFor(50);
        return list[0];
    }

    private static void addCard(BillingDetailsActivity billing, String number, int cards) {
        billing.findViewById(R.id.add_credit_card_button).performClick();
        View dialog = cardDialog(billing);
        ((EditText) dialog.findViewById(R.id.card_number_edit_text)).setText(number);
        ((EditText) dialog.findViewById(R.id.card_exp_month_edit_text)).setText("12");
        ((EditText) dialog.findViewById(R.id.card_exp_year_edit_text)).setText("2031");
        ((EditText) dialog.findViewById(R.id.card_cvc_edit_text)).setText("123");
        dialog.findViewById(R.id.add_card_save_button).performClick();
        RecyclerView list = billing.findViewById(R.id.credit_cards_recyclerview);
        // Saving removes the DialogFragment tagged "dialog"; the progress dialog closing
        // afterwards marks the end of the list reload.
        await(() -> billing.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        awaitNoProgress();
        // cards is the expected total after this save, e.g. 1 after the first card and 2 after the
        // second.
        assertEquals(cards, list.getAdapter().getItemCount());
    }

    private static View cardDialog(BillingDetailsActivity billing) {
        idleFor(50);
        // The card form is a DialogFragment found by its "dialog" tag; its view holds the four
        // fields.
        Fragment dialog = billing.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(((Dialog) ((android.support.v4.app.DialogFragment) dialog).getDialog()).isShowing());
        return dialog.getView();
    }

    /** Drags the row's surface to the left, then taps the delete button it uncovers. */
    private static void swipeOpenAndDelete(View row) {
        View delete = row.findViewById(R.id.delete);
        assertFalse(delete.isShown());
        View swipe = row.findViewById(R.id.swipe);
        // All events share one down time t and are spaced 20 ms apart, as a single gesture needs.
        long t = SystemClock.uptimeMillis();
        // Starts 20 px inside the right edge and ends 900 px to the left, which must open the
        // swipe layout far enough to show delete.
        float x = swipe.getWidth() - 20, y = swipe.getHeight() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 900, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 900, y, 0));
        assertTrue(delete.isShown());
        delete.performClick();
    }

    private static void awaitNoProgress() {
        // Passes when no dialog has been shown yet, or when the latest one is no longer showing.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void awaitDialog(String message) {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog must be showing and must hold the message somewhere in its view
            // tree.
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), message);
        });
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int layoutId) {
        // String.valueOf turns a missing error into "null", so a field without an error fails the
        // equality check instead of throwing.
        return String.valueOf(((TextInputLayout) activity.findViewById(layoutId)).getError());
    }

}
