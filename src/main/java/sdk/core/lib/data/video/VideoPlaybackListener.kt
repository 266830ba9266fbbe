/*
 * onProgress receives the count from VideoPlaybackSource's one-second tick, and onFinished is
 * called by its finishPlayback.
 */
package sdk.core.lib.data.video

/** Hears how a video playback goes. Every method does nothing unless overridden. */
interface VideoPlaybackListener {
    fun onPlaybackStarted() {}
    fun onIdle() {}
    fun onBuffering() {}
    fun onReady() {}
    fun onProgress(seconds: Int) {}
    fun onInterrupted() {}
    fun onError(e: Exception) {}
    fun onFinished() {}
}
