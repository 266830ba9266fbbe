/*
 * A plain holder with no logic: any field never assigned keeps null or zero.
 */
package video.analytics;

/**
 * What the player found out about the video before playing it.
 */
public class VideoInfo {
    public String host;
    public String contentType;
    public long contentLength;
    public String hostAddress;
    public long duration;
    public long bitrate;
    public String serverName;
}
