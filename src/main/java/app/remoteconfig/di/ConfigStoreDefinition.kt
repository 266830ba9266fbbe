package app.remoteconfig.di

import app.remoteconfig.store.ConfigStore

/**
 * Builds a new ConfigStore on every call; both arguments are ignored.
 */
object ConfigStoreDefinition : Function2<p.a.c.n.a, p.a.c.k.a, ConfigStore> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): ConfigStore {
        return ConfigStore()
    }
}
