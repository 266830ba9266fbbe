package video.analytics;

import app.util.Utils;

public class PollTask implements Runnable {
    public final PlaybackTracker tracker;

    public PollTask(PlaybackTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        PlaybackMarker marker = new PlaybackMarker() { };
        // Each run installs a new marker on the tracker before its polling loop starts.
        tracker.marker = marker;
        // reports once a second for as long as polling stays on
        while (tracker.polling) {
            // Reports code 4 with no payload. The loop exits only once polling is cleared.
            tracker.report(4, null);
            Utils.sleep(1000);
        }
    }
}
