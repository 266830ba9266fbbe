package video.analytics;

import app.util.Utils;

public class PollTask implements Runnable {
    public final PlaybackTracker player;

    public PollTask(PlaybackTracker player) {
        this.player = player;
    }

    @Override
    public void run() {
        PlaybackMarker nl = new PlaybackMarker() { };
        // Each run installs a new marker on the tracker before its polling loop starts.
        player.marker = nl;
        // reports once a second for as long as polling stays on
        while (player.polling) {
            // Reports code 4 with no payload. The loop exits only once polling is cleared.
            player.report(4, null);
            Utils.sleep(1000);
        }
    }
}
