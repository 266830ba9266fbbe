/*
 * The base for players of type T: subclasses implement play and stop and use the shared helpers.
 * recordEvent stamps each name with dateTimeRepository's elapsed realtime in the EventRecorder.
 * progressRunnable, once posted on the handler, counts seconds and reposts itself every second
 * until resetProgressTimer or finishPlayback removes it.
 */
package sdk.core.lib.data.video

import android.os.Handler
import app.repository.DateTimeRepository
import sdk.core.lib.base.events.EventRecorder
import sdk.core.lib.data.network.IpHostDetector
import java.util.concurrent.Executor

/**
 * A player of one video resource. Subclasses drive the player; this keeps the events, the times
 * of the first frame, the host and IP of the video and the one-second progress tick.
 */
abstract class VideoPlaybackSource<T>(
    val dateTimeRepository: DateTimeRepository,
    val eventRecorder: EventRecorder,
    val handler: Handler,
    val ipHostDetector: IpHostDetector,
    val executor: Executor
) {
    var listener: VideoPlaybackListener? = null
    var videoResource: VideoResource? = null
    var resourceId = 0L
    var readyTime = 0L
    var firstFrameTime = 0L
    var progressSeconds = 0

    /**
     * host and ip are volatile because VideoUrlTask, which may run on another thread, writes them.
     */
    @Volatile
    var host: String? = null

    @Volatile
    var ip: String? = null

    val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            progressSeconds++
            listener?.onProgress(progressSeconds)
            handler.postDelayed(this, 1000)
        }
    }

    abstract fun stop(intentional: Boolean)

    abstract fun play()

    fun recordEvent(name: String) {
        eventRecorder.record(name, dateTimeRepository.elapsedRealtime())
    }

    fun resetProgressTimer() {
        handler.removeCallbacks(progressRunnable)
        progressSeconds = 0
    }

    fun finishPlayback() {
        handler.removeCallbacks(progressRunnable)
        listener?.onFinished()
    }
}
