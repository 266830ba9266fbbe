/*
 * Creates a Repository and hands it the TileUrlBuilder resolved from the same scope. The
 * definition parameters are never read.
 */
package app.cache.modules

import app.cache.model.Repository

object RepositoryDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, Repository> {
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): Repository {
        // TileUrlBuilder has no import, so it names a type reachable from this package.
        return Repository(tileUrlBuilder = scope.get(TileUrlBuilder::class, null, null))
    }
}
