/*
 * Runs one speed test at a time on a background thread named "speed-test". init reads the server
 * URL, connection type and carrier once, and start copies them into a fresh config that the worker
 * fills through ping, download and upload phases in order. Each phase records its failure as flags
 * and a message in the config instead of throwing. emit hands that same config and a state to the
 * observer on the worker thread, both between phases and at sample intervals within download and
 * upload. release clears the observer and interrupts the worker, which stops further callbacks.
 */
package app.speedtest.engine

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.result.mapping.ResultMappers
import app.sdk.ServiceLocator
import app.sdk.location.LocationManager
import app.speedtest.engine.config.DefaultSpeedTestConfig
import app.speedtest.engine.model.ServerInfo
import app.speedtest.engine.model.ServerSelection
import app.tasks.check.ActiveTaskChecker
import meteor.test.and.grade.internet.connection.speed.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URL
import java.util.Random

/**
 * Measures ping, download and upload over HTTP against the speed-test server whose base URL is
 * the string resource speed_test_server_url, or the system property speedtest.server.url when set.
 * The server answers GET /ping with the caller's address, GET /download?bytes=n with n bytes and
 * POST /upload with the number of bytes it read.
 */
class SpeedTestEngine(
    private val locationManager: LocationManager,
    resultMappers: ResultMappers,
    serverSelection: ServerSelection,
    serverInfo: ServerInfo,
    private val taskChecker: ActiveTaskChecker
) : SpeedTestCallback {

    /**
     * Written by setObserver and release on the caller's thread and read by emit on the worker;
     * volatile lets the worker see a cleared observer.
     */
    @Volatile
    private var observer: SpeedTestCallback.Observer? = null
    private var serverUrl = ""
    /**
     * -1 until init runs, and also when init finds no active network.
     */
    private var connectionType = -1
    private var carrier = ""
    /**
     * The one test thread; start refuses while it is alive.
     */
    private var worker: Thread? = null

    override fun init(context: Context) {
        // The system property, when set, wins over the string resource; without init the URL stays
        // empty and every request fails as an IOException.
        serverUrl = System.getProperty(SERVER_PROPERTY) ?: context.getString(R.string.speed_test_server_url)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        connectionType = connectivity?.activeNetworkInfo?.type ?: -1
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        carrier = telephony?.networkOperatorName ?: ""
    }

    override fun release(context: Context) {
        observer = null
        worker?.interrupt()
        worker = null
    }

    override fun setObserver(observer: SpeedTestCallback.Observer?) {
        this.observer = observer
    }

    /** False, and nothing starts, while this engine or any task of the app runs a test. */
    override fun start(): Boolean {
        // Checks both this engine's thread and the app's task checker, so a second tap during a
        // test returns false.
        if (worker?.isAlive == true || taskChecker.hasActiveTasks()) return false
        // A new config per run, so one test's samples and flags never carry into the next.
        val config = DefaultSpeedTestConfig()
        // Trailing slashes are trimmed so paths join with a single slash: a base ending in "x/"
        // becomes "x", then "x/ping".
        config.serverUrl = serverUrl.trimEnd('/')
        config.connectionType = connectionType
        config.carrier = carrier
        val tasks = ServiceLocator.dependencies.secondaryTaskDataSource()
        // Marked before the thread starts and removed in finally, so the mark clears even when run
        // throws.
        tasks.add(RUNNING_TASK, MANUAL)
        worker = Thread({
            try {
                run(config)
            } finally {
                tasks.remove(RUNNING_TASK, MANUAL)
            }
        }, "speed-test").apply { start() }
        return true
    }

    /**
     * Every phase runs even after an earlier one failed; each failure travels as the error flag of
     * the emission that closes that phase.
     */
    private fun run(config: SpeedTestConfig) {
        config.timeStamp = System.currentTimeMillis()
        locationManager.lastLocation()?.let {
            config.latitude = it.latitude
            config.longitude = it.longitude
        }
        config.internalIp = localAddress()
        measurePing(config)
        emit(config, SpeedTestState.PING, config.pingFailed)
        emit(config, SpeedTestState.DOWNLOAD_STARTED, false)
        measureDownload(config)
        emit(config, SpeedTestState.DOWNLOAD_FINISHED, config.downloadFailed)
        emit(config, SpeedTestState.UPLOAD_STARTED, false)
        measureUpload(config)
        // A failed upload is also reported as an UPLOADING error just before UPLOAD_FINISHED.
        if (config.uploadFailed) emit(config, SpeedTestState.UPLOADING, true)
        emit(config, SpeedTestState.UPLOAD_FINISHED, config.uploadFailed)
        emit(config, SpeedTestState.JUST_COMPLETED, false)
    }

    private fun emit(config: SpeedTestConfig, state: SpeedTestState, error: Boolean) {
        // Once release has interrupted the worker, no further state reaches the observer.
        if (Thread.currentThread().isInterrupted) return
        state.error = error
        observer?.onStateChanged(config, state)
    }

    /**
     * Only prepares the request; the connection is made on the first responseCode or stream
     * access.
     */
    private fun open(config: SpeedTestConfig, path: String): HttpURLConnection =
        (URL(config.serverUrl + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = config.connectTimeoutMs
            readTimeout = config.readTimeoutMs
            useCaches = false
        }

    private fun measurePing(config: SpeedTestConfig) {
        try {
            repeat(config.pingCount) {
                // Each sample spans connect, response and body read, converted from nanoseconds to
                // whole milliseconds.
                val started = System.nanoTime()
                val connection = open(config, "/ping")
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("ping: HTTP ${connection.responseCode}")
                // Each round overwrites externalIp, so the last response's body is kept.
                config.externalIp = connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8).trim()
                config.pingSamples.add((System.nanoTime() - started) / 1_000_000L)
            }
            val sorted = config.pingSamples.sorted()
            // Median by index size / 2: five samples take the third smallest, four take the upper
            // of the middle two.
            config.ping = sorted[sorted.size / 2]
            // Jitter is the mean absolute difference of consecutive samples in the order taken,
            // e.g. 20, 30, 25 ms give (10 + 5) / 2 = 7.5; a single sample gives NaN, which becomes
            // 0.
            config.jitter = config.pingSamples.zipWithNext { a, b -> Math.abs(a - b).toFloat() }.average()
                .let { if (it.isNaN()) 0f else it.toFloat() }
        } catch (e: IOException) {
            config.pingFailed = true
            config.errorMessage = e.toString()
        }
    }

    private fun measureDownload(config: SpeedTestConfig) {
        var connection: HttpURLConnection? = null
        try {
            // The requested size is 2^40 bytes; the loop below ends at downloadDurationMs or at
            // end of stream, whichever comes first.
            connection = open(config, "/download?bytes=$DOWNLOAD_BYTES")
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("download: HTTP ${connection.responseCode}")
            val buffer = ByteArray(BUFFER_BYTES)
            val sampler = Sampler(config, config.downloadSamples)
            connection.inputStream.use { input ->
                while (!sampler.done(config.downloadDurationMs)) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    config.downloadedBytes += read
                    // Live speed is published only when a sample was taken, so at most once per
                    // sampleIntervalMs.
                    if (sampler.sample(config.downloadedBytes)) {
                        config.downloadSpeed = sampler.averageKbps(config.downloadedBytes)
                        emit(config, SpeedTestState.DOWNLOADING, false)
                    }
                }
                // The final speed covers the whole elapsed time, also when the stream ended early.
                config.downloadSpeed = sampler.averageKbps(config.downloadedBytes)
            }
        } catch (e: IOException) {
            config.downloadFailed = true
            config.errorMessage = e.toString()
        } finally {
            connection?.disconnect()
        }
    }

    private fun measureUpload(config: SpeedTestConfig) {
        var connection: HttpURLConnection? = null
        try {
            connection = open(config, "/upload").apply {
                requestMethod = "POST"
                doOutput = true
                // Chunked streaming sends the body as it is written instead of buffering it all to
                // learn its length.
                setChunkedStreamingMode(config.uploadChunkBytes)
            }
            // One random chunk is reused for every write.
            val chunk = ByteArray(config.uploadChunkBytes).also { Random().nextBytes(it) }
            val sampler = Sampler(config, config.uploadSamples)
            var written = 0L
            connection.outputStream.use { output ->
                while (!sampler.done(config.uploadDurationMs)) {
                    output.write(chunk)
                    written += chunk.size
                    if (sampler.sample(written)) {
                        config.uploadedBytes = written
                        config.uploadSpeed = sampler.averageKbps(written)
                        emit(config, SpeedTestState.UPLOADING, false)
                    }
                }
            }
            // Reading the response code completes the request, so it comes only after the output
            // stream is closed.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("upload: HTTP ${connection.responseCode}")
            // The server's count of what arrived is the upload's size.
            val received = connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8).trim().toLong()
            config.uploadedBytes = received
            // Divided by the time since the sampler started, which now also includes the wait for
            // the server's reply.
            config.uploadSpeed = sampler.averageKbps(received)
        } catch (e: IOException) {
            config.uploadFailed = true
            config.errorMessage = e.toString()
        } catch (e: NumberFormatException) {
            config.uploadFailed = true
            config.errorMessage = e.toString()
        } finally {
            connection?.disconnect()
        }
    }

    /** Adds a speed sample each sampleIntervalMs; speeds in Kbps, that is bits per ms. */
    private class Sampler(private val config: SpeedTestConfig, private val samples: MutableList<Float>) {
        private val started = System.nanoTime()
        private var lastTime = started
        private var lastBytes = 0L

        /**
         * Whole milliseconds, truncated.
         */
        private fun elapsedMs(now: Long = System.nanoTime()) = (now - started) / 1_000_000L

        /**
         * Also true once the thread is interrupted, so release ends the download and upload loops
         * early.
         */
        fun done(durationMs: Long) = elapsedMs() >= durationMs || Thread.currentThread().isInterrupted

        fun sample(bytes: Long): Boolean {
            val now = System.nanoTime()
            // For example, with sampleIntervalMs 500, 625,000 bytes since the last sample after
            // 500 ms give 625,000 * 8 / 500 = 10,000 Kbps.
            val intervalMs = (now - lastTime) / 1_000_000L
            if (intervalMs < config.sampleIntervalMs) return false
            samples.add((bytes - lastBytes) * 8f / intervalMs)
            lastTime = now
            lastBytes = bytes
            return true
        }

        /**
         * Average since construction; max with 1 avoids dividing by zero in the first millisecond,
         * e.g. 5,000,000 bytes over 10,000 ms give 4,000 Kbps.
         */
        fun averageKbps(bytes: Long) = bytes * 8 / Math.max(1L, elapsedMs())
    }

    /**
     * The first IPv4 address of any interface that is up and not loopback, or an empty string when
     * there is none or listing fails.
     */
    private fun localAddress(): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address }?.hostAddress ?: ""
    } catch (e: IOException) {
        ""
    }

    private companion object {
        const val SERVER_PROPERTY = "speedtest.server.url"
        /**
         * Key and value the test holds in the secondary task data source while it runs.
         */
        const val RUNNING_TASK = "currently_running_tasks"
        const val MANUAL = "manual"
        const val DOWNLOAD_BYTES = 1L shl 40
        const val BUFFER_BYTES = 64 * 1024
    }
}
