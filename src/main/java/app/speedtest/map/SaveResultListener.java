/*
 * Stores the saved row's id on the fragment; until this is called, the details button sends -1 as
 * SPEEDTEST_ID.
 */
package app.speedtest.map;

import app.speedtest.model.SpeedTestResult;

/**
 * Told by SaveResultTask once a finished test is saved, so that the screen's details button opens
 * the saved row.
 */
public class SaveResultListener {

    private final SpeedTestFragment fragment;

    public SaveResultListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    public void onResultSaved(SpeedTestResult result) {
        fragment.savedResultId = result.id;
    }
}
