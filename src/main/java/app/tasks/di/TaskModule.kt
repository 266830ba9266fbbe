/*
 * Declares the Koin bindings that wire up the speed test engine. The server selection, server
 * info, task checker and result mappers are singletons, so every engine built here shares one
 * ActiveTaskChecker. The context provider, location manager and engine are factories, so each
 * request builds a new one.
 */
package app.tasks.di

import app.result.mapping.ResultMappers
import app.sdk.context.AndroidContextProvider
import app.sdk.context.ContextProvider
import app.sdk.location.LocationManager
import app.speedtest.engine.SpeedTestCallback
import app.speedtest.engine.SpeedTestEngine
import app.speedtest.engine.model.ServerInfo
import app.speedtest.engine.model.ServerSelection
import app.tasks.check.ActiveTaskChecker
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object TaskModule {
    val module: Module = module {
        single { ServerSelection() }
        single { ServerInfo() }
        single { ActiveTaskChecker() }
        single { ResultMappers() }

        // androidContext() only resolves when Koin was started with an Android context.
        factory<ContextProvider> { AndroidContextProvider(androidContext()) }
        factory { LocationManager(contextProvider = get()) }
        // The engine is bound under the SpeedTestCallback type, so it is resolved by asking for
        // that interface.
        factory<SpeedTestCallback> {
            SpeedTestEngine(
                locationManager = get<LocationManager>(),
                resultMappers = get(),
                serverSelection = get(),
                serverInfo = get(),
                taskChecker = get()
            )
        }
    }
}
