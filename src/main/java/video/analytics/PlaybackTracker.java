/*
 * report puts a code and payload in a Message from the handler and sends it there, so it is
 * handled on that handler's thread; polling is volatile for cross-thread reads.
 */
package video.analytics;

import android.os.Handler;

/**
 * Carries the poll task's reports to the player's thread as handler messages.
 */
public class PlaybackTracker {
    public PlaybackMarker marker;
    public volatile boolean polling;
    public final Handler handler;

    public PlaybackTracker(Handler handler) {
        this.handler = handler;
    }

    public void report(int code, Object payload) {
        handler.obtainMessage(code, payload).sendToTarget();
    }
}
