package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings. The stand-in's map knows one gesture, dragging to
 * scroll, and draws no toolbar.
 */
public final class UiSettings {

    private boolean scrollGesturesEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
