package app.speedtest.map;

import java.util.List;

import app.speedtest.model.SpeedTestResult;

/**
 * @brief List of speed test result callback.
 */
public final class ResultListCallback implements SpeedTestRepository.ListResultCallback {

    public final SpeedTestMapFragment presenter;

    public ResultListCallback(SpeedTestMapFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResultsLoaded(List list) {
        if (list != null && !list.isEmpty()) {
            // The z-index counts down from size - 1 to 0, so earlier list items draw above later
            // ones. For example, three results get 2, 1 and 0.
            float zIndex = list.size();
            SpeedTestResult first = null;
            for (SpeedTestResult result : (List<SpeedTestResult>) list) {
                if (first == null) {
                    first = result;
                }
                zIndex -= 1.0F;
                result.name = result.name;
                presenter.addResultMarker(result, zIndex);
            }
            if (first != null) {
                // The camera moves to the first result in the list, 300 ms after all markers are
                // placed.
                presenter.handler.postDelayed(new MoveCameraTask(presenter, first), 300L);
            }
        }
    }

}
