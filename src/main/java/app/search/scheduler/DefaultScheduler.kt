/*
 * Posts runnables to one shared Handler on the main thread.
 */
package app.search.scheduler

import android.os.Handler
import android.os.Looper

/**
 * Runs the welcome flow's steps on the main thread.
 */
object DefaultScheduler {
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(task: Runnable) {
        // The task is queued even when this is called on the main thread, so it runs after the
        // current message.
        handler.post(task)
    }
}
