/*
 * Defines the typed result records a task stores and reports. Each one implements JobResultEntry
 * with the same six header fields, followed by its own measurements. The storage mappers read that
 * header through JsonResultMapper.parseHeader and write it through createJsonObject, where jobId
 * is stored under the job_type key. A nullable field is one the mappers write only when it is set
 * and read back as null when it is absent. Some types add read-only aliases so that code using
 * other field names reads the same stored values.
 */
package app.report

import app.sdk.core.report.job.result.SpeedResult
import app.task.job.JobResultEntry
import org.json.JSONArray

/** N results of one task that are reported side by side, one report per index. */
data class ResultGroup(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val results: List<JobResultEntry>
) : JobResultEntry

/** The speed test marker result; it carries no measurement of its own. */
data class SpeedInfo(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long
) : JobResultEntry

/** The daily app, SDK and permission record. Permission flags hold 0 (granted) or -1. */
data class AppInfo(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val cohortId: String,
    val appVrsCode: String,
    val dcVrsCode: String,
    val dbVrsCode: Int,
    val androidVrs: String,
    val androidSdk: String,
    val clientVrsCode: Long,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val networkRoaming: Boolean,
    val pmReadPhoneState: Int?,
    val pmAccessFineLocation: Int?,
    val pmAccessCoarseLocation: Int?,
    val pmAccessBackgroundLocation: Int?,
    val exoplayerVersion: String?,
    val exoplayerDashAvailable: Boolean?,
    val kotlinVersion: String?,
    val androidMinSdk: Int?
) : JobResultEntry {
    /**
     * Alias of timeOfResult, computed on each read rather than stored a second time, so AppInfo
     * exposes time in the same way as ConfigInfo and TracerouteResult.
     */
    val time get() = timeOfResult
}

/** The config and reflection record. */
data class ConfigInfo(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVrsCode: String,
    val dcVrsCode: String,
    val dbVrsCode: Int,
    val androidVrs: String,
    val androidSdk: String,
    val clientVrsCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val reflection: String?
) : JobResultEntry {
    /**
     * The same computed alias of timeOfResult as in AppInfo.
     */
    val time get() = timeOfResult
}

/**
 * The download measurement as DownloadResultMapper stores it. The required fields map to
 * download-prefixed keys, while time, filesizes, times and events are optional and left out when
 * null. Here time is a measurement field of its own, not an alias of timeOfResult.
 */
data class DownloadSpeedResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val tts: Long,
    val speed: Long,
    val speedTrimmed: Long,
    val size: Long,
    val time: Long?,
    val filesizes: String?,
    val times: String?,
    val cdn: String,
    val ip: String,
    val host: String,
    val threads: Int,
    val unreliable: Int,
    val events: String?
) : JobResultEntry

/**
 * The upload measurement, with longer field names than DownloadSpeedResult. The getters below give
 * it the download's short names, so both can be read through the same property names. The buffer
 * speeds, monitor type and test duration are carried only by uploads.
 */
data class UploadResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val timeResponse: Long,
    val speed: Long,
    val trimmedSpeed: Long,
    val fileSize: Long,
    val lastTime: Long?,
    val fileSizes: String?,
    val times: String?,
    val cdnName: String,
    val ip: String,
    val host: String,
    val threadCount: Int,
    val unreliability: Int,
    val events: String?,
    val monitorType: Int,
    val speedBuffer: Long,
    val trimmedSpeedBuffer: Long,
    val testDuration: Long
) : JobResultEntry {
    /**
     * Each alias reads its backing constructor field on every access. Data class equals, hashCode,
     * copy and toString use only constructor properties, so these aliases add nothing to them.
     */
    val tts get() = timeResponse
    val speedTrimmed get() = trimmedSpeed
    val size get() = fileSize
    val time get() = lastTime
    val threads get() = threadCount
    val cdn get() = cdnName
    val unreliable get() = unreliability
    /**
     * speedBuff and speedTrimmedBuff give the two buffer speeds the same short naming.
     */
    val speedBuff get() = speedBuffer
    val speedTrimmedBuff get() = trimmedSpeedBuffer
}

/**
 * Public and local addresses, both optional; PublicIpResultMapper writes them under public_ip and
 * local_ips only when they are present.
 */
data class IpInfo(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val publicIp: String?,
    val localIps: String?
) : JobResultEntry

/** HTTP latency: one summary per endpoint. */
data class LatencyInfo(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val unreliable: Int?,
    val events: String?,
    val list: List<SpeedResult>
) : JobResultEntry

/**
 * The UDP test record. Only the packet counts and sizes, the target rate, the echo factor,
 * networkChanged and testName are required; the provider, address, timing, traffic and event
 * strings may be null.
 */
data class UdpResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val packetsSent: Int,
    val payloadSize: Int,
    val targetSendKbps: Int,
    val echoFactor: Float,
    val providerName: String?,
    val ip: String?,
    val host: String?,
    val sentTimes: String?,
    val receivedTimes: String?,
    val traffic: String?,
    val networkChanged: Boolean,
    val events: String?,
    val testName: String
) : JobResultEntry

/**
 * Unlike the other records, traceroute and events are held as JSONArray objects rather than
 * strings. org.json arrays do not override equals, so two results compare equal only if they share
 * the same array instances.
 */
data class TracerouteResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobId: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val traceroute: JSONArray?,
    val events: JSONArray?,
    val endpoint: String?,
    val ipAddress: String?
) : JobResultEntry {
    /**
     * The same computed alias of timeOfResult as in AppInfo.
     */
    val time get() = timeOfResult
}

/**
 * Sealed, so a when over VideoResult is exhaustive with VideoSpeedResult alone. Any new video
 * result kind must be declared alongside it to become a subtype.
 */
sealed class VideoResult : JobResultEntry {
    /**
     * Every measurement is nullable except networkChanged and qualityChanged. This matches
     * VideoResultMapper, which requires those two keys and leaves out the null ones.
     */
    data class VideoSpeedResult(
        override val id: Long,
        override val taskId: Long,
        override val taskName: String,
        override val jobId: String,
        override val dataEndpoint: String,
        override val timeOfResult: Long,
        val initialisationTime: Long?,
        val timeToFirstFrame: Long?,
        val bufferingTime: Long?,
        val bufferingCounter: Int?,
        val seekingTime: Long?,
        val seekingCounter: Int?,
        val events: String?,
        val traffic: String?,
        val platformTested: String?,
        val interfaceUsed: String?,
        val resourceUsed: String?,
        val resourceDuration: Long?,
        val networkChanged: Boolean,
        val requestedQuality: String?,
        val qualityChanged: Boolean,
        val host: String?,
        val ip: String?,
        val testDuration: Long?,
        val bitrate: Int?,
        val mime: String?,
        val videoHeight: Int?,
        val videoWidth: Int?,
        val codec: String?,
        val profile: Int?,
        val level: Int?,
        val initialBufferTime: Long?,
        val stallingRatio: Double?,
        val videoPlayDuration: Long?,
        val videoResolution: String?,
        val videoCode: String?,
        val videoCodeProfile: String?,
        val bufferingUpdates: String?,
        val timeoutReason: String?,
        val requestedVideoLength: Long?
    ) : VideoResult()
}
