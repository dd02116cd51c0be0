package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (the real one is a renderer fed by Google's map servers).
 * It keeps the camera and the markers, draws them into its MapView over a plain ground with the
 * 256dp tile grid (Web Mercator, as the real map), and calls its listeners on the main thread:
 * camera move when the camera changes, camera idle once after a move or a drag ends (moves made
 * before the idle runs share one idle), and marker click when a pin is tapped; a click the
 * listener does not consume centres the camera on the marker.
 */
public final class GoogleMap implements Marker.Host {

    //MARK: Listeners
    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final float TILE_SIZE_DP = 256f;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final int DEFAULT_GROUND_COLOR = Color.rgb(234, 230, 223);

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private int groundColor = DEFAULT_GROUND_COLOR;

    private boolean idlePending;
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Returns false, keeping the current style, when the style cannot be parsed. Null restores the
     * default style.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            groundColor = DEFAULT_GROUND_COLOR;
            view.invalidate();
            return true;
        }
        try {
            Integer color = style.groundColor();
            groundColor = color != null ? color : DEFAULT_GROUND_COLOR;
            view.invalidate();
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Moves at once (no animation); listeners hear of it as of a finished gesture.
     */
    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(camera));
        scheduleIdle();
    }

    //MARK: Marker.Host
    @Override
    public void onMarkerChanged(Marker marker) {
        view.invalidate();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    //MARK: Camera (also for MapView)
    void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom);
        view.invalidate();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    void scheduleIdle() {
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(idle);
        }
    }

    void cancelPendingCallbacks() {
        idlePending = false;
        mainHandler.removeCallbacks(idle);
    }

    /**
     * Drags the map content by (dx, dy) screen pixels: the centre moves the other way.
     */
    void scrollBy(float dx, float dy, float density) {
        double worldSize = worldSize(density);
        double x = worldX(camera.target, worldSize) - dx;
        double y = worldY(camera.target, worldSize) - dy;
        setCamera(new CameraPosition(fromWorld(x, y, worldSize), camera.zoom));
    }

    boolean hasMarkers() {
        return !markers.isEmpty();
    }

    /**
     * The topmost (last added) marker under the point, or null.
     */
    Marker markerAt(float px, float py, int width, int height, float density) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF point = toScreen(marker.getPosition(), width, height, density);
            if (marker.isHit(px, py, point.x, point.y, density)) {
                return marker;
            }
        }
        return null;
    }

    void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    //MARK: Drawing
    void draw(Canvas canvas, int width, int height, float density) {
        canvas.drawColor(groundColor);

        double worldSize = worldSize(density);
        double left = worldX(camera.target, worldSize) - width / 2.0;
        double top = worldY(camera.target, worldSize) - height / 2.0;
        float tile = TILE_SIZE_DP * density;

        Paint grid = new Paint();
        grid.setColor(darker(groundColor));
        grid.setStrokeWidth(Math.max(1f, density));
        for (float x = (float) (-mod(left, tile)); x <= width; x += tile) {
            canvas.drawLine(x, 0, x, height, grid);
        }
        for (float y = (float) (-mod(top, tile)); y <= height; y += tile) {
            canvas.drawLine(0, y, width, y, grid);
        }

        for (Marker marker : markers) {
            PointF point = toScreen(marker.getPosition(), width, height, density);
            marker.draw(canvas, point.x, point.y, density);
        }
    }

    //MARK: Web Mercator projection
    private PointF toScreen(LatLng latLng, int width, int height, float density) {
        double worldSize = worldSize(density);
        double dx = worldX(latLng, worldSize) - worldX(camera.target, worldSize);
        // The shorter way round the world.
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = worldY(latLng, worldSize) - worldY(camera.target, worldSize);
        return new PointF((float) (width / 2.0 + dx), (float) (height / 2.0 + dy));
    }

    private double worldSize(float density) {
        return TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
    }

    private static double worldX(LatLng latLng, double worldSize) {
        return (latLng.longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(LatLng latLng, double worldSize) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.latitude));
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private static LatLng fromWorld(double x, double y, double worldSize) {
        double longitude = mod(x, worldSize) / worldSize * 360.0 - 180.0;
        double clampedY = Math.max(0, Math.min(worldSize, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private static double mod(double value, double modulus) {
        return ((value % modulus) + modulus) % modulus;
    }

    private static int darker(int color) {
        return Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10);
    }
}
