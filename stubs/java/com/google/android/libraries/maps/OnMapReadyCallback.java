// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: the map-ready callback.
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
