/*
 * Koin definition wiring a TileUrlBuilder to the ApiService resolved from the same scope;
 * resolution throws when no ApiService is registered.
 */
package app.cache.modules

import app.cache.model.ApiService

object TileUrlBuilderDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, TileUrlBuilder> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): TileUrlBuilder {
        // Returns a TileUrlBuilder over the ApiService taken from scope.
        return TileUrlBuilder(tileUrlFactory = scope.get(ApiService::class, null, null))
    }
}
