/*
 * When a single stored result loads, puts its marker on the map at z-index 0, then moves the
 * camera to it 300 ms later through MoveCameraTask. A null result changes nothing.
 */
package app.speedtest.map;

import app.speedtest.model.SpeedTestResult;

/**
 * @brief Callback task for moving the camera to a location
 */
public final class CameraMoveCallback implements SpeedTestRepository.SingleResultCallback {

    public final SpeedTestMapFragment fragment;

    public CameraMoveCallback(SpeedTestMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResultLoaded(SpeedTestResult result) {
        if (result != null) {
            fragment.addResultMarker(result, 0.0F);
            fragment.handler.postDelayed(new MoveCameraTask(fragment, result), 300L);
        }
    }

}
