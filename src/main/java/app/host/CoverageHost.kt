/*
 * Implementers need only supply register: addMapEventListener forwards to it, and
 * onFragmentViewCreated does nothing by default.
 */
package app.host

import androidx.fragment.app.Fragment
import app.fragment.base.MapEventListener

/**
 * The activity that hosts the map tabs: map fragments register with it for map events, and shown
 * fragments report their views to it.
 */
interface CoverageHost {
    fun register(listener: MapEventListener)

    fun addMapEventListener(listener: MapEventListener) = register(listener)

    fun onFragmentViewCreated(fragment: Fragment) {}
}
