/*
 * Puts a marker on the map for each loaded result, then moves the camera to the first result 300
 * ms later. A null or empty list does nothing.
 */
package app.speedtest.map;

import java.util.List;

import app.speedtest.model.SpeedTestResult;

/**
 * @brief List of speed test result callback.
 */
public final class ResultListCallback implements SpeedTestRepository.ListResultCallback {

    public final SpeedTestMapFragment fragment;

    public ResultListCallback(SpeedTestMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResultsLoaded(List<? extends SpeedTestResult> list) {
        if (list != null && !list.isEmpty()) {
            // The z-index counts down from the list size, so three results get 2, 1 and 0. Earlier
            // entries are therefore drawn above later ones.
            float zIndex = list.size();
            SpeedTestResult first = null;
            for (SpeedTestResult result : list) {
                if (first == null) {
                    first = result;
                }
                zIndex -= 1.0F;
                fragment.addResultMarker(result, zIndex);
            }
            if (first != null) {
                fragment.handler.postDelayed(new MoveCameraTask(fragment, first), 300L);
            }
        }
    }

}
