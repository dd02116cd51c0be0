package com.elleren.dryv_android.app;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
    }}
