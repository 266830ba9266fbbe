package app.cache.modules

import app.network.monitor.LocationSettingsLiveData
import com.google.android.material.R

object AppInfoDefinition: Function2<p.a.c.n.a, p.a.c.k.a, LocationSettingsLiveData> {
    /**
     * Produces LocationSettingsLiveData; parameters are unused, and only scope supplies its
     * context.
     */
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): LocationSettingsLiveData = LocationSettingsLiveData(context = R.style.b(scope))
}
