/*
 * Supplies the ConfigStore for the container by calling its no-argument constructor. It uses
 * neither the scope nor the definition parameters.
 */
package app.remoteconfig.di

import app.remoteconfig.store.ConfigStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ConfigStoreDefinition : Function2<Scope, DefinitionParameters, ConfigStore> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ConfigStore {
        return ConfigStore()
    }
}
