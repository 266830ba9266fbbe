/*
 * Looks up the device's most recent stored location from the platform location service, after
 * checking for either location permission.
 */
package app.sdk.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import app.sdk.context.ContextProvider

/** Where the device was last seen, for a test's result. */
class LocationManager(private val contextProvider: ContextProvider) {

    /** The newest last-known fix of any provider, or null without a location permission or fix. */
    @SuppressLint("MissingPermission")
    fun lastLocation(): Location? {
        val context = contextProvider.context
        // Either fine or coarse location permission is enough; this check is why the
        // MissingPermission lint is suppressed.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(android.location.LocationManager::class.java) ?: return null
        // Only enabled providers are asked. Providers with no stored fix are dropped and the fix
        // with the largest time wins, so when no provider has a fix the result is null.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }
}
