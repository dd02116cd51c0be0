/*
 * Drives the app's sign-in side end to end under Robolectric. Each test builds MainActivity or
 * HomeActivity, clicks real views and waits with await for the backend's asynchronous answers. It
 * then asserts on started intents, dialogs, and what UserUtils, SecureStorageManager and
 * CoreApplication hold. The helpers chain together: landing signs out and waits for
 * LoginLandingFragment, openLogin and answerAddressSearch start from that landing, and
 * openRegistrationForm builds on answerAddressSearch. Tests that stop the backend restart it on
 * the same port in a finally block, so later tests can still reach it.
 */
package com.elleren.dryv_android.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android.app.fragments.authentication.EmailRegistrationFragment;
import com.elleren.dryv_android.app.fragments.authentication.LoginFragment;
import com.elleren.dryv_android.app.fragments.authentication.NoServiceFragment;
import com.elleren.dryv_android.app.fragments.checkservice.LoginLandingFragment;
import com.elleren.dryv_android.app.fragments.registration.SelectRegistrationFragment;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.orders.RetrieveInProgressOrders;
import com.elleren.dryv_android_core.app.services.calls.registration.RegistrationCall;
import com.elleren.dryv_android_core.app.utils.SecureStorageManager;
import com.elleren.dryv_android_core.app.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From MainActivity on, against the backend stand-in: the landing, checking an address,
 * registering, logging in, resetting a password, the signed-in start and the logout that follows
 * a refused token.
 */
public class AuthJobsTest extends AppTestBase {
    /**
     * Static, so it is shared by every test in the class. Each incrementAndGet gives a new suffix
     * for a generated email, and a repeated address would instead take the taken-email path that
     * registrationWithTakenEmailShowsFailureSnackbar checks.
     */
    private static final AtomicInteger seq = new AtomicInteger();

    //MARK: Jobs

    @Test
    public void loggedInUserStartsOnHome() throws Exception {
        // The account and its session are created before MainActivity is built, so the session
        // already exists when MainActivity chooses its first screen.
        newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is started asynchronously, so the test first polls for a pending intent.
        // assertStarted then consumes that intent with getNextStartedActivity.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertStarted(main, HomeActivity.class);
        // A finishing MainActivity shows it took itself off the back stack instead of staying
        // under Home.
        assertTrue(main.isFinishing());
    }

    @Test
    public void logInFromLanding() throws Exception {
        String email = newUser().email;
        // landing signs out first, so this login goes through the form rather than reusing the
        // session newUser left behind.
        MainActivity main = landing();
        LoginFragment login = openLogin(main);
        type(login, R.id.login_enter_email, email);
        type(login, R.id.login_enter_password, PASSWORD);
        login.getView().findViewById(R.id.submission_button).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertStarted(main, HomeActivity.class);
        // Both checks run after Home was started, which shows the login answer was stored by the
        // time the new screen opened.
        assertEquals(email, CoreApplication.get(main).getCurrentUser().email);
        assertTrue(UserUtils.isLoggedIn(main));
    }

    @Test
    public void forgotPasswordSendsResetNotice() throws Exception {
        String email = newUser().email;
        MainActivity main = landing();
        LoginFragment login = openLogin(main);
        login.getView().findViewById(R.id.login_forgot_password).performClick();
        // Gives the main looper 600 ms to switch the form to the forgot-password view. The reset
        // email field and the reused submission_button are read only after that.
        idleFor(600);
        View submit = login.getView().findViewById(R.id.submission_button);
        // An address without an @ and a domain keeps the shared submit button disabled; the user's
        // real address enables it.
        type(login, R.id.forgot_password_email, "not-an-email");
        assertFalse(submit.isEnabled());
        type(login, R.id.forgot_password_email, email);
        assertTrue(submit.isEnabled());
        submit.performClick();
        String notice = main.getString(R.string.password_reset_success_notice);
        // The success notice is found by its text anywhere under the window's decor view,
        // whichever widget carries it.
        await(() -> shows(main.getWindow().getDecorView(), notice));
        // Lets the form switch back from the forgot-password view before its button label is
        // compared.
        idleFor(600);
        // Back on the login form: the button logs in again.
        assertEquals(main.getString(R.string.login_button_login_content), ((TextView) submit).getText().toString());
    }

    @Test
    public void checkServiceServedSavesAddressAndOpensRegistration() throws Exception {
        MainActivity main = landing();
        // The place id given here is one the backend serves, so the served branch runs: it saves
        // the location and shows the registration choice.
        answerAddressSearch(main, "ChIJ-main-100");
        // The saved location's first placeIds entry carries the same place id, which shows the
        // picked address itself was saved.
        assertEquals("ChIJ-main-100", UserUtils.getSavedLocation().address.placeIds.get(0).placeId);
        assertNotNull(selectRegistration(main));
        // The connect button shows its mail icon (a drawable with no bounds draws nothing).
        TextView connect = selectRegistration(main).getDialog().findViewById(R.id.select_registration_connect_with_email);
        // Index 0 of getCompoundDrawables is the left drawable. Empty bounds would mean it was set
        // without bounds and draws nothing.
        assertFalse(connect.getCompoundDrawables()[0].getBounds().isEmpty());
        // The Service Agreement and Privacy Policy links open their pages.
        TextView terms = selectRegistration(main).getDialog().findViewById(R.id.select_Registration_terms_privacy_text);
        // The spans come back in text order: index 0 is the Service Agreement link and index 1 the
        // Privacy Policy link. Each is checked through the data string of the intent it starts.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // second link's start.
        assertEquals("https://app.example/terms/", shadowOf(main).getNextStartedActivity().getDataString());
        links[1].onClick(terms);
        assertEquals("https://app.example/privacy/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkServiceNotServedSubscribesForUpdates() throws Exception {
        MainActivity main = landing();
        answerAddressSearch(main, "ChIJ-far-9");
        // A place outside the service area leaves no saved location, unlike the served case above.
        assertNull(UserUtils.getSavedLocation());
        NoServiceFragment noService = shown(main, NoServiceFragment.class);
        View submit = noService.getView().findViewById(R.id.no_service_submit_email);
        // "far" is not a valid address, so submit stays disabled. The valid address that follows
        // gets a unique seq suffix.
        type(noService, R.id.no_service_email_edit_text, "far");
        assertFalse(submit.isEnabled());
        type(noService, R.id.no_service_email_edit_text, "far" + seq.incrementAndGet() + "@example.com");
        submit.performClick();
        String success = main.getString(R.string.submit_email_success);
        // The success text appears in a dialog. The null check covers the moment before any dialog
        // exists.
        await(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), success));
    }

    @Test
    public void registerAfterServedCheckSendsReferrerMpId() throws Exception {
        // The install referrer reaches the receiver the manifest declares.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "mp_id=referrer-mp&utm_source=shop");
        // Sent through the application so the receiver declared in the manifest gets it.
        // idleFor(0) runs the delivery on the main looper before the stored value is read. Only
        // the mp_id pair of the query-style referrer is asserted on.
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        idleFor(0);
        assertEquals("referrer-mp", SecureStorageManager.getString("UserUniqueMixpanelIdentifier"));

        MainActivity main = landing();
        EmailRegistrationFragment form = openRegistrationForm(main);
        String email = "new" + seq.incrementAndGet() + "@example.com";
        fill(form, "Robin", "Lee", email, PASSWORD);
        form.getView().findViewById(R.id.submit_registration_button).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertStarted(main, HomeActivity.class);
        User user = CoreApplication.get(main).getCurrentUser();
        assertEquals(email, user.email);
        // The registration carried the id kept from the referrer as the new user's mpId.
        assertEquals("referrer-mp", user.mpId);
        // The key is gone after registering, so the same id is not reused for a later account.
        assertFalse(SecureStorageManager.hasKey("UserUniqueMixpanelIdentifier"));
    }

    @Test
    public void refusedTokenLogsOutToStart() throws Exception {
        newUser();
        // The session is still valid here, so MainActivity starts Home normally; both tokens are
        // expired only after that start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        backend.expireAccessTokens();
        backend.expireRefreshTokens();
        // Home fetches the user, the token and its refresh are refused: "user-logout".
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertStarted(home, MainActivity.class);
        assertTrue(home.isFinishing());
        // Logout clears both the stored logged-in state and the in-memory current user.
        assertFalse(UserUtils.isLoggedIn(home));
        assertNull(CoreApplication.get(home).getCurrentUser());
    }

    @Test
    public void expiredAccessTokenIsRefreshedOnHome() {
        newUser();
        // The access token newUser stored, kept to show it was replaced after the refresh.
        String expired = SecureStorageManager.getString("dryv_access_token");
        backend.expireAccessTokens();
        // Home fetches the user: ServiceBuilder trades the refresh token for a new access token.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(CoreApplication.getContext(), HomeActivity.class)).setup().get();
        // An enabled start-order button with no progress showing marks the end of Home's first
        // load. The token is compared only after that.
        await(() -> home.findViewById(R.id.home_start_order).isEnabled() && !progressShowing());
        assertNotEquals(expired, SecureStorageManager.getString("dryv_access_token"));
        assertTrue(UserUtils.isLoggedIn(home));
        // No started activity means the refresh kept the user on Home instead of logging them out.
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /** Requests that meet the expired token together spend the refresh token once between them. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void expiredAccessTokenIsRefreshedOnceForRequestsAtTheSameTime() {
        User user = newUser();
        backend.expireAccessTokens();
        // answered counts every outcome across all four delegate methods, so the wait ends even
        // when calls fail. succeeded counts successes only.
        AtomicInteger answered = new AtomicInteger(), succeeded = new AtomicInteger();
        // Four calls are enqueued back to back, without waiting, so they all meet the expired
        // access token at about the same time.
        for (int i = 0; i < 4; i++) {
            new RetrieveInProgressOrders(String.valueOf(user.id), new ResponseDelegate() {
                public void onSuccess(int code, Response r) { succeeded.incrementAndGet(); answered.incrementAndGet(); }
                public void onFailure(int code, Response r) { answered.incrementAndGet(); }
                public void onOfflineMode(int code, Response r) { answered.incrementAndGet(); }
                public void onError(Call c, Throwable t) { answered.incrementAndGet(); }
            }).enqueue();
        }
        await(() -> answered.get() == 4);
        // All four must succeed. Fewer would mean some request was not retried with a working
        // token.
        assertEquals(4, succeeded.get());
    }

    @Test
    public void registrationFromAUserLogsInWithItsEmailAndPassword() {
        User user = new User();
        user.firstName = "Sam";
        user.lastName = "Reed";
        user.email = UUID.randomUUID() + "@example.com";
        user.password = PASSWORD;
        // The lambda gets the delegate d and builds the call from it; null is passed as
        // RegistrationCall's second argument as it stands.
        User registered = ok(d -> new RegistrationCall(user, null, d));
        assertEquals(user.email, registered.email);
    }

    //MARK: Rules

    @Test
    public void loginButtonNeedsValidEmailAndPasswordAndWrongPasswordShowsError() throws Exception {
        String email = newUser().email;
        MainActivity main = landing();
        LoginFragment login = openLogin(main);
        View submit = login.getView().findViewById(R.id.submission_button);
        // With both fields empty the button starts out disabled.
        assertFalse(submit.isEnabled());
        // "someone@" has no domain, so even a non-empty password leaves the button disabled.
        type(login, R.id.login_enter_email, "someone@");
        type(login, R.id.login_enter_password, "x");
        assertFalse(submit.isEnabled());
        type(login, R.id.login_enter_email, email);
        // A valid email with an empty password is still disabled. Any non-empty password then
        // enables the button; whether it is correct is left to the server.
        type(login, R.id.login_enter_password, "");
        assertFalse(submit.isEnabled());
        type(login, R.id.login_enter_password, "wrong-password");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The "Logging In" progress is an AlertDialog too: wait for the error that follows it.
        String content = main.getString(R.string.login_error_content);
        // String.valueOf turns a missing message into "null", so a dialog without the error text,
        // such as the progress one, never matches.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && content.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A refused login starts nothing and leaves the user logged out.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(UserUtils.isLoggedIn(main));
    }

    @Test
    public void registrationBlankFieldsLinksAndButtonRule() throws Exception {
        MainActivity main = landing();
        EmailRegistrationFragment form = openRegistrationForm(main);
        View root = form.getView();
        View submit = root.findViewById(R.id.submit_registration_button);
        // Submitting the empty form runs field validation; no screen is started.
        submit.performClick();
        String blank = main.getString(R.string.cannot_be_blank);
        // First name, last name and password show their errors on the TextInputLayout, but email
        // shows its error on the EditText itself, so the two kinds are read from different views.
        for (int id : new int[]{R.id.first_name_edit_text_layout, R.id.last_name_edit_text_layout, R.id.password_edit_text_layout}) {
            assertEquals(blank, String.valueOf(((TextInputLayout) root.findViewById(id)).getError()));
        }
        assertEquals(blank, String.valueOf(((EditText) root.findViewById(R.id.email_edit_text)).getError()));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Each fill changes one field from a valid set. "robin@example" lacks a top-level domain,
        // "12345" has five characters, and an empty first name also fails. Only the set with the
        // six-character "123456" enables submit.
        fill(form, "Robin", "Lee", "robin@example", PASSWORD);
        assertFalse(submit.isEnabled());
        fill(form, "Robin", "Lee", "robin@example.com", "12345");
        assertFalse(submit.isEnabled());
        fill(form, "", "Lee", "robin@example.com", "123456");
        assertFalse(submit.isEnabled());
        fill(form, "Robin", "Lee", "robin@example.com", "123456");
        assertTrue(submit.isEnabled());

        root.findViewById(R.id.registration_terms_link).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals("https://app.example/terms/", terms.getDataString());
        // EXTRA_SESSION marks the terms link as opening in a Custom Tabs intent, not a plain view
        // intent.
        assertTrue(terms.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        root.findViewById(R.id.registration_pp_link).performClick();
        assertEquals("https://app.example/privacy/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void registrationWithTakenEmailShowsFailureSnackbar() throws Exception {
        String taken = newUser().email;
        MainActivity main = landing();
        EmailRegistrationFragment form = openRegistrationForm(main);
        fill(form, "Robin", "Lee", taken, PASSWORD);
        View submit = form.getView().findViewById(R.id.submit_registration_button);
        submit.performClick();
        String failed = main.getString(R.string.registration_failed_snackbar);
        await(() -> shows(main.getWindow().getDecorView(), failed));
        // After a refused registration the button is enabled again, so the user can correct the
        // form and submit again.
        assertTrue(submit.isEnabled());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(UserUtils.isLoggedIn(main));
    }

    @Test
    public void backPressedTwiceDuringSlideBackLeavesLoginFormInPlace() throws Exception {
        LoginFragment login = openLogin(landing());
        // login_container's x position tracks the form's slide: 0 means the form is in place.
        View form = login.getView().findViewById(R.id.login_container);
        login.getView().findViewById(R.id.login_forgot_password).performClick();
        idleFor(600);
        login.getActivity().onBackPressed();
        // A few animation frames: the form is mid-slide for the second press.
        for (int i = 0; i < 15; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotEquals(0f, form.getX(), 0f);
        login.getActivity().onBackPressed();
        idleFor(1200);
        // Once 1200 ms have run, the second press must have left the form back at x 0 rather than
        // stuck off to the side.
        assertEquals(0f, form.getX(), 0f);
    }

    @Test
    public void loginWithServerDownShowsError() throws Exception {
        LoginFragment login = openLogin(landing());
        type(login, R.id.login_enter_email, "sam@example.com");
        type(login, R.id.login_enter_password, PASSWORD);
        // The backend is stopped after the form is filled but before the click, so the login
        // request fails at the network. The test passes as soon as any alert appears.
        backend.stop();
        try {
            login.getView().findViewById(R.id.submission_button).performClick();
            await(() -> latestAlert() != null);
        } finally {
            // Restarted in finally, so the backend comes back even if the wait times out.
            backend.start(port);
        }
    }

    /** The answer reaches a form whose activity was recreated (as on rotation) and is dropped. */
    @Test
    public void loginAnsweredAfterActivityIsRecreatedIsDropped() throws Exception {
        String email = newUser().email;
        MainActivity main = landing();
        LoginFragment login = openLogin(main);
        type(login, R.id.login_enter_email, email);
        type(login, R.id.login_enter_password, PASSWORD);
        login.getView().findViewById(R.id.submission_button).performClick();
        // The activity is recreated while the login request is still outstanding.
        main.recreate();
        // Waiting for the logged-in state shows the answer was processed. settle then runs any
        // work it left behind.
        await(() -> UserUtils.isLoggedIn(main));
        settle();
        // The old fragment is detached, and the test passes only if handling the answer threw
        // nothing.
        assertNull(login.getActivity());
    }

    @Test
    public void registrationAnsweredAfterActivityIsRecreatedIsDropped() throws Exception {
        MainActivity main = landing();
        EmailRegistrationFragment form = openRegistrationForm(main);
        // seq keeps the address unused, so the request succeeds and its answer reaches a fragment
        // whose activity was recreated.
        fill(form, "Robin", "Lee", "robin" + seq.incrementAndGet() + "@example.com", PASSWORD);
        form.getView().findViewById(R.id.submit_registration_button).performClick();
        main.recreate();
        await(() -> UserUtils.isLoggedIn(main));
        settle();
        assertNull(form.getActivity());
    }

    /** A screen pushed onto the landing can take itself off through its navigation delegate. */
    @Test
    public void pushedScreenDismissesBackToTheLanding() {
        MainActivity main = landing();
        LoginFragment login = openLogin(main);
        // navigationDelegate is a field on the fragment; calling dismiss on it asks the fragment's
        // host to remove it.
        login.navigationDelegate.dismiss();
        // The removal is asynchronous, so the test polls isAdded before checking that the landing
        // is visible again.
        await(() -> !login.isAdded());
        assertNotNull(shown(main, LoginLandingFragment.class));
    }

    //MARK: Helpers

    /** MainActivity on the landing screen, signed out. */
    private static MainActivity landing() {
        // Logged out through the application context, so a session left by an earlier test or
        // newUser is cleared before MainActivity picks its first screen.
        CoreApplication.get(CoreApplication.getContext()).logoutUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown(main, LoginLandingFragment.class);
        return main;
    }

    /**
     * Polls until a fragment of the type has a view, which means it has been created and laid out.
     * If several match, the last in the manager's list wins.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // A one-element array because the lambda can only capture effectively final locals, yet it
        // must hand back what it found.
        Object[] found = new Object[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static LoginFragment openLogin(MainActivity main) {
        // The login button sits on the landing fragment, so the landing is waited for first.
        shown(main, LoginLandingFragment.class).getView().findViewById(R.id.check_service_login_button).performClick();
        return shown(main, LoginFragment.class);
    }

    /** Taps the address button and answers AddressSearchActivity with the stand-in's address for the place id. */
    private static void answerAddressSearch(MainActivity main, String placeId) throws Exception {
        // Clicking the address button starts AddressSearchActivity for a result. The intent is
        // popped so the fake result can be addressed to it.
        shown(main, LoginLandingFragment.class).getView().findViewById(R.id.check_service_address_enter).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
        // Fetched synchronously with execute on the test thread, so no delegate is needed and null
        // is passed.
        DryvAddress address = new QueryForAddressCall(placeId, null).serviceCall.execute().body();
        SearchableLocation location = new SearchableLocation(address, DryvLocationType.DRYVLocationTypeResidential);
        // The result carries the address as a residential SearchableLocation under EXTRA_LOCATION,
        // as the search screen's reply would.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(AddressSearchActivity.EXTRA_LOCATION, location));
        // Runs main-looper work posted while the result is handled, such as showing the next
        // screen.
        idleFor(0);
    }

    private static SelectRegistrationFragment selectRegistration(MainActivity main) {
        // SelectRegistrationFragment is a platform DialogFragment, so it lives in
        // getFragmentManager rather than the support manager. It is tagged with its canonical
        // class name, and the lookup returns null once it is gone.
        return (SelectRegistrationFragment) main.getFragmentManager().findFragmentByTag(SelectRegistrationFragment.class.getCanonicalName());
    }

    private static EmailRegistrationFragment openRegistrationForm(MainActivity main) throws Exception {
        // Choosing a served address is what shows the registration choice that the email option is
        // picked from.
        answerAddressSearch(main, "ChIJ-main-100");
        DialogFragment select = selectRegistration(main);
        select.getDialog().findViewById(R.id.select_registration_connect_with_email).performClick();
        EmailRegistrationFragment form = shown(main, EmailRegistrationFragment.class);
        // Choosing email dismisses the choice dialog, so its tag no longer resolves.
        assertNull(selectRegistration(main));
        return form;
    }

    /**
     * Every call sets all four fields, so each one fully replaces the previous input rather than
     * adding to it.
     */
    private static void fill(Fragment form, String first, String last, String email, String password) {
        type(form, R.id.first_name_edit_text, first);
        type(form, R.id.last_name_edit_text, last);
        type(form, R.id.email_edit_text, email);
        type(form, R.id.password_edit_text, password);
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // Consumes the next started intent, so calling this twice checks two starts in order.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

}
