/*
 * Koin definition that builds UrlTileProvider over the Repository resolved from the scope;
 * Repository must be registered, and parameters are ignored.
 */
package app.cache.modules

import app.cache.model.Repository

object UrlTileProviderDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, UrlTileProvider> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): UrlTileProvider {
        // Last link of the chain: ApiService, TileUrlBuilder, Repository, then UrlTileProvider.
        return UrlTileProvider(tileFactory = scope.get(Repository::class, null, null))
    }
}
