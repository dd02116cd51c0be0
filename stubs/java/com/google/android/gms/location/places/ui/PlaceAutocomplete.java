package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;

/**
 * Stand-in for Google Play services' PlaceAutocomplete: starts the full-screen autocomplete
 * (PlaceAutocompleteActivity, which the app's manifest must declare) and reads its result.
 * RESULT_OK carries the chosen place, RESULT_ERROR a status, RESULT_CANCELED nothing.
 */
public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_MODE = "com.google.android.gms.location.places.ui.MODE";
    static final String EXTRA_TYPE_FILTER = "com.google.android.gms.location.places.ui.TYPE_FILTER";
    static final String EXTRA_PLACE_ID = "com.google.android.gms.location.places.ui.PLACE_ID";
    static final String EXTRA_STATUS_CODE = "com.google.android.gms.location.places.ui.STATUS_CODE";
    static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.location.places.ui.STATUS_MESSAGE";

    //MARK: IntentBuilder
    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * @throws GooglePlayServicesNotAvailableException when the app does not declare
         *         PlaceAutocompleteActivity
         * @throws GooglePlayServicesRepairableException never here: the stand-in has nothing to
         *         update or enable
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            ComponentName component = new ComponentName(activity, PlaceAutocompleteActivity.class);
            try {
                activity.getPackageManager().getActivityInfo(component, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            }

            Intent intent = new Intent().setComponent(component);
            // The mode is stored, but the stub's activity never reads it, so MODE_OVERLAY still
            // opens full screen, unlike Play services, where it shows an overlay.
            intent.putExtra(EXTRA_MODE, mode);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
            }
            return intent;
        }
    }

    //MARK: Result
    public static Place getPlace(Context context, Intent intent) {
        // Unlike Play services, which returns the place carried in the result, this stub returns
        // only a place whose id is in Places' fixed list, and otherwise null.
        return intent == null ? null : Places.byId(intent.getStringExtra(EXTRA_PLACE_ID));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    static AutocompleteFilter filterFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE_FILTER)) {
            return null;
        }
        return new AutocompleteFilter.Builder().setTypeFilter(intent.getIntExtra(EXTRA_TYPE_FILTER, 0)).build();
    }

    static Intent resultFor(Place place) {
        return new Intent().putExtra(EXTRA_PLACE_ID, place.getId());
    }

    static Intent resultFor(Status status) {
        return new Intent()
                .putExtra(EXTRA_STATUS_CODE, status.getStatusCode())
                .putExtra(EXTRA_STATUS_MESSAGE, status.getStatusMessage());
    }
}
