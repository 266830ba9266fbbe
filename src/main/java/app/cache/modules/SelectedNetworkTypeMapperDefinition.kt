/*
 * Koin definition supplying SelectedNetworkTypeMapper without consulting scope or parameters;
 * whether one instance is shared depends on how the module registers this function.
 */
package app.cache.modules

import app.cache.model.SelectedNetworkTypeMapper

object SelectedNetworkTypeMapperDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, SelectedNetworkTypeMapper> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): SelectedNetworkTypeMapper {
        // SelectedNetworkTypeMapper has no dependencies; every call makes a new instance.
        return SelectedNetworkTypeMapper()
    }
}
