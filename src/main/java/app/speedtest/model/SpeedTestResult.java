/*
 * Room entity for the results table. Room uses the no-argument constructor, while the config
 * constructor copies a snapshot from the engine. Fields marked @Ignore are not columns, so a row
 * read back from the table has empty sample lists. The getters return the public fields unchanged.
 */
package app.speedtest.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import app.speedtest.engine.SpeedTestConfig;

/**
 * One speed test as it is shown and saved. Speeds are in Kbps, ping in ms, the time in epoch ms.
 */
@Entity(tableName = "results")
public class SpeedTestResult {

    @PrimaryKey(autoGenerate = true)
    public long id;
    /** The test's label; it starts as the network's name and can be renamed. */
    public String name;
    public long downloadSpeed;
    public long uploadSpeed;
    public long ping;
    public long timeStamp;
    public long downloadedBytes;
    public long uploadedBytes;
    public long bytesUsed;
    public double latitude;
    public double longitude;
    public String externalIp;
    public String internalIp;
    public String carrier;
    public String appsJson;
    /** A ConnectivityManager.TYPE_* value, or -1 when unknown. */
    public int connectionType;
    /** Speed samples in Kbps, shown by the gauge while a test runs; not saved. */
    @Ignore
    public List<Float> downloadSamples = new ArrayList<>();
    @Ignore
    public List<Float> uploadSamples = new ArrayList<>();

    public SpeedTestResult() {
    }

    /** A snapshot of the engine's data, which goes on changing while the test runs. */
    @Ignore
    public SpeedTestResult(SpeedTestConfig config) {
        name = config.networkName;
        downloadSpeed = config.downloadSpeed;
        uploadSpeed = config.uploadSpeed;
        ping = config.ping;
        timeStamp = config.timeStamp;
        downloadedBytes = config.downloadedBytes;
        uploadedBytes = config.uploadedBytes;
        // Derived here, not copied: 30,000,000 bytes down plus 5,000,000 up gives 35,000,000 used.
        // This constructor never sets appsJson, so it stays null.
        bytesUsed = downloadedBytes + uploadedBytes;
        latitude = config.latitude;
        longitude = config.longitude;
        externalIp = config.externalIp;
        internalIp = config.internalIp;
        carrier = config.carrier;
        connectionType = config.connectionType;
        // The sample lists are copied, so samples the engine adds later do not show up in this
        // result.
        downloadSamples = new ArrayList<>(config.downloadSamples);
        uploadSamples = new ArrayList<>(config.uploadSamples);
    }

    public String getName() {
        return name;
    }

    public long getSpeedDownload() {
        return downloadSpeed;
    }

    public long getSpeedUpload() {
        return uploadSpeed;
    }

    public String getTestedApps() {
        return appsJson;
    }
}
