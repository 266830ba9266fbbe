/*
 * Sets up the whole process when it is created. It records itself in the companion so static
 * callers can reach it, starts a fresh Koin container with the app, task, cache, config and report
 * modules, and registers the receiver for the package-replaced broadcast. getPerformanceRatings
 * resolves its object from that Koin container, so it works only after onCreate has started Koin.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Intent
import android.content.IntentFilter
import app.cache.modules.CacheModules
import app.di.module.AppModuleHolder
import app.ratings.PerformanceRatings
import app.remoteconfig.di.ConfigModule
import app.report.di.ReportModule
import app.search.upgrade.ReceiverRegistrar
import app.tasks.di.TaskModule
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent

/**
 * Starts Koin with the app's modules and registers the upgrade receiver.
 */
class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A process creates its Application once; a test runner may create one per test in one
        // process, so a Koin left by an earlier one is closed first.
        stopKoin()
        startKoin {
            androidContext(this@Application)
            modules(AppModuleHolder.getModule(), TaskModule.module, CacheModules.module, ConfigModule.module,
                ReportModule.module)
        }
        ReceiverRegistrar(this, AppUpgradedReceiver(), IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED)).run()
    }

    companion object {
        /**
         * Being lateinit, this makes getInstance throw if it is read before onCreate assigns it.
         */
        private lateinit var instance: Application

        @JvmStatic
        fun getInstance(): Application = instance

        @JvmStatic
        fun getPerformanceRatings(): PerformanceRatings = KoinJavaComponent.get(PerformanceRatings::class.java)
    }
}
