package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Maps SDK's MapsInitializer. The real one loads the map renderer from Google
 * Play services before BitmapDescriptorFactory and CameraUpdateFactory are used; the stand-in's
 * map is drawn by MapView itself, so there is nothing to load and it always succeeds.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return ConnectionResult.SUCCESS;
    }
}
