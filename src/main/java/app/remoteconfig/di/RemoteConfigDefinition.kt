/*
 * Builds the RemoteConfigSource by pairing Firebase's shared FirebaseRemoteConfig instance with
 * the ConfigStore resolved from scope. That store must be registered in a loaded module.
 */
package app.remoteconfig.di

import app.remoteconfig.RemoteConfigSource
import app.remoteconfig.store.ConfigStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigDefinition : Function2<Scope, DefinitionParameters, RemoteConfigSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RemoteConfigSource {
        // getInstance() uses the default FirebaseApp, which must already be initialized when this
        // definition runs.
        return RemoteConfigSource(remoteConfig = FirebaseRemoteConfig.getInstance(), store = scope.get(ConfigStore::class, null, null))
    }
}
