/*
 * Runs VideoPlayer against two loopback servers: an HTTP server returning 20,000 bytes as
 * video/mp4, and a bare socket that accepts connections but never replies, so loading hangs until
 * a timeout fires. The callback copies info, timeout reason and finish into test fields. idleUntil
 * pumps the main looper that the player's handler runs on, moving Robolectric's clock forward to
 * fire timeouts. Assertions read the player's recorded events, grouped by event name through
 * attributes().
 */
package video.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import i.c.a.a.network.NetworkDetector
import i.c.a.a.network.NetworkStateProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import sdk.core.data.collection.permission.NetworkStatePermission
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /**
     * The bytes repeat 0 to 255; only the count, 20,000, is checked, against both bytes loaded and
     * content length.
     */
    private val body = ByteArray(20_000) { it.toByte() }
    /**
     * Port 0 takes a free port, which the tests read from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/video.mp4") { exchange ->
            exchange.responseHeaders.add("Content-Type", "video/mp4")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    // Accepts connections and never answers.
    private val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val held = mutableListOf<Socket>()

    init {
        // Accepted sockets are held so their connections stay open and silent; once silent is
        // closed, accept throws and runCatching ends the loop.
        thread(isDaemon = true) { runCatching { while (true) held += silent.accept() } }
    }

    private val context = RuntimeEnvironment.getApplication()
    private var finished = false
    private var info: VideoInfo? = null
    /**
     * Stays 0 until onTimeout reports a reason.
     */
    private var timeoutReason = 0
    private val callback = object : VideoPlayer.PlayerCallback {
        override fun onVideoInfo(info: VideoInfo) { this@VideoPlayerTest.info = info }
        override fun onTimeout(reason: Int) { timeoutReason = reason }
        override fun onFinished() { finished = true }
    }

    private fun player(url: String, loadingTimeoutMs: Long) =
        VideoPlayer(context, Handler(Looper.getMainLooper()), url, loadingTimeoutMs, 5000, callback)

    @After
    fun stopServers() {
        server.stop(0)
        silent.close()
    }

    // Each pass runs the player's looper and moves its clock on by step, which runs the countdowns.
    private fun idleUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
        // The 10-second limit is wall-clock time. With the default zero step the clock does not
        // move, so only tasks already due run, and the final assertion fails the test rather than
        // letting it hang.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun VideoPlayer.attributes(event: String) =
        events.filter { it.name == event }.map { e -> e.attributes.associate { it.key to it.value } }

    @Test
    fun playsVideoAndSendsAnalyticsAndInformation() {
        val player = player("http://localhost:${server.address.port}/video.mp4", 5000)
        player.infoTimeoutMs = 5000
        player.start()
        idleUntil { finished && info != null }

        // Loading goes on and then off once, and the states 2, 3 and 4 match Player's
        // STATE_BUFFERING, STATE_READY and STATE_ENDED.
        assertEquals(listOf(true, false), player.attributes("LOADING_CHANGED").map { it["IS_LOADING"] })
        assertEquals(listOf(2, 3, 4), player.attributes("PLAYER_STATE_CHANGED").map { it["STATE"] })
        assertEquals(1, player.attributes("RENDERED_FIRST_FRAME").size)
        assertTrue(player.attributes("RENDERED_FIRST_FRAME")[0]["EVENT_TIME"] is Long)
        assertEquals(body.size.toLong(), player.attributes("BANDWIDTH_ESTIMATE")[0]["TOTAL_BYTES_LOADED"])
        assertTrue(player.events.any { it.name == "GETTING_INFORMATION" })
        assertEquals("video/mp4", info!!.contentType)
        assertEquals(body.size.toLong(), info!!.contentLength)
        // The URL names localhost while the server listens on the loopback address, so info
        // reports both forms.
        assertEquals("localhost", info!!.host)
        assertEquals("127.0.0.1", info!!.hostAddress)
        assertEquals(0, player.timeoutReason)
    }

    @Test
    fun timesOutLoadingAndInformationWhenServerNeverAnswers() {
        val player = player("http://localhost:${silent.localPort}/video.mp4", 2000)
        // Information times out after 500 ms and loading after 2000 ms; stepping 100 ms per pass
        // reaches 2000 ms of Robolectric time in 20 passes, about 0.2 s of real sleep.
        player.infoTimeoutMs = 500
        player.start()
        idleUntil(Duration.ofMillis(100)) { timeoutReason != 0 && info != null }

        assertEquals(1, timeoutReason)
        assertEquals(1, player.timeoutReason)
        assertTrue(player.events.any { it.name == "TIMEOUT_LOADING_PLAYER" })
        assertTrue(player.events.any { it.name == "TIMEOUT_GETTING_VIDEO_INFORMATION" })
        assertNull(info!!.contentType)
        assertNull(player.player)
        assertFalse(finished)
    }

    @Test
    fun reportsNetworkChangeAndHeartbeatDuringPlayback() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Sets a connected active network. TYPE_WIFI is 1, TYPE_MOBILE is 0 and subtype 13 is
        // TelephonyManager.NETWORK_TYPE_LTE, which the TYPE and SUBTYPE attributes below expect.
        fun network(type: Int, subtype: Int) = shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
        network(ConnectivityManager.TYPE_WIFI, 0)
        // The silent server and a 60-second loading timeout keep playback pending while the
        // network is switched, since this test never steps the clock.
        val player = player("http://localhost:${silent.localPort}/video.mp4", 60_000)
        player.infoSettings = VideoInfoSettings(false)
        // The permission check always answers true, so the detector reads the shadowed
        // ConnectivityManager.
        player.networkDetector = NetworkDetector(NetworkStateProvider(NetworkStatePermission { true }, connectivity))
        player.start()
        idleUntil { player.events.any { it.name == "NETWORK_DETECTED" } }
        network(ConnectivityManager.TYPE_MOBILE, 13)
        idleUntil { player.events.any { it.name == "NETWORK_CHANGED" } }
        player.releasePlayer()

        assertEquals(listOf(mapOf("TYPE" to 1, "SUBTYPE" to 0)), player.attributes("NETWORK_DETECTED"))
        assertEquals(listOf(mapOf("TYPE" to 0, "SUBTYPE" to 13)), player.attributes("NETWORK_CHANGED"))
        assertTrue(player.events.any { it.name == "PROGRESS" })
    }

    @Test
    fun sourceIsValidOnlyWithUrlAndKey() {
        assertTrue(ValidatedSource("http://localhost/video.mp4", "key").isValid())
        assertFalse(ValidatedSource("http://localhost/video.mp4", "").isValid())
        assertFalse(ValidatedSource(null, "key").isValid())
        assertFalse(EmptySource().isValid())
    }
}
