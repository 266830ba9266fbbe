// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves. A renderer is not
// rebuilt: this map draws nothing. It keeps what the app sets (camera, zoom limits, style, UI switches, markers,
// tile overlays) so that it can be read back, reports the camera idle after each move, and gives the region a
// Web Mercator camera of the map view's size would show.
package com.google.android.libraries.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.TileOverlay;
import com.google.android.libraries.maps.model.TileOverlayOptions;
import com.google.android.libraries.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2.0f);
    private float minZoom = 2.0f;
    private float maxZoom = 21.0f;
    private boolean myLocationEnabled;
    private MapStyleOptions mapStyle;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // This stub counts any non-null style as applied because it never parses the JSON; the SDK
        // returns false for a style it cannot parse.
        return style != null;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, Math.max(minZoom, Math.min(maxZoom, update.zoom)));
        handler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * This stub ignores durationMs and moves the camera at once. It never calls onCancel, while in
     * the SDK a later camera move cancels a running animation.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(callback::onFinish);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes the markers and tile overlays, as the SDK does. */
    public void clear() {
        markers.clear();
        tileOverlays.clear();
    }

    public Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        double width = view.getWidth() > 0 ? view.getWidth() / density : 256.0;
        double height = view.getHeight() > 0 ? view.getHeight() / density : 256.0;
        double world = 256.0 * Math.pow(2.0, cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        double x = (target.longitude + 180.0) / 360.0 * world;
        double sin = Math.sin(Math.toRadians(target.latitude));
        double y = (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * world;
        return new Projection(new VisibleRegion(
                toLatLng(x - width / 2.0, y - height / 2.0, world),
                toLatLng(x + width / 2.0, y + height / 2.0, world)));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double n = Math.PI - 2.0 * Math.PI * y / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / world * 360.0 - 180.0);
    }
}
