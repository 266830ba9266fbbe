/*
 * Runs the app from its first screen inside a JVM test against two local server processes and
 * prints what each screen shows. Both servers start, and the system properties are set, before the
 * first activity is built. The finally block stops both processes even when a screen fails, and
 * show prints each screen to standard output by walking its view tree with texts.
 */
package meteor.test.and.grade.internet.connection.speed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`): starts the stand-in servers on loopback, points the
 * app's settings at them, opens the launcher activity through the app's own manifest, Application and Koin modules,
 * and prints the texts each screen shows; then "Let's go" and each tab of the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Each server is a separate java process on a fixed port, 8087 and 8443, and the second
        // one also gets a data directory.
        val speedTest = server("speedtest/SpeedTestServer.java", "8087", ready = "server stand-in on")
        val coverage = server("coverage/CoverageServer.java", "8443", "stubs/data/coverage", ready = "coverage server on")
        // The speed-test URL points at the first server's port, and the trust-store properties set
        // up JVM TLS for connections to the coverage server.
        System.setProperty("speedtest.server.url", "http://127.0.0.1:8087")
        System.setProperty("javax.net.ssl.trustStore", "stubs/data/coverage/coverage-server.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", "coverage-stub")
        // The remote config is an empty JSON object, handed over as a file URI.
        val config = File.createTempFile("remote-config", ".json").apply { writeText("{}") }
        System.setProperty("remoteconfig.source", config.toURI().toString())
        try {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            val letsGo = welcome.findViewById<View>(R.id.btLetsGo)
            // Waits up to 5 s for the button to show before the welcome screen is printed.
            idleUntil { letsGo.visibility == View.VISIBLE }
            show("Welcome", welcome)
            letsGo.performClick()
            // The intent that the click started is taken from the shadow, so MainActivity is built
            // with whatever the welcome screen passed.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
            val tabs = main.findViewById<TabLayout>(R.id.mainTabs)
            for (index in 0 until tabs.tabCount) {
                tabs.getTabAt(index)!!.select()
                // A condition that is never true makes idleUntil run its full 5 s, which gives
                // each tab time to load before it is printed.
                idleUntil { false }
                show("Main screen, tab \"${tabs.getTabAt(index)!!.text}\"", main)
            }
        } finally {
            speedTest.destroy()
            coverage.destroy()
        }
    }

    private fun server(source: String, vararg args: String, ready: String): Process {
        val log = File.createTempFile("server", ".log")
        // Runs the source file with the current JDK's java launcher and sends both output streams
        // to a temporary log.
        val process = ProcessBuilder(listOf(File(System.getProperty("java.home"), "bin/java").path, "stubs/java/stub/$source") + args)
            .redirectErrorStream(true).redirectOutput(log).start()
        val deadline = System.currentTimeMillis() + 20_000
        // Rereads the log every 50 ms until the ready text appears or 20 s pass; after a timeout
        // the process is returned anyway.
        while (!log.readText().contains(ready) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return process
    }

    /**
     * Idles the main looper at least once, then every 20 ms until done is true or 5 s pass, and
     * never fails on timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun show(title: String, activity: Activity) {
        println("== $title")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    /**
     * Collects visible, non-blank TextView texts depth first in child order, and buttons count
     * because they are TextViews. A hidden view drops its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
