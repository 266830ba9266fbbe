/*
 * Plays a small file from a local HttpServer through ExoPlayerVideoPlayerSource and checks the
 * listener callbacks, recorded events and connection details that the source reports. The server
 * thread answers requests, the source gets a Handler on the main looper, and idleUntil drains that
 * looper until the wanted callback appears, so every play here is followed by idleUntil. Callbacks
 * go into heard in order, an error is kept separately in error, and EventRecorder keeps the named
 * events.
 */
package com.raltatia.sdk.data.video

import android.os.Handler
import android.os.Looper
import app.repository.SystemDateTimeRepository
import com.google.android.exoplayer2.ExoPlaybackException
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.lib.base.events.EventRecorder
import sdk.core.lib.data.network.IpHostDetector
import sdk.core.lib.data.video.VideoPlaybackListener
import sdk.core.lib.data.video.VideoResource
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class ExoPlayerVideoPlayerSourceTest {
    /**
     * Port 0 lets the system pick a free loopback port, and url reads that port back after start.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/video.mp4") { exchange ->
            val body = ByteArray(20_000) { it.toByte() }
            exchange.responseHeaders.add("Content-Type", "video/mp4")
            // Any query string makes the server answer 404 with the same body, which is how
            // failedLoadIsReportedAsError forces a load failure.
            exchange.sendResponseHeaders(if (exchange.requestURI.query == null) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://localhost:${server.address.port}/video.mp4"
    private val heard = mutableListOf<String>()
    /**
     * Kept apart from heard, so the callback list can be compared exactly while the error is
     * checked on its own.
     */
    private var error: Exception? = null
    private val recorder = EventRecorder()
    /**
     * The Executor runs each task at once on the calling thread, and the Handler posts onto the
     * main looper, which the tests drain by hand.
     */
    private val source = ExoPlayerVideoPlayerSource(
        RuntimeEnvironment.getApplication(), SystemDateTimeRepository(), recorder,
        Handler(Looper.getMainLooper()), IpHostDetector(), Executor { it.run() }
    ).apply {
        listener = object : VideoPlaybackListener {
            override fun onPlaybackStarted() { heard += "started" }
            override fun onIdle() { heard += "idle" }
            override fun onBuffering() { heard += "buffering" }
            override fun onReady() { heard += "ready" }
            override fun onInterrupted() { heard += "interrupted" }
            override fun onError(e: Exception) { error = e }
            override fun onFinished() { heard += "finished" }
        }
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Idles the main looper every 10 ms until done is true or 10 s pass, then asserts done, so a
     * missing callback fails the test instead of hanging it.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun playsVideoServedOnLoopback() {
        source.loadVideoResource(VideoResource(7, url))
        source.play()
        idleUntil { "finished" in heard }

        // The order is exact: buffering, started, ready and finished, with no idle or interrupted
        // between them.
        assertEquals(listOf("buffering", "started", "ready", "finished"), heard)
        assertEquals(listOf("PLAYER_READY", "VIDEO_STARTED", "FIRST_FRAME"), recorder.events.map { it.first })
        assertEquals("localhost", source.host)
        assertEquals("127.0.0.1", source.ip)
        // firstFrameTime is never earlier than readyTime, which matches PLAYER_READY coming before
        // FIRST_FRAME in the events.
        assertTrue(source.firstFrameTime >= source.readyTime)
    }

    @Test
    fun failedLoadIsReportedAsError() {
        // The query makes the server return 404, so playback fails after started and the source
        // ends in idle, with neither ready nor finished.
        source.loadVideoResource(VideoResource(7, "$url?missing"))
        source.play()
        idleUntil { error != null }

        assertTrue(error is ExoPlaybackException)
        assertEquals(listOf("buffering", "started", "idle"), heard)
    }

    @Test
    fun intentionalStopInterruptsAndOtherStopFinishes() {
        source.loadVideoResource(VideoResource(7, url))
        // stop works with no play and no idling: an intentional stop notifies interrupted at once
        // and records INTENTIONAL_INTERRUPT.
        source.stop(true)
        assertEquals(listOf("interrupted"), heard)
        assertEquals(listOf("INTENTIONAL_INTERRUPT"), recorder.events.map { it.first })

        source.loadVideoResource(VideoResource(7, url))
        // After a fresh load, stop(false) adds only finished to heard; the interrupted entry is
        // left over from the first stop.
        source.stop(false)
        assertEquals(listOf("interrupted", "finished"), heard)
    }

    @Test
    fun playBeforeLoadingThrows() {
        // Without loadVideoResource, play throws IllegalStateException before any callback fires.
        assertThrows(IllegalStateException::class.java) { source.play() }
        assertEquals(emptyList<String>(), heard)
    }
}
