package video.analytics;

/**
 * Declares no members. PollTask stores a fresh instance of it as the tracker's marker.
 */
public interface PlaybackMarker {
}
