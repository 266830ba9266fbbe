// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: where the camera is.
package com.google.android.libraries.maps.model;

/**
 * This stub has no bearing or tilt, unlike the SDK's CameraPosition.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
