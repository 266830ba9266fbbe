/*
 * An immutable flag fixed at construction; VideoPlayer's default instance passes true, so fetching
 * stays on unless replaced.
 */
package video.analytics;

/**
 * Whether the player fetches the video information before playing.
 */
public class VideoInfoSettings {
    public final boolean enabled;

    public VideoInfoSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
