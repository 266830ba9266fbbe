/*
 * Koin definition supplying NetworkTypeLabelMapper without consulting scope or parameters; whether
 * one instance is shared depends on how the module registers this function.
 */
package app.cache.modules

import app.cache.model.NetworkTypeLabelMapper

object NetworkTypeLabelMapperDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, NetworkTypeLabelMapper> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): NetworkTypeLabelMapper {
        // NetworkTypeLabelMapper has no dependencies; every call makes a new instance.
        return NetworkTypeLabelMapper()
    }
}
