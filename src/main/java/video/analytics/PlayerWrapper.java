package video.analytics;

/**
 * Only keeps the player reference and declares no callback methods itself.
 */
public class PlayerWrapper implements VideoPlayer.PlayerCallback {
    public final VideoPlayer player;

    public PlayerWrapper(VideoPlayer player) {
        this.player = player;
    }
}
