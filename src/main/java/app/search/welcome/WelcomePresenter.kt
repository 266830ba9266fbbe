/*
 * Logs the device identifier and the current coverage config when the welcome flow reports that
 * the configuration is ready.
 */
package app.search.welcome

import app.map.MapFilters
import app.remoteconfig.RemoteConfigSource
import app.search.device.DeviceIdProvider
import timber.log.Timber

class WelcomePresenter(
    val view: WelcomeView,
    val mapFilters: MapFilters,
    val deviceIdProvider: DeviceIdProvider,
    val configSource: RemoteConfigSource
) {
    /** Reads the config now in force, the defaults or the fetched values. */
    fun onConfigReady() {
        // Both values are read at call time, so the log shows whichever config is in force at that
        // moment.
        Timber.d("config ready for device %s: %s", deviceIdProvider.getDeviceId(), configSource.coverageConfig)
    }
}
