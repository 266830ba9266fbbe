/*
 * Puts the elapsed-realtime read behind an interface. The system implementation returns
 * SystemClock's milliseconds since boot, with deep sleep included.
 */
package app.repository

import android.os.SystemClock

/** The time source of the video source's events. */
interface DateTimeRepository {
    fun elapsedRealtime(): Long
}

/** Reads the device's monotonic clock, the same one ExoPlayer's event times use. */
class SystemDateTimeRepository : DateTimeRepository {
    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
