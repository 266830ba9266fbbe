package app.speedtest.map;

import app.speedtest.model.SpeedTestResult;

/**
 * @brief Result callback for a single speed test result
 */
public final class SingleResultCallback implements SpeedTestRepository.SingleResultCallback {

    public final SpeedTestMapFragment presenter;

    public SingleResultCallback(SpeedTestMapFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResultLoaded(SpeedTestResult result) {
        if (result != null) {
            presenter.addResultMarker(result, 0.0F);
            // A null result adds nothing. Otherwise the marker is placed at once, and the camera
            // moves 300 ms later through the fragment's handler.
            presenter.handler.postDelayed(new MoveCameraTask(presenter, result), 300L);
        }
    }

}
