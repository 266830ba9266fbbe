package app.cache.modules

import app.cache.data.CityCacheEntry
import app.cache.data.CityFilterSpec
import app.cache.spec.CityCoverageSpec
import app.location.PermissionTracker
import app.network.monitor.LocationSettingsLiveData
import app.network.mapper.NetworkTypeMapper
import app.permission.PermissionChecker2
import app.remoteconfig.RemoteConfigSource
import com.google.android.material.R

object ViewModelDefinition: Function2<p.a.c.n.a, p.a.c.k.a, CityCoverageSpec> {
    /**
     * Builds a CityCoverageSpec from eight dependencies taken from scope; parameters are never
     * read.
     */
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): CityCoverageSpec {
        return CityCoverageSpec(
            permissionChecker= scope.a(PermissionChecker2::class, null, null),
            permissionTracker= scope.a(PermissionTracker::class, null, null),
            cityCacheEntry= scope.a(CityCacheEntry::class, null, null),
            selectedNetworkTypeMapper= scope.a(NetworkTypeMapper::class, R.style.O("selected-network-type-mapper"), null),
            cityFilterSpec= scope.a(CityFilterSpec::class, null, null),
            requestNetworkTypeMapper= scope.a(NetworkTypeMapper::class, R.style.O("network-type-request-mapper"), null),
            appInfoSource= scope.a(LocationSettingsLiveData::class, null, null),
            repository= scope.a(RemoteConfigSource::class, null, null),
        )
    }
}
