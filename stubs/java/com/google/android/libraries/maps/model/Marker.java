// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: a marker on the map
// (drawn by no one), kept so that its place can be read back.
package com.google.android.libraries.maps.model;

public final class Marker {

    private final LatLng position;
    private final float zIndex;

    public Marker(MarkerOptions options) {
        position = options.position;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }
}
