package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the Maps SDK's MapView: a FrameLayout that owns one GoogleMap, draws it, and turns
 * touches into map gestures (a drag scrolls the camera when scroll gestures are on; a tap on a
 * pin is a marker click). The camera is kept across onSaveInstanceState / onCreate.
 */
public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    //MARK: Map
    /**
     * Hands the map on, on the main thread after the caller's current work.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    //MARK: Lifecycle (forwarded by the host)
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            map.setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    /**
     * Nothing runs in the background here (no tiles, no animation), so resuming and pausing
     * change nothing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Drops map-ready and camera-idle calls not yet made, so none reach a host that is gone.
     */
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        map.cancelPendingCallbacks();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /**
     * No tile cache to trim.
     */
    public void onLowMemory() {
    }

    //MARK: Drawing
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
    }

    //MARK: Gestures
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        boolean scrollEnabled = map.getUiSettings().isScrollGesturesEnabled();
        float density = getResources().getDisplayMetrics().density;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                // Without gestures or pins there is nothing to do with the touch.
                return scrollEnabled || map.hasMarkers();

            case MotionEvent.ACTION_MOVE:
                if (!dragging && scrollEnabled
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    map.scrollBy(event.getX() - lastX, event.getY() - lastY, density);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.scheduleIdle();
                } else {
                    Marker marker = map.markerAt(event.getX(), event.getY(), getWidth(), getHeight(), density);
                    if (marker != null) {
                        map.onMarkerTapped(marker);
                    }
                    performClick();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.scheduleIdle();
                }
                return true;

            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
