/*
 * Registers the cache feature's Koin singletons and view model when applied to a Module, and
 * CacheModules supplies an instance as the module declaration. Each single is created once per
 * Koin container on first request, and get() resolves constructor arguments by type from the same
 * graph, so UrlTileProvider receives the Repository singleton. The two NetworkTypeMapper bindings
 * share one type and are told apart only by their qualifier names.
 */
package app.cache.modules

import android.os.Build
import android.provider.Settings
import app.cache.model.ApiService
import app.cache.model.DeviceInfo
import app.cache.model.NetworkTypeLabelMapper
import app.cache.model.Repository
import app.cache.model.SelectedNetworkTypeMapper
import app.cache.data.CityCacheEntry
import app.cache.data.CityFilterSpec
import app.network.monitor.LocationSettingsLiveData
import app.search.mapper.NetworkTypeMapper
import meteor.test.and.grade.internet.connection.speed.R
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

class CacheModuleDefinition: (Module) -> Unit {

  override fun invoke(module: Module) {
    module.apply {

      single {
        CityCacheEntry(get())
      }

      single {
        // Device values are read once, when DeviceInfo is first requested.
        val context = androidContext()
        DeviceInfo(
          versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString(),
          deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
          deviceType = Build.MODEL,
          apiLevel = Build.VERSION.SDK_INT
        )
      }

      single {
        // The server URL comes from string resources, so it is set per build rather than in code.
        ApiService(get(), androidContext().getString(R.string.coverage_server_url))
      }

      single {
        TileUrlBuilder(get())
      }

      single {
        Repository(get())
      }

      single {
        UrlTileProvider(get())
      }

      // Callers must ask with the matching named qualifier, because an unqualified
      // NetworkTypeMapper request cannot choose between these two.
      single<NetworkTypeMapper>(named("selected-network-type-mapper")) {
        NetworkTypeLabelMapper()
      }

      single<NetworkTypeMapper>(named("network-type-request-mapper")) {
        SelectedNetworkTypeMapper()
      }

      single {
        CityFilterSpec(get())
      }

      single {
        LocationSettingsLiveData(context = androidContext())
      }

      viewModel {
        // Passes the Koin scope and the parameters given at injection.
        ViewModelDefinition(this, it)
      }

    }
  }

}
