package com.elleren.dryv_android.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elleren.dryv_android.app.activity.HomeActivity;
import com.elleren.dryv_android_core.app.CoreApplication;
import com.elleren.dryv_android_core.app.models.PaginatedResponse;
import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.models.order.DryvOrder;
import com.elleren.dryv_android_core.app.models.payment.DryvCreditCard;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;
import com.elleren.dryv_android_core.app.services.calls.orders.RetrieveInProgressOrders;
import com.elleren.dryv_android_core.app.services.calls.payment.SaveUserCreditCardCall;
import com.elleren.dryv_android_core.app.services.calls.registration.RegistrationCall;
import com.elleren.dryv_android_core.app.utils.SecureStorageManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Response;

import standin.server.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one backend stand-in on 127.0.0.1 for the whole run.
 * The stand-in's state lives for the run, so each test makes its own users.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final BackendStandIn backend = new BackendStandIn();
    protected static final String PASSWORD = "secret123";
    protected static int port;

    static {
        try {
            port = backend.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("dryv.api.base_url", backend.baseUrl());
    }

    /**
     * Robolectric resets Android's own statics after each test, not the support library's
     * LocalBroadcastManager: drop it, so receivers of this test's activities hear no later test.
     */
    @After
    public void dropLocalBroadcastManager() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds: Retrofit answers on the main looper. */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not met in time");
    }

    /** Runs one of the app's calls as the app does and returns the body of its 2xx answer. */
    protected static <T> T ok(Function<ResponseDelegate<T>, BaseServiceCall<?>> make) {
        final Object[] reply = new Object[2];
        make.apply(new ResponseDelegate<T>() {
            public void onSuccess(int code, Response<T> r) { reply[0] = r.body(); reply[1] = true; }
            public void onFailure(int code, Response<T> r) { reply[1] = "HTTP " + code; }
            public void onOfflineMode(int code, Response<T> r) { reply[1] = "offline"; }
            public void onError(Call<T> c, Throwable t) { reply[1] = t; }
        }).enqueue();
        await(() -> reply[1] != null);
        assertEquals(true, reply[1]);
        @SuppressWarnings("unchecked") T body = (T) reply[0];
        return body;
    }

    /** The first view of this type (with this text, unless null) under root, or null. */
    protected static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown TextView under view reads exactly this text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A new user (Sam Reed), registered and so logged in through the app's RegistrationCall. */
    protected static User newUser() {
        User user = ok(d -> new RegistrationCall("Sam", "Reed", UUID.randomUUID() + "@example.com", PASSWORD, null, d));
        CoreApplication.get(CoreApplication.getContext()).setUser(user);
        return user;
    }

    /** A Visa card saved for the user through the app's call, as the card dialog saves one. */
    protected static void saveCard(User user) {
        AppTestBase.<DryvCreditCard>ok(d -> new SaveUserCreditCardCall(String.valueOf(user.id), "tok_Visa_4242_" + UUID.randomUUID(), d));
    }

    protected static List<DryvOrder> openOrders(User user) {
        return AppTestBase.<PaginatedResponse<List<DryvOrder>>>ok(d -> new RetrieveInProgressOrders(String.valueOf(user.id), d)).data;
    }

    /**
     * Signs the app out (its tokens; a saved address stays), logs in through the landing's login
     * form and returns HomeActivity once its first load has ended.
     */
    protected static HomeActivity logIn(User user) {
        SecureStorageManager.putString("dryv_access_token", null);
        SecureStorageManager.putString("dryv_refresh_token", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.findViewById(R.id.check_service_login_button) != null);
        main.findViewById(R.id.check_service_login_button).performClick();
        await(() -> main.findViewById(R.id.login_enter_email) != null);
        ((EditText) main.findViewById(R.id.login_enter_email)).setText(user.email);
        ((EditText) main.findViewById(R.id.login_enter_password)).setText(PASSWORD);
        main.findViewById(R.id.submission_button).performClick();
        await(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        await(() -> home.findViewById(R.id.home_start_order) != null && home.findViewById(R.id.home_start_order).isEnabled() && !progressShowing());
        return home;
    }

    protected static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** The latest dialog if it is a showing AlertDialog, else null. */
    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The fragment in the activity's content frame, once pending work has run. */
    protected static Fragment top(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A list row, after laying the list out tall enough for every row. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** Lets calls still in flight answer (two may share one progress dialog). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /** Moves the main looper's clock on, running what falls due (animations, posted work). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
