/*
 * Stores and reads strings in one app-private SharedPreferences file, opened afresh in each static
 * method through the application context from CoreApplication. Writes use apply, so later reads
 * see them at once while the disk write happens in the background.
 */
package com.elleren.dryv_android_core.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elleren.dryv_android_core.app.CoreApplication;

public class SecureStorageManager {

    private static final String SHARED_PREFERENCES_KEY = "AndroidCoreSharedPreferences";

    public static final String MIXPANEL_IDENTIFIER = "UserUniqueMixpanelIdentifier";


    public static void putString(String identifier, String value) {
        SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(identifier, value);

        editor.apply();
    }

    public static String getString(String identifier) {
        SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns null when the key is absent, which the login check in UserUtils relies on.
        return preferences.getString(identifier, null);
    }

    public static boolean hasKey(String identifier) {
        SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.contains(identifier);
    }

    public static void deleteKey(String identifier) {
        // Checking first avoids creating an editor when there is nothing to remove.
        if (hasKey(identifier)) {
            SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(identifier);
            editor.apply();
        }
    }

}
