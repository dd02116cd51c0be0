package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' LocationServices (the fused location provider and the
 * location settings check). Both run over Android's own LocationManager: fused updates are GPS and
 * network fixes together, starting with the newest last known fix; the settings check looks at
 * which providers are switched on, and its resolution is the system's location settings screen.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API", new Api.Availability() {
        @Override
        public boolean isAvailable(Context context) {
            // Google's API needs the Google Play services app on the device, but this one reports
            // available whenever the system location service exists.
            return locationManager(context) != null;
        }
    });

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            final LocationManager manager = locationManager(client.getContext());
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            final android.location.LocationListener androidListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            // The newest fix already known comes first, like the fused provider's quick answer.
            final Location lastKnown = newestLastKnownLocation(manager);
            final Runnable deliverLastKnown = new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(lastKnown);
                }
            };
            if (lastKnown != null) {
                mainHandler.post(deliverLastKnown);
            }

            // Registering on a provider that is switched off is allowed; fixes start when it is on.
            for (String provider : providersFor(manager, request.getPriority())) {
                // Listener callbacks always run on the main looper here, while Google's listener
                // form delivers on the calling thread's looper.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, androidListener, Looper.getMainLooper());
            }

            client.addDisconnectAction(new Runnable() {
                @Override
                public void run() {
                    mainHandler.removeCallbacks(deliverLastKnown);
                    manager.removeUpdates(androidListener);
                }
            });

            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = locationManager(client.getContext());
            List<String> allProviders = manager.getAllProviders();

            boolean gpsExists = allProviders.contains(LocationManager.GPS_PROVIDER);
            boolean networkExists = allProviders.contains(LocationManager.NETWORK_PROVIDER);
            boolean gpsUsable = gpsExists && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkUsable = networkExists && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            boolean satisfied = true;
            boolean fixable = true;
            for (LocationRequest locationRequest : request.getLocationRequests()) {
                switch (locationRequest.getPriority()) {
                    case LocationRequest.PRIORITY_HIGH_ACCURACY:
                        // High accuracy needs GPS.
                        satisfied &= gpsUsable;
                        fixable &= gpsExists;
                        break;
                    case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                    case LocationRequest.PRIORITY_LOW_POWER:
                        satisfied &= gpsUsable || networkUsable;
                        fixable &= gpsExists || networkExists;
                        break;
                    default:
                        // No power: only fixes other apps ask for, nothing to switch on.
                        break;
                }
            }

            Status status;
            if (satisfied) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else if (fixable) {
                // The resolution opens the system location settings screen, whereas Google's
                // resolution shows its own dialog to turn location on.
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        "Location is switched off", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                        "This device has no location provider for the request");
            }
            return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates(gpsUsable, networkUsable)));
        }
    };

    private LocationServices() {
    }

    //MARK: LocationManager helpers
    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * No power takes only the fixes other apps ask for; every other priority takes GPS and
     * network fixes, whichever exist on the device.
     */
    private static List<String> providersFor(LocationManager manager, int priority) {
        List<String> allProviders = manager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            if (allProviders.contains(LocationManager.PASSIVE_PROVIDER)) {
                providers.add(LocationManager.PASSIVE_PROVIDER);
            }
        } else {
            if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
        }
        return providers;
    }

    private static Location newestLastKnownLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
