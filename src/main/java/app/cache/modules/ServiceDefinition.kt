package app.cache.modules

import app.cache.model.Repository

object ServiceDefinition: Function2<p.a.c.n.a, p.a.c.k.a, UrlTileProvider> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): UrlTileProvider {
        // Last link of the chain: ApiService, TileUrlBuilder, Repository, then UrlTileProvider.
        return UrlTileProvider(repository = scope.a(Repository::class, null, null))
    }
}
