/*
 * Declares map callbacks with empty defaults, so implementers override only the events they
 * handle.
 */
package app.fragment.base

/**
 * Map events that the host activity forwards to its registered map fragments; each fragment
 * handles the ones it needs.
 */
interface MapEventListener {
    fun clearMap() {}

    fun addTileOverlay() {}

    fun onStringEvent(event: String?) {}

    fun onVoidEvent() {}
}
