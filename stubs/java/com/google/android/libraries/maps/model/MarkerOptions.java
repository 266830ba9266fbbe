// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: a marker to add.
package com.google.android.libraries.maps.model;

public final class MarkerOptions {

    LatLng position;
    float zIndex;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
