package app.remoteconfig.di

import app.remoteconfig.RemoteConfigSource
import app.remoteconfig.store.ConfigStore
import org.koin.core.module.Module

object ConfigModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Registers ConfigStore as a single definition
        module.single(definition = ConfigStoreDefinition)
        // Each definition gets its own options object; ConfigStoreDefinition builds the instance.
        // Registers RemoteConfigSource as a single definition
        // RemoteConfigDefinition takes ConfigStore from scope, which the registration above
        // supplies.
        module.single(definition = RemoteConfigDefinition)
    }
}
