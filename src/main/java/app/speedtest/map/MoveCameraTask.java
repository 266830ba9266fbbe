/*
 * Moves the map camera instantly to zoom 12 over a result's coordinates, provided the result has a
 * location and the map is ready.
 */
package app.speedtest.map;

import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.model.LatLng;

import app.speedtest.model.SpeedTestResult;
import app.map.MapManager;

/**
 * @brief Map camera movement task
 */
public final class MoveCameraTask implements Runnable {

    public final SpeedTestMapFragment fragment;
    public final SpeedTestResult result;

    public MoveCameraTask(SpeedTestMapFragment fragment, SpeedTestResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result != null) {
            // In the check below, a result at exactly 0,0 is treated as having no location, and
            // nothing happens while googleMap is null.
            MapManager mapManager = fragment.mapManager;
            // results without a location are skipped
            if ((result.latitude != 0.0 || result.longitude != 0.0) && mapManager.googleMap != null) {
                // Adding 0.0012 degrees to latitude puts the camera centre slightly north of the
                // result, so 51.5000 becomes 51.5012.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(result.latitude + 0.0012, result.longitude), 12.0F);
                mapManager.googleMap.moveCamera(update);
            }
        }
    }

}
