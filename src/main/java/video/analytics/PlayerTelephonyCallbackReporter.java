/*
 * Logs telephony and service-state callbacks through the given EventTracker, stamped with the
 * player's clock, so they share one timeline with the playback events.
 */
package video.analytics;

import i.c.a.a.network.TelephonyCallbackReporter;
import sdk.core.data.collection.telemetry.EventTracker;

public class PlayerTelephonyCallbackReporter extends TelephonyCallbackReporter {
    /**
     * Its currentTimestamp() supplies every timestamp this reporter produces.
     */
    public final VideoPlayer player;

    public PlayerTelephonyCallbackReporter(VideoPlayer player, EventTracker eventTracker) {
        super(eventTracker);
        this.player = player;
    }

    /**
     * Replaces the base timestamp with the player's current timestamp.
     */
    @Override
    public long getTimestamp() {
        return player.currentTimestamp();
    }
}
