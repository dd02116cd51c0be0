package com.elleren.dryv_android_core.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elleren.dryv_android.app.AppTestBase;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.OAuthRequest;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.address.UserLocation;
import com.elleren.dryv_android_core.app.models.slots.DeliverySlot;
import com.elleren.dryv_android_core.app.models.slots.PickupSlot;
import com.elleren.dryv_android_core.app.models.slots.StartTime;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.address.GetOrCreateLocationCall;
import com.elleren.dryv_android_core.app.services.calls.address.QueryForAddressCall;
import com.elleren.dryv_android_core.app.services.calls.login.LoginCall;
import com.elleren.dryv_android_core.app.services.calls.login.UserCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetDeliverySlotsCall;
import com.elleren.dryv_android_core.app.services.calls.orders.GetExchangeStartTimes;
import com.elleren.dryv_android_core.app.services.calls.orders.GetPickupSlotsCall;
import com.elleren.dryv_android_core.app.services.calls.registration.RegistrationCall;
import com.elleren.dryv_android_core.app.utils.SecureStorageManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own Call classes against the backend stand-in: password check, token refresh through
 * ServiceBuilder's authenticator, and slots that follow the requested date.
 */
public class BackendCallsTest extends AppTestBase {
    private static final DateTimeZone AREA = DateTimeZone.forID("America/Chicago");
    private static final String PASSWORD = "secret123";

    //MARK: Helpers

    /** Records what a call reported to its delegate. */
    static final class Outcome<T> implements ResponseDelegate<T> {
        boolean done, success;
        int code;
        T body;
        Throwable error;

        @Override
        public void onSuccess(int id, Response<T> r) { code = id; body = r.body(); success = done = true; }

        @Override
        public void onFailure(int id, Response<T> r) { code = id; done = true; }

        @Override
        public void onError(Call<T> c, Throwable t) { error = t; done = true; }

        @Override
        public void onOfflineMode(int id, Response<T> r) { code = id; done = true; }
    }

    /** Enqueues the call the way the app does and waits for its delegate to hear back. */
    private static <T> Outcome<T> run(Function<Outcome<T>, BaseServiceCall<?>> make) {
        final Outcome<T> outcome = new Outcome<>();
        make.apply(outcome).enqueue();
        await(() -> outcome.done);
        return outcome;
    }

    private static <T> T ok(Outcome<T> outcome) {
        assertTrue("expected success, got code " + outcome.code + " / " + outcome.error, outcome.success);
        return outcome.body;
    }

    private static String newEmail() {
        return "t3-" + UUID.randomUUID() + "@example.com";
    }

    /** RegistrationCall chains a login and a user fetch, so a new user comes back signed in. */
    private static User register(String email) {
        return ok(BackendCallsTest.<User>run(d -> new RegistrationCall("Pat", "Doe", email, PASSWORD, null, d)));
    }

    private static OAuthRequest credentials(String email, String password) {
        OAuthRequest request = new OAuthRequest("password");
        request.username = email;
        request.password = password;
        return request;
    }

    //MARK: Accounts and tokens

    @Test
    public void loginChecksPasswordAndRegistrationRefusesTakenEmail() {
        String email = newEmail();
        User registered = register(email);

        Outcome<User> wrong = run(d -> new LoginCall(credentials(email, "wrong-password"), d));
        assertFalse(wrong.success);
        assertEquals(401, wrong.code);

        User user = ok(BackendCallsTest.<User>run(d -> new LoginCall(credentials(email, PASSWORD), d)));
        assertEquals(registered.id, user.id);
        assertEquals(email, user.email);

        Outcome<User> again = run(d -> new RegistrationCall("Sam", "Doe", email, PASSWORD, null, d));
        assertFalse(again.success);
        assertEquals(422, again.code);
    }

    @Test
    public void expiredAccessTokenIsRefreshedElseUserIsLoggedOut() {
        User user = register(newEmail());
        String oldToken = SecureStorageManager.getString("dryv_access_token");
        assertNotNull(oldToken);

        backend.expireAccessTokens();
        User again = ok(BackendCallsTest.<User>run(UserCall::new));
        assertEquals(user.id, again.id);
        String newToken = SecureStorageManager.getString("dryv_access_token");
        assertNotNull(newToken);
        assertNotEquals(oldToken, newToken);

        // With the refresh token gone too, the call fails and the app is told to log out
        final boolean[] loggedOut = {false};
        LocalBroadcastManager.getInstance(CoreApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0] = true;
            }
        }, new IntentFilter("user-logout"));
        backend.expireAccessTokens();
        backend.expireRefreshTokens();
        Outcome<User> refused = run(UserCall::new);
        assertEquals(401, refused.code);
        await(() -> loggedOut[0]);
    }

    //MARK: Slots

    @Test
    public void slotsFollowTheRequestedDateAndDeliveryComesAfterPickup() {
        User user = register(newEmail());
        DryvAddress address = ok(BackendCallsTest.<DryvAddress>run(d -> new QueryForAddressCall("ChIJ-main-100", d)));
        SearchableLocation residence = ok(BackendCallsTest.<UserLocation>run(
                d -> new GetOrCreateLocationCall(user, "RESIDENTIAL", address, "", d))).location;
        String services = "2";

        PickupSlot chosen = null;
        LocalDate tomorrow = new LocalDate(AREA).plusDays(1);
        for (LocalDate day : new LocalDate[]{tomorrow, tomorrow.plusDays(3)}) {
            DateTime date = day.toDateTimeAtStartOfDay(AREA);
            List<StartTime> starts = ok(BackendCallsTest.<List<StartTime>>run(
                    d -> new GetExchangeStartTimes(residence, date, "pickup", services, null, d)));
            assertFalse(starts.isEmpty());
            for (StartTime start : starts) {
                assertEquals(day, start.start.withZone(AREA).toLocalDate());
            }

            DateTime first = starts.get(0).start;
            List<PickupSlot> pickups = ok(BackendCallsTest.<List<PickupSlot>>run(
                    d -> new GetPickupSlotsCall(GetPickupSlotsCall.Type.RESIDENTIAL, residence, first, services, d)));
            assertFalse(pickups.isEmpty());
            for (PickupSlot slot : pickups) {
                assertEquals(first.getMillis(), slot.start.getMillis());
                assertEquals(day, slot.start.withZone(AREA).toLocalDate());
            }
            if (chosen == null) {
                chosen = pickups.get(0);
            }
        }

        // Nothing can be delivered from the pickup's own start: the clothes are not ready yet
        final PickupSlot pickup = chosen;
        List<DeliverySlot> tooEarly = ok(BackendCallsTest.<List<DeliverySlot>>run(
                d -> new GetDeliverySlotsCall(GetDeliverySlotsCall.Type.RESIDENTIAL, residence, pickup.start, pickup.id, d)));
        assertTrue(tooEarly.isEmpty());

        DateTime deliveryDay = pickup.deliverableAt.withZone(AREA).withTimeAtStartOfDay();
        List<StartTime> deliveryStarts = ok(BackendCallsTest.<List<StartTime>>run(
                d -> new GetExchangeStartTimes(residence, deliveryDay, "delivery", services, pickup.id, d)));
        assertFalse(deliveryStarts.isEmpty());
        List<DeliverySlot> deliveries = ok(BackendCallsTest.<List<DeliverySlot>>run(
                d -> new GetDeliverySlotsCall(GetDeliverySlotsCall.Type.RESIDENTIAL, residence, deliveryStarts.get(0).start, pickup.id, d)));
        assertFalse(deliveries.isEmpty());
        for (DeliverySlot slot : deliveries) {
            assertFalse(slot.start.isBefore(pickup.end));
            assertFalse(slot.start.isBefore(pickup.deliverableAt));
        }
    }
}
