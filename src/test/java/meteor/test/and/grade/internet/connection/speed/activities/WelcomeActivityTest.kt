/*
 * Checks the welcome screen's remote config fetch and its hand-off to the main screen. The source
 * is a file URI passed through the remoteconfig.source system property, and the fetched values are
 * read back from the RemoteConfigSource that Koin serves. startWelcome launches the screen, checks
 * that the splash theme was replaced, then polls until the fetch has ended, so every assertion
 * after it sees a finished fetch.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import app.coverage.ui.CoverageFragment
import app.remoteconfig.RemoteConfigSource
import app.speedtest.map.HistoryFragment
import app.speedtest.map.SpeedTestFragment
import app.speedtest.map.SpeedTestMapFragment
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @After
    fun clearSource() {
        // System properties outlive a test, so this keeps later tests from reading this test's
        // file.
        System.clearProperty("remoteconfig.source")
    }

    /**
     * Launch without a config source: the fetch fails, the defaults stay and "Let's go" still
     * appears. Launch again with one: the fetched keys are activated over the defaults, and
     * "Let's go" opens the main screen, whose four tabs each show their part.
     */
    @Test
    fun welcomeFetchesConfigAndLetsGoOpensTheMainScreen() {
        var welcome = startWelcome()
        var config = KoinJavaComponent.get(RemoteConfigSource::class.java).coverageConfig
        assertEquals(15f, config.maxZoom)
        assertFalse(config.is5gEnabled)
        welcome.finish()

        val source = File.createTempFile("remote-config", ".json")
        // Only two keys are given: max zoom goes from 15 to 17 and 5G is switched on, while
        // default zoom 12, min zoom 4 and network rank max zoom 13 must come through unchanged.
        source.writeText("{\"coverage_tab_coverage_max_zoom\": 17, \"coverage_tab_5g_enabled\": true}")
        System.setProperty("remoteconfig.source", source.toURI().toString())
        welcome = startWelcome()
        // Keys the source leaves out keep the defaults that the welcome screen set.
        config = KoinJavaComponent.get(RemoteConfigSource::class.java).coverageConfig
        assertEquals(12f, config.defaultZoom)
        assertEquals(4f, config.minZoom)
        assertEquals(17f, config.maxZoom)
        assertTrue(config.is5gEnabled)
        assertEquals(13, config.networkRankMaxZoom)

        welcome.findViewById<View>(R.id.btLetsGo).performClick()
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)

        // MainActivity is built from the very intent the welcome screen started.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.mainTabs)
        val expected = listOf(SpeedTestFragment::class.java, HistoryFragment::class.java,
            SpeedTestMapFragment::class.java, CoverageFragment::class.java)
        // Tabs are selected in order 0 to 3, and idling commits each fragment switch; the visible
        // classes must equal a one-element list, so exactly one fragment may be visible.
        for ((index, type) in expected.withIndex()) {
            tabs.getTabAt(index)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            val shown = main.supportFragmentManager.fragments.filter(Fragment::isVisible)
            assertEquals(listOf(type), shown.map { it.javaClass })
            // isShown also requires every ancestor view to be visible.
            assertTrue(shown[0].requireView().isShown)
        }
    }

    /** Starts the welcome screen (splash theme applied) and waits until the fetch has ended and "Let's go" shows. */
    private fun startWelcome(): WelcomeActivity {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The launch theme has given way to its postSplashScreenTheme.
        val background = TypedValue()
        welcome.theme.resolveAttribute(android.R.attr.windowBackground, background, true)
        assertNotEquals(R.color.start_splash_background, background.resourceId)
        val letsGo = welcome.findViewById<View>(R.id.btLetsGo)
        // Waits at most 10 seconds of wall-clock time, sleeping 20 ms per pass and then idling the
        // main looper to run whatever the fetch posted back.
        val deadline = System.currentTimeMillis() + 10_000
        while (letsGo.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, letsGo.visibility)
        // The progress indicator must be gone once the button shows.
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.loadingConfigProgress).visibility)
        return welcome
    }
}
