/*
 * A CopyOnWriteArrayList lets other threads iterate events without ConcurrentModificationException
 * while record appends.
 */
package sdk.core.lib.base.events

import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the named events of a video playback in the order they happen, each with its time. */
class EventRecorder {
    val events = CopyOnWriteArrayList<Pair<String, Long>>()

    fun record(name: String, timeMs: Long) {
        events.add(name to timeMs)
    }
}
