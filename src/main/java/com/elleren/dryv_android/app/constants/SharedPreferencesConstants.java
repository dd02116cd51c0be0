package com.elleren.dryv_android.app.constants;

/**
 * A collection of common SharedPreferences constants.
 */
public class SharedPreferencesConstants {

    /**
     * The last used address key in the shared preferences.
     */
    public static final String LAST_USED_ADDRESS = "lastUsedAddress";
}
