package com.elleren.dryv_android.app;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.server.BackendStandIn;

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
}
