package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's OnMapReadyCallback: called on the main thread with the map.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
