/*
 * Resolves its context and permission checker from Koin when it is constructed, so Koin must be
 * started first. requestLocation checks the permission, reports a newly granted one, sends the
 * newest cached fix, then registers for updates on every enabled provider. The first fresh fix
 * cancels all of those registrations. release unregisters and drops the listener.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import app.permission.AppPermissionChecker
import org.koin.java.KoinJavaComponent

/**
 * Gets location fixes for its [LocationListener] while the location permission is held, and tells
 * it when the permission has been granted since a location was last asked for without it.
 */
class PermissionTracker : android.location.LocationListener {
    private val context: Context = KoinJavaComponent.get(Context::class.java)
    private val permissionChecker: AppPermissionChecker = KoinJavaComponent.get(AppPermissionChecker::class.java)
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var listener: LocationListener? = null
    /**
     * Set when a request found no permission, so the next permitted request calls
     * onPermissionsGranted once.
     */
    private var waitingForPermission = false

    fun setListener(listener: LocationListener) {
        this.listener = listener
    }

    /**
     * Hands the listener the latest known fix at once, then the next fresh fix from any enabled
     * provider.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        // With no listener nothing happens, and a missing permission is not noted either.
        val listener = listener ?: return
        if (!permissionChecker.hasLocationPermission()) {
            waitingForPermission = true
            return
        }
        if (waitingForPermission) {
            waitingForPermission = false
            listener.onPermissionsGranted()
        }
        val manager = locationManager ?: return
        val providers = manager.getProviders(true)
        val lastKnown = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (lastKnown != null) {
            listener.moveCameraToLocation(lastKnown)
        }
        // Clears earlier registrations so that repeated requests do not stack listeners.
        manager.removeUpdates(this)
        for (provider in providers) {
            // Zero time and zero distance ask for every fix, and callbacks arrive on the main
            // looper.
            manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper())
        }
    }

    override fun onLocationChanged(location: Location) {
        // Removing all updates on the first fix means each request yields at most one fresh fix,
        // from whichever provider answers first.
        locationManager?.removeUpdates(this)
        listener?.moveCameraToLocation(location)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    fun release() {
        locationManager?.removeUpdates(this)
        listener = null
    }
}
