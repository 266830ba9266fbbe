package video.analytics;

import i.c.a.a.network.NetworkChangeReporter;
import sdk.core.data.collection.telemetry.Clock2;

public class PlayerProgressTracker extends NetworkChangeReporter {
    public final VideoPlayer player;

    public PlayerProgressTracker(VideoPlayer player, Clock2 clock) {
        super(clock);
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
