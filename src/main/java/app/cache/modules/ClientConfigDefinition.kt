package app.cache.modules

import app.cache.model.Repository

object ClientConfigDefinition: Function2<p.a.c.n.a, p.a.c.k.a, Repository> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): Repository {
        // Returns a Repository built around the TileUrlBuilder taken from scope.
        return Repository(tileUrlBuilder = scope.a(TileUrlBuilder::class, null, null))
    }
}
