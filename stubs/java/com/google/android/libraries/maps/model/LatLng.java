// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: a point in degrees,
// latitude clamped to [-90, 90] and longitude wrapped to [-180, 180), as the SDK does.
package com.google.android.libraries.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = longitude >= -180.0 && longitude < 180.0
                ? longitude : ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
