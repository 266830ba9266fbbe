/*
 * Builds the welcome screen and starts the remote config load. When the device SDK is enabled,
 * onCreate picks a splash theme by platform version. It then inflates the layout, hiding the
 * branding group when the SDK is disabled. Next it wires a presenter and controller from
 * Koin-provided dependencies and configures Firebase Remote Config with fetch limits and in-app
 * defaults. Finally it starts fetchAndActivate, sending both completion and failure to one
 * WelcomeConfigCallback that wraps the controller. onResume binds the progress bar and the Lets Go
 * button.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.sdk.core.common.DeviceSdk
import app.search.common.BaseActivity
import app.search.common.LetsGoClickListener
import app.search.device.DeviceIdProvider
import app.map.MapFilters
import app.remoteconfig.ConfigFailureListener
import app.remoteconfig.ConfigCompleteListener
import app.remoteconfig.RemoteConfigSource
import app.search.remoteconfig.model.MapConfig
import app.search.remoteconfig.model.RocketConfig
import app.search.scheduler.DefaultScheduler
import app.search.welcome.WelcomeConfigCallback
import app.search.welcome.WelcomeController
import app.search.welcome.WelcomePresenter
import app.search.welcome.WelcomeView
import app.splashtheme.DefaultSplashTheme
import app.splashtheme.SplashThemeBase
import app.splashtheme.ThemeAwareSplashTheme
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import meteor.test.and.grade.internet.connection.speed.R
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * The activity itself is the WelcomeView handed as `this` to both the presenter and the
 * controller.
 */
class WelcomeActivity : BaseActivity(), WelcomeView {
    private lateinit var presenter: WelcomePresenter
    private lateinit var controller: WelcomeController
    private lateinit var letsGoButton: Button
    private lateinit var loadingProgress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sdk: DeviceSdk = KoinJavaComponent.get(DeviceSdk::class.java)
        // The flag is read twice: here, before setContentView, so any theme the splash object sets
        // is in place when the layout is inflated; and again after inflation to hide branding.
        if (sdk.isEnabled()) {
            // Splash screen implementation chosen by platform version
            val splashTheme: SplashThemeBase = when {
                // `&&` binds tighter than `||`: API 31+ or an API 30 preview build gets the
                // theme-aware splash. For example, SDK_INT 30 with PREVIEW_SDK_INT 0 falls to the
                // next case, and SDK_INT 22 gets the base class.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.R && Build.VERSION.PREVIEW_SDK_INT > 0
                -> {
                    ThemeAwareSplashTheme(this)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> DefaultSplashTheme(this)
                else -> SplashThemeBase(this)
            }
            splashTheme.applySplashScreenTheme()
        }
        setContentView(R.layout.activity_welcome)
        if (!sdk.isEnabled()) {
            findViewById<View>(R.id.brandingGroup).visibility = View.GONE
        }

        val mapFilters: MapFilters = KoinJavaComponent.get(MapFilters::class.java)
        val deviceIdProvider: DeviceIdProvider =
            KoinJavaComponent.get(DeviceIdProvider::class.java)
        val configSource: RemoteConfigSource =
            KoinJavaComponent.get(RemoteConfigSource::class.java)
        // The presenter receives the same configSource whose remoteConfig is set up below.
        presenter = WelcomePresenter(this, mapFilters, deviceIdProvider, configSource)
        controller = WelcomeController(this, presenter, DefaultScheduler)

        // One callback instance is shared by the completion and failure listeners.
        val welcomeConfigCallback = WelcomeConfigCallback(controller)

        // Remote config: settings, in-app defaults, then fetch and activate
        val remoteConfig = configSource.remoteConfig
        // Firebase serves cached values for fetches within 3600 s of the last one, so the network
        // is hit at most hourly. A fetch is abandoned after 10 s.
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600L)
            .setFetchTimeoutInSeconds(10L)
            .build()
        // The returned Task is not awaited; setting defaults and fetching are issued straight
        // after.
        remoteConfig.setConfigSettingsAsync(settings)

        // The defaults below carry the values of these two configs
        val coverageConfig = MapConfig(12, 4, 15, false, 11, 13)
        val rocketConfig = RocketConfig(false, 300000L, 150000L, 30L)

        val defaults = LinkedHashMap<String, Any>()
        defaults["coverage_tab_coverage_default_zoom"] = 12
        defaults["coverage_tab_coverage_min_zoom"] = 4
        defaults["coverage_tab_coverage_max_zoom"] = 15
        defaults["coverage_tab_network_rank_min_zoom"] = 11
        defaults["coverage_tab_network_rank_max_zoom"] = 13
        defaults["coverage_tab_5g_enabled"] = false
        // If building the JSON throws JSONException, the default for this key falls back to an
        // empty object.
        val rocketSpeedConfig = try {
            JSONObject().apply {
                put("enabled", false)
                put("maximum_latency_ms", 30L)
                put("minimum_download_kb", 300000L)
                put("minimum_upload_kb", 150000L)
            }
        } catch (e: JSONException) {
            JSONObject()
        }
        defaults["rocket_speed_config"] = rocketSpeedConfig
        remoteConfig.setDefaultsAsync(defaults)

        // A Task's complete listener runs on both success and failure, and the failure listener
        // only on failure. On a failed fetch the callback is therefore reached through both
        // listeners.
        val fetchTask = remoteConfig.fetchAndActivate()
        fetchTask.addOnCompleteListener(ConfigCompleteListener(welcomeConfigCallback))
        fetchTask.addOnFailureListener(ConfigFailureListener(welcomeConfigCallback))
    }

    override fun onResume() {
        super.onResume()

        // The views are looked up on every resume. The lateinit fields throw if read before the
        // first onResume.
        loadingProgress = findViewById(R.id.loadingConfigProgress)

        letsGoButton = findViewById(R.id.btLetsGo)
        // Each resume installs a fresh listener, replacing the previous one.
        letsGoButton.setOnClickListener(LetsGoClickListener(this))
    }
}
