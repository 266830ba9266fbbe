/*
 * Supplies the Config that holds the cell connection settings; the default repository returns the
 * same instance on every call.
 */
package app.sdk.core.data.repository

import sdk.core.data.collection.ConnectionConfig

interface ConfigRepository {
    fun getConfig(): Config
}

class Config(val cellConfig: ConnectionConfig = ConnectionConfig())

/** Serves one fixed configuration. */
class DefaultConfigRepository(private val config: Config = Config()) : ConfigRepository {
    override fun getConfig(): Config = config
}
