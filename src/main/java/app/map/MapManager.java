/*
 * Keeps the map passed to setMap and every marker drawn for a result. showResult does nothing
 * until setMap has been called, and after that it appends each marker it adds to the public
 * markers list.
 */
package app.map;

import android.content.Context;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import app.speedtest.model.SpeedTestResult;

/**
 * Holds the map once it is ready and puts speed test results on it as markers.
 */
public class MapManager {

    public static final LatLng DEFAULT_LOCATION = new LatLng(51.5074, -0.1278);

    public GoogleMap googleMap;
    public List<Marker> markers = new ArrayList<>();

    public MapManager(Context context) {
    }

    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Adds a marker at the result's place, drawn above markers of a lower z-index. Results saved
     * without a location, and calls before the map is ready, add nothing.
     */
    public void showResult(SpeedTestResult result, float zIndex) {
        // Either coordinate being non-zero is enough: a result at latitude 0.0, longitude 12.5
        // still gets a marker, while one at exactly 0.0, 0.0 is skipped.
        if (googleMap != null && result != null && (result.latitude != 0.0 || result.longitude != 0.0)) {
            markers.add(googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(result.latitude, result.longitude))
                    .zIndex(zIndex)));
        }
    }
}
