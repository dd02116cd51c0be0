package com.elleren.dryv_android_core.app;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elleren.dryv_android_core.app.models.User;
import com.elleren.dryv_android_core.app.utils.UserUtils;

/**
 * Holds the application context for the static helpers (storage, network, slots) and the signed-in
 * user. The manifest must name this class, or a subclass, as the application.
 */
public class CoreApplication extends Application {

    private static Context context;

    // The current user, kept in memory only; null until a login, registration or user fetch sets it.
    private User user;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Set in onCreate, so it is null only before the application has been created.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Works with any context of this app: an activity, a fragment's context or the application.
     */
    public static CoreApplication get(Context context) {
        return (CoreApplication) context.getApplicationContext();
    }

    /**
     * Returns the same instance every time, so changes made to it are seen by every screen. Null
     * when no user is signed in. (Not named getUser because Context already declares getUser.)
     */
    @Nullable
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Forgets the user, then removes the stored tokens and saved address, so isLoggedIn is false
     * afterwards.
     */
    public void logoutUser() {
        user = null;
        UserUtils.handleUserLogout();
    }
}
