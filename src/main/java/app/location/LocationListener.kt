/*
 * Declares the two callbacks that PermissionTracker invokes.
 */
package app.location

import android.location.Location

/**
 * Told by [PermissionTracker] of location fixes, and of a location permission granted since a
 * location was last asked for.
 */
interface LocationListener {
    /**
     * PermissionTracker only ever passes non-null fixes, though the type allows null.
     */
    fun moveCameraToLocation(location: Location?)

    fun onPermissionsGranted()
}
