/*
 * Carries a test's settings and live measurements. The scalar fields are volatile, so values one
 * thread writes are seen by readers on other threads. The sample lists are not volatile. When they
 * are defaulted they are CopyOnWriteArrayList, which can be iterated while items are appended
 * without a ConcurrentModificationException. The constructor takes every value plus a bit mask
 * that chooses which values fall back to built-in defaults.
 */
package app.speedtest.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A speed test's settings and measurements. The engine updates one instance while the test runs;
 * readers take snapshots.
 */
public class SpeedTestConfig {

    /** Download speed in Kbps. */
    public volatile long downloadSpeed;
    /** Upload speed in Kbps. */
    public volatile long uploadSpeed;
    /** Pings sent; the median is kept. */
    public volatile int pingCount;
    /**
     * Defaults to 5000 ms when mask bit 3 is set.
     */
    public volatile int connectTimeoutMs;
    /**
     * Defaults to 10000 ms when mask bit 4 is set.
     */
    public volatile int readTimeoutMs;
    /** Ping in ms. */
    public volatile long ping;
    /** When the test started, epoch ms. */
    public volatile long timeStamp;
    /** Mean change in ms between consecutive pings. */
    public volatile float jitter;
    /**
     * The three failure flags default to false (mask bits 8 to 10).
     */
    public volatile boolean pingFailed;
    public volatile boolean downloadFailed;
    public volatile boolean uploadFailed;
    /**
     * The byte totals default to 0 (mask bits 11 and 12).
     */
    public volatile long downloadedBytes;
    public volatile long uploadedBytes;
    /**
     * The coordinates default to 0.0 (mask bits 13 and 14).
     */
    public volatile double latitude;
    public volatile double longitude;
    /** The speed-test server's base URL. */
    public volatile String serverUrl;
    /** This device's address as the server sees it. */
    public volatile String externalIp;
    /**
     * Defaults to an empty string, like the server URL and the external address.
     */
    public volatile String internalIp;
    /** Each ping in ms. */
    public List<Long> pingSamples;
    /** Download speed in Kbps over each sample interval. */
    public List<Float> downloadSamples;
    /** Upload speed in Kbps over each sample interval. */
    public List<Float> uploadSamples;
    /** A ConnectivityManager.TYPE_* value, or -1 when unknown. */
    public volatile int connectionType;
    /**
     * Defaults to an empty string (mask bit 22).
     */
    public volatile String carrier;
    /**
     * Defaults to 250 ms (mask bit 23).
     */
    public volatile int sampleIntervalMs;
    /**
     * Defaults to 65536 bytes, which is 64 KiB (mask bit 24).
     */
    public volatile int uploadChunkBytes;
    /**
     * Defaults to an empty string (mask bit 25).
     */
    public volatile String networkName;
    /** Why the last failed phase failed. */
    public volatile String errorMessage;
    /**
     * Both durations default to 3000 ms (mask bits 27 and 28).
     */
    public volatile long downloadDurationMs;
    public volatile long uploadDurationMs;

    /**
     * @param defaults bit i set means parameter i (from 0) takes its default instead of the given value
     */
    public SpeedTestConfig(long downloadSpeed, long uploadSpeed, int pingCount, int connectTimeoutMs,
            int readTimeoutMs, long ping, long timeStamp, float jitter, boolean pingFailed,
            boolean downloadFailed, boolean uploadFailed, long downloadedBytes, long uploadedBytes,
            double latitude, double longitude, String serverUrl, String externalIp, String internalIp,
            List<Long> pingSamples, List<Float> downloadSamples, List<Float> uploadSamples,
            int connectionType, String carrier, int sampleIntervalMs, int uploadChunkBytes,
            String networkName, String errorMessage, long downloadDurationMs, long uploadDurationMs,
            int defaults) {
        // Bit i of defaults matches the i-th parameter, counting from 0. For example, defaults =
        // 12 sets bits 2 and 3, giving pingCount 5 and connectTimeoutMs 5000 while every other
        // value is kept as given; 0 keeps all given values.
        this.downloadSpeed = (defaults & (1 << 0)) != 0 ? 0L : downloadSpeed;
        this.uploadSpeed = (defaults & (1 << 1)) != 0 ? 0L : uploadSpeed;
        this.pingCount = (defaults & (1 << 2)) != 0 ? 5 : pingCount;
        this.connectTimeoutMs = (defaults & (1 << 3)) != 0 ? 5000 : connectTimeoutMs;
        this.readTimeoutMs = (defaults & (1 << 4)) != 0 ? 10000 : readTimeoutMs;
        this.ping = (defaults & (1 << 5)) != 0 ? 0L : ping;
        this.timeStamp = (defaults & (1 << 6)) != 0 ? 0L : timeStamp;
        this.jitter = (defaults & (1 << 7)) != 0 ? 0.0F : jitter;
        this.pingFailed = (defaults & (1 << 8)) != 0 ? false : pingFailed;
        this.downloadFailed = (defaults & (1 << 9)) != 0 ? false : downloadFailed;
        this.uploadFailed = (defaults & (1 << 10)) != 0 ? false : uploadFailed;
        this.downloadedBytes = (defaults & (1 << 11)) != 0 ? 0L : downloadedBytes;
        this.uploadedBytes = (defaults & (1 << 12)) != 0 ? 0L : uploadedBytes;
        this.latitude = (defaults & (1 << 13)) != 0 ? 0.0 : latitude;
        this.longitude = (defaults & (1 << 14)) != 0 ? 0.0 : longitude;
        // Defaulted strings become empty rather than null; errorMessage is the one exception.
        this.serverUrl = (defaults & (1 << 15)) != 0 ? "" : serverUrl;
        this.externalIp = (defaults & (1 << 16)) != 0 ? "" : externalIp;
        this.internalIp = (defaults & (1 << 17)) != 0 ? "" : internalIp;
        // Each instance gets its own new list when defaulted; a list passed in is stored as the
        // same reference, not copied.
        this.pingSamples = (defaults & (1 << 18)) != 0 ? new CopyOnWriteArrayList<>() : pingSamples;
        this.downloadSamples = (defaults & (1 << 19)) != 0 ? new CopyOnWriteArrayList<>() : downloadSamples;
        this.uploadSamples = (defaults & (1 << 20)) != 0 ? new CopyOnWriteArrayList<>() : uploadSamples;
        this.connectionType = (defaults & (1 << 21)) != 0 ? -1 : connectionType;
        this.carrier = (defaults & (1 << 22)) != 0 ? "" : carrier;
        this.sampleIntervalMs = (defaults & (1 << 23)) != 0 ? 250 : sampleIntervalMs;
        this.uploadChunkBytes = (defaults & (1 << 24)) != 0 ? 65536 : uploadChunkBytes;
        this.networkName = (defaults & (1 << 25)) != 0 ? "" : networkName;
        // The only default that is null rather than an empty string.
        this.errorMessage = (defaults & (1 << 26)) != 0 ? null : errorMessage;
        this.downloadDurationMs = (defaults & (1 << 27)) != 0 ? 3000L : downloadDurationMs;
        // Bit 28 is the highest used, so the mask fits in an int, and bits 29 to 31 have no
        // effect.
        this.uploadDurationMs = (defaults & (1 << 28)) != 0 ? 3000L : uploadDurationMs;
    }
}
