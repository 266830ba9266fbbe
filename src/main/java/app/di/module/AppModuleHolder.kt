/*
 * Builds a single Koin module that registers the app's shared services: SDK and map objects,
 * permission checkers, identity, JSON, HTTP, location settings and the speed test database and
 * repository. Most entries are singles, created on first request and reused afterwards. Some types
 * are also bound under an interface so that every consumer receives the same instance. Callers get
 * the module through getModule.
 */
package app.di.module

import app.identity.Identity
import app.map.MapFilters
import app.sdk.core.common.DeviceSdk
import app.permission.PermissionChecker
import app.ratings.PerformanceRatings
import app.speedtest.data.SpeedTestDao
import app.speedtest.map.SpeedTestRepository
import app.location.PermissionTracker
import app.permission.AppPermissionChecker
import app.search.device.DeviceIdProvider
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModuleHolder {

    private val module: Module = module {
        single { DeviceSdk() }
        single { MapFilters() }
        single { PermissionChecker(androidContext(), get()) }
        // Both interface bindings resolve the PermissionChecker single, so injecting either
        // interface returns the same shared instance.
        single<AppPermissionChecker> { get<PermissionChecker>() }
        single<app.sdk.core.data.permission.PermissionChecker> { get<PermissionChecker>() }
        // Registered as a factory, so each injection creates a new PermissionTracker instead of
        // sharing one.
        factory { PermissionTracker() }

        single { PerformanceRatings() }

        single { Identity() }
        // Resolves the Identity single, so DeviceIdProvider and Identity are one object.
        single<DeviceIdProvider> { get<Identity>() }
        single { Gson() }
        single { OkHttpClient() }
        single { LocationServices.getSettingsClient(androidContext()) }

        single { SpeedTestDatabase.getInstance(androidContext()).speedTestDao() }
        single { SpeedTestRepository(get()) }
    }

    /**
     * The module is built once, when the object is initialised, so each call returns the same
     * Module.
     */
    fun getModule(): Module {
        return module
    }
}
