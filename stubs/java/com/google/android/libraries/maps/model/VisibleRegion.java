// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: the shown region's
// top-left (farLeft) and bottom-right (nearRight) corners.
package com.google.android.libraries.maps.model;

/**
 * This stub holds only two corners; the SDK's VisibleRegion also gives nearLeft, farRight and
 * bounds.
 */
public final class VisibleRegion {

    public final LatLng farLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
