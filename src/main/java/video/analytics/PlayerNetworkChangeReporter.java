/*
 * Logs network changes through the given EventTracker, stamped with the player's clock rather than
 * the base clock, so they line up with the playback events in one timeline.
 */
package video.analytics;

import i.c.a.a.network.NetworkChangeReporter;
import sdk.core.data.collection.telemetry.EventTracker;

public class PlayerNetworkChangeReporter extends NetworkChangeReporter {
    /**
     * Its currentTimestamp() measures milliseconds since the player's start().
     */
    public final VideoPlayer player;

    public PlayerNetworkChangeReporter(VideoPlayer player, EventTracker eventTracker) {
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
