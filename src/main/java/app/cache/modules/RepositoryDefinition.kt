package app.cache.modules

import app.cache.model.ApiService

object RepositoryDefinition: Function2<p.a.c.n.a, p.a.c.k.a, TileUrlBuilder> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): TileUrlBuilder {
        // Returns a TileUrlBuilder over the ApiService taken from scope.
        return TileUrlBuilder(apiService = scope.a(ApiService::class, null, null))
    }
}
