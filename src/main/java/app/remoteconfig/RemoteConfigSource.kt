package app.remoteconfig

import app.remoteconfig.store.ConfigStore
import app.search.remoteconfig.model.MapConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Reads the app's configs from remote config: its defaults until a fetch has been activated.
 */
class RemoteConfigSource(val remoteConfig: FirebaseRemoteConfig, val store: ConfigStore) {

    /** The coverage map's zooms and 5G switch, read anew on each access. */
    val coverageConfig: MapConfig
        get() = MapConfig(
            remoteConfig.getLong("coverage_tab_coverage_default_zoom").toInt(),
            remoteConfig.getLong("coverage_tab_coverage_min_zoom").toInt(),
            remoteConfig.getLong("coverage_tab_coverage_max_zoom").toInt(),
            remoteConfig.getBoolean("coverage_tab_5g_enabled"),
            remoteConfig.getLong("coverage_tab_network_rank_min_zoom").toInt(),
            remoteConfig.getLong("coverage_tab_network_rank_max_zoom").toInt()
        )
}
