/*
 * Publishes whether any location provider is on, as a LocationSettingsState. While observers are
 * active, it emits once on activation and again on each providers-changed broadcast. It stops
 * listening when the last observer goes away.
 */
package app.network.monitor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData
import app.location.LocationSettingsState

class LocationSettingsLiveData : LiveData<LocationSettingsState>  {
    private val locationReceiver: BroadcastReceiver
    private val context: Context
    private val locationManager: LocationManager?

    constructor(context: Context) {
        this.context = context
        // If the safe cast fails, locationManager stays null and every emission reports location
        // as disabled.
        locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        locationReceiver = object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?
            ) {
                // Broadcasts that arrive without a context are ignored, so no value is emitted for
                // them.
                if (context != null) {
                    emitLocationSettings()
                }
            }
        }
    }

    @SuppressLint("NewApi")
    override fun onActive() {
        // Initial notifications.
        emitLocationSettings()

        // This registration is paired with the unregister in onInactive, because LiveData calls
        // onActive and onInactive alternately.
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(locationReceiver, filter)
    }

    @SuppressLint("NewApi")
    override fun onInactive() {
        context.unregisterReceiver(locationReceiver)
    }

    fun emitLocationSettings() {
        val gpsProvider = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
        val networkProvider = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
        val fusedProvider = locationManager?.isProviderEnabled(LocationManager.FUSED_PROVIDER) ?: false
        // If GPS is off and network is on, the result is true. It is false only when all three
        // providers are off or there is no LocationManager.
        val isEnabled: Boolean = gpsProvider || networkProvider || fusedProvider
        value = LocationSettingsState(isEnabled)
    }

}
