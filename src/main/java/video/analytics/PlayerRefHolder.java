package video.analytics;

import app.media.player.core.listener.PlayerListener;

/**
 * Only keeps the player reference and overrides no listener methods here.
 */
public class PlayerRefHolder implements PlayerListener {
    public final VideoPlayer player;

    public PlayerRefHolder(VideoPlayer player) {
        this.player = player;
    }
}
