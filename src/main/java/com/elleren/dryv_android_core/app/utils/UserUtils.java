/*
 * Keeps the user's session and chosen location in SecureStorageManager. Login state is the
 * presence of both tokens, the saved location is stored as Jackson JSON under one key, and logout
 * clears the location and the tokens. saveAddress reads the stored location, swaps in the new
 * address and writes it back through saveLocation.
 */
package com.elleren.dryv_android_core.app.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elleren.dryv_android_core.app.models.address.DryvAddress;
import com.elleren.dryv_android_core.app.models.address.SearchableLocation;
import com.elleren.dryv_android_core.app.models.enums.DryvLocationType;

import java.io.IOException;

public final class UserUtils {

    public static boolean isLoggedIn(Context context) {
        // Both tokens must be present; with only one stored, the user counts as logged out.
        return SecureStorageManager.getString(Constants.SHARED_PREFERENCES_ACCESS_TOKEN) != null &&
                SecureStorageManager.getString(Constants.SHARED_PREFERENCES_REFRESH_TOKEN) != null;
    }


    public static SearchableLocation saveAddress(DryvAddress address) {
        if (address == null) {
            return null;
        }
        SearchableLocation location = getSavedLocation();
        if (location != null) {
            // Only the address is replaced, so a previously stored location type is kept.
            location.address = address;
        } else {
            // With nothing stored, or stored JSON that no longer parses, a new residential
            // location is created.
            location = new SearchableLocation(address, DryvLocationType.DRYVLocationTypeResidential);
        }
        saveLocation(location);
        return location;
    }

    public static void saveLocation(SearchableLocation location) {
        if (location == null) {
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        String addressJson;
        try {
            addressJson = mapper.writeValueAsString(location);
            SecureStorageManager.putString(Constants.SHARED_PREFERENCES_SAVED_ADDRESS, addressJson);
        } catch (JsonProcessingException e) {
            // On a serialization failure nothing is written, and the previously saved location
            // stays.
            e.printStackTrace();

        }
    }

    @Nullable
    public static SearchableLocation getSavedLocation() {
        ObjectMapper mapper = new ObjectMapper();
        SearchableLocation address = null;
        String addressJson;
        addressJson = SecureStorageManager.getString(Constants.SHARED_PREFERENCES_SAVED_ADDRESS);
        try {
            // The result is null both when nothing is saved and when the stored JSON cannot be
            // read into a SearchableLocation.
            if (addressJson != null) address = mapper.readValue(addressJson, SearchableLocation.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    public static void handleUserLogout() {
        // Putting null through a SharedPreferences editor removes the key, so getString returns
        // null afterwards and isLoggedIn reports false.
        SecureStorageManager.putString(Constants.SHARED_PREFERENCES_SAVED_ADDRESS, null);

        SecureStorageManager.putString(Constants.SHARED_PREFERENCES_ACCESS_TOKEN, null);
        SecureStorageManager.putString(Constants.SHARED_PREFERENCES_REFRESH_TOKEN, null);
    }

}
