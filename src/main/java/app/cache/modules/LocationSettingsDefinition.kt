/*
 * Koin definition that creates LocationSettingsLiveData from the Android context registered with
 * Koin. CoverageViewModel observes it to republish the location card when GPS settings change.
 */
package app.cache.modules

import app.network.monitor.LocationSettingsLiveData
import org.koin.android.ext.koin.androidContext

object LocationSettingsDefinition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, LocationSettingsLiveData> {
    /**
     * Produces LocationSettingsLiveData; parameters are unused, and only scope supplies its
     * context.
     */
    override fun invoke(scope: org.koin.core.scope.Scope, parameters: org.koin.core.parameter.DefinitionParameters): LocationSettingsLiveData = LocationSettingsLiveData(context = scope.androidContext())
}
