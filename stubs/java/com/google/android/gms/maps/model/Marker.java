package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Stand-in for the Maps SDK's Marker: a pin on the stand-in's map. Moving or removing it updates
 * the map it belongs to. Markers are compared by identity.
 */
public final class Marker {

    /**
     * For the stand-in's map: told when one of its markers changes or is removed.
     */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private static final float PIN_HEAD_RADIUS_DP = 10f;
    private static final float PIN_HEIGHT_DP = 34f;

    private final Host host;
    private final float hue;
    private LatLng position;
    private Object tag;

    /**
     * For the stand-in's map; the app gets markers from GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options, Host host) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.host = host;
        this.position = options.position;
        this.hue = options.icon != null ? options.icon.hue : BitmapDescriptorFactory.HUE_RED;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        host.onMarkerChanged(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        host.onMarkerRemoved(this);
    }

    //MARK: Drawing (for the stand-in's map)
    /**
     * Draws the pin with its tip at (x, y).
     */
    public void draw(Canvas canvas, float x, float y, float density) {
        float radius = PIN_HEAD_RADIUS_DP * density;
        float headY = y - (PIN_HEIGHT_DP * density - radius);

        Path pin = new Path();
        pin.moveTo(x, y);
        pin.lineTo(x - radius * 0.8f, headY + radius * 0.6f);
        pin.lineTo(x + radius * 0.8f, headY + radius * 0.6f);
        pin.close();
        pin.addCircle(x, headY, radius, Path.Direction.CW);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        canvas.drawPath(pin, fill);

        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.45f}));
        canvas.drawCircle(x, headY, radius * 0.35f, dot);
    }

    /**
     * Whether the point (px, py) falls on the pin whose tip is at (x, y).
     */
    public boolean isHit(float px, float py, float x, float y, float density) {
        float radius = PIN_HEAD_RADIUS_DP * density;
        return px >= x - radius && px <= x + radius && py <= y && py >= y - PIN_HEIGHT_DP * density;
    }
}
