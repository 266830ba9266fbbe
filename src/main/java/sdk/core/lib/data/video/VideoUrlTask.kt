/*
 * run blocks on IpHostDetector's DNS lookup, then stores both results, either of which may be
 * null, in the source's volatile fields.
 */
package sdk.core.lib.data.video

/** Resolves the video URL's host and IP off the player's thread and keeps them on the source. */
class VideoUrlTask(private val source: VideoPlaybackSource<*>, private val url: String) : Runnable {
    override fun run() {
        val (host, ip) = source.ipHostDetector.detect(url)
        source.host = host
        source.ip = ip
    }
}
