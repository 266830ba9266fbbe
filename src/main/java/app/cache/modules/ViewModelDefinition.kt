/*
 * Builds the CoverageViewModel when the container resolves it, taking permission, location,
 * cached-city, filter, mapper and remote-config collaborators from the resolving scope. Each of
 * these must be registered in a loaded module. If one is missing, its get call throws at the
 * moment the view model is created.
 */
package app.cache.modules

import app.cache.data.CityCacheEntry
import app.cache.data.CityFilterSpec
import app.coverage.viewmodel.CoverageViewModel
import app.location.PermissionTracker
import app.network.monitor.LocationSettingsLiveData
import app.search.mapper.NetworkTypeMapper
import app.permission.AppPermissionChecker
import app.remoteconfig.RemoteConfigSource
import org.koin.core.qualifier.named

object ViewModelDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, CoverageViewModel> {
    /**
     * Builds a CoverageViewModel from eight dependencies taken from scope; parameters are never
     * read.
     */
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): CoverageViewModel {
        // NetworkTypeMapper is requested twice and told apart only by the qualifier strings.
        // Swapping the two names would still compile but would quietly give each parameter the
        // other mapper.
        return CoverageViewModel(
            permissionChecker= scope.get(AppPermissionChecker::class, null, null),
            permissionTracker= scope.get(PermissionTracker::class, null, null),
            cityCacheEntry= scope.get(CityCacheEntry::class, null, null),
            selectedNetworkTypeMapper= scope.get(NetworkTypeMapper::class, named("selected-network-type-mapper"), null),
            cityFilterSpec= scope.get(CityFilterSpec::class, null, null),
            requestNetworkTypeMapper= scope.get(NetworkTypeMapper::class, named("network-type-request-mapper"), null),
            locationSettings= scope.get(LocationSettingsLiveData::class, null, null),
            remoteConfig= scope.get(RemoteConfigSource::class, null, null),
        )
    }
}
