/*
 * Holds two EventStreams: publishState and sendAction queue items that MviFragment renders or
 * performs, each delivered once.
 */
package app.fragment.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

/**
 * A view model that publishes render states and one-shot actions to an [MviFragment].
 */
abstract class MviViewModel<S, A> : ViewModel() {

  val viewState = EventStream<S>()
  val viewAction = EventStream<A>()

  /**
   * True while the fragment is paused; the fragment clears it on resume.
   */
  var isPaused: Boolean = true

  fun publishState(state: S) = viewState.emit(state)

  fun sendAction(action: A) = viewAction.emit(action)
}

/**
 * Delivers every item once and in order: items emitted while no observer is active wait for one,
 * and a new observer is not handed an item that was already delivered. Must be used on the main
 * thread.
 */
class EventStream<T> : LiveData<T?>() {
  private val pending = ArrayDeque<T>()
  private var flushing = false

  fun emit(item: T) {
    pending.addLast(item)
    if (hasActiveObservers()) flush()
  }

  override fun onActive() = flush()

  private fun flush() {
    // A nested emit from an observer only queues its item, and the running loop drains it next, so
    // order is kept.
    if (flushing) return
    flushing = true
    while (pending.isNotEmpty()) value = pending.removeFirst()
    // Resetting to null means a newly attached observer is replayed null rather than an item it
    // has already been given.
    value = null
    flushing = false
  }
}
