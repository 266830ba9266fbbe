package app.remoteconfig.di

import app.remoteconfig.RemoteConfigSource
import app.remoteconfig.store.ConfigStore
import com.google.android.material.R

object ConfigModuleDefinition : Function1<p.a.c.j.a, Unit> {
    override fun invoke(module: p.a.c.j.a) {
        // Registers ConfigStore as a single definition
        val storeOptions = module.a(false, false)
        // Each definition gets its own options object; ConfigStoreDefinition builds the instance.
        val storeDefinition = p.a.c.f.a(module.c, ConfigStore::class, null, ConfigStoreDefinition, p.a.c.f.b.Single, emptyList(), storeOptions)
        R.style.a(module.f, storeDefinition)
        // Registers RemoteConfigSource as a single definition
        val sourceOptions = module.a(false, false)
        // RemoteConfigDefinition takes ConfigStore from scope, which the registration above
        // supplies.
        val sourceDefinition = p.a.c.f.a(module.c, RemoteConfigSource::class, null, RemoteConfigDefinition, p.a.c.f.b.Single, emptyList(), sourceOptions)
        R.style.a(module.f, sourceDefinition)
    }
}
