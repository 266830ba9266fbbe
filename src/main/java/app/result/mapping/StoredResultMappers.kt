package app.result.mapping

import app.data.model.CoreResultItem
import app.report.AppInfo
import app.report.ConfigInfo
import app.report.DownloadSpeedResult
import app.report.IpInfo
import app.report.LatencyInfo
import app.report.VideoResult.VideoSpeedResult
import app.sdk.core.report.job.result.SpeedResult
import com.google.android.material.R
import org.json.JSONArray
import org.json.JSONObject

// Storage mappers of the result types that ResultMappers holds beside the existing ones. Each
// toJson writes the keys its fromJson reads; optional fields are left out when null.

/** Reads a stored core record from its text. */
class CoreResultMapper(val parser: CoreResultParser) : JsonParser<CoreResultItem, String> {
    override fun fromJson(input: String): CoreResultItem = parser.parse(JSONObject(input))
}

/** Reads a stored latency result from its text. */
class LatencyResultMapper(val parser: LatencyResultParser) : JsonParser<LatencyInfo, String> {
    override fun fromJson(input: String): LatencyInfo = parser.fromJson(JSONObject(input))
}

/** The latency result with one object per endpoint under "latency_results". */
class LatencyResultParser : JsonResultMapper<LatencyInfo>() {
    override fun fromJson(input: JSONObject): LatencyInfo {
        val header = parseHeader(input)
        val array = input.getJSONArray("latency_results")
        return LatencyInfo(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            unreliable = R.style.u(input, "latency_unreliable"),
            events = R.style.z(input, "latency_events"),
            list = (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                SpeedResult(
                    o.getString("name"), o.getString("url"), R.style.z(o, "host"), o.getDouble("mean").toFloat(),
                    o.getDouble("median").toFloat(), o.getInt("min"), o.getInt("max"), o.getInt("nr"),
                    o.getString("list"), R.style.z(o, "ip"), o.getDouble("succ").toFloat(), o.getString("full")
                )
            }
        )
    }

    override fun toJson(input: LatencyInfo): JSONObject = createJsonObject(input).apply {
        R.style.U(this, "latency_unreliable", input.unreliable)
        R.style.U(this, "latency_events", input.events)
        put("latency_results", JSONArray(input.list.map {
            JSONObject().put("name", it.name).put("url", it.url).putOpt("host", it.host).put("mean", it.mean.toDouble())
                .put("median", it.median.toDouble()).put("min", it.min).put("max", it.max).put("nr", it.nr)
                .put("list", it.list).putOpt("ip", it.ip).put("succ", it.succ.toDouble()).put("full", it.full)
        }))
    }
}

class DailyResultMapper : JsonResultMapper<AppInfo>() {
    override fun fromJson(input: JSONObject): AppInfo {
        val header = parseHeader(input)
        return AppInfo(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            cohortId = input.getString("COHORT_ID"),
            appVrsCode = input.getString("app_version"),
            dcVrsCode = input.getString("DC_VRS_CODE"),
            dbVrsCode = input.getInt("DB_VRS_CODE"),
            androidVrs = input.getString("ANDROID_VRS"),
            androidSdk = input.getString("device_sdk_int"),
            clientVrsCode = input.getLong("CLIENT_VRS_CODE"),
            reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
            reportConfigId = input.getInt("REPORT_CONFIG_ID"),
            configHash = input.getString("CONFIG_HASH"),
            networkRoaming = input.getBoolean("network_roaming"),
            pmReadPhoneState = R.style.u(input, "pm_read_phone_state"),
            pmAccessFineLocation = R.style.u(input, "pm_access_fine_location"),
            pmAccessCoarseLocation = R.style.u(input, "pm_access_coarse_location"),
            pmAccessBackgroundLocation = R.style.u(input, "pm_access_background_location"),
            exoplayerVersion = R.style.z(input, "exoplayer_version"),
            exoplayerDashAvailable = R.style.o(input, "exoplayer_dash_available"),
            kotlinVersion = R.style.z(input, "kotlin_version"),
            androidMinSdk = R.style.u(input, "android_min_sdk")
        )
    }

    override fun toJson(input: AppInfo): JSONObject = createJsonObject(input).apply {
        put("COHORT_ID", input.cohortId)
        put("app_version", input.appVrsCode)
        put("DC_VRS_CODE", input.dcVrsCode)
        put("DB_VRS_CODE", input.dbVrsCode)
        put("ANDROID_VRS", input.androidVrs)
        put("device_sdk_int", input.androidSdk)
        put("CLIENT_VRS_CODE", input.clientVrsCode)
        put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        put("REPORT_CONFIG_ID", input.reportConfigId)
        put("CONFIG_HASH", input.configHash)
        put("network_roaming", input.networkRoaming)
        R.style.U(this, "pm_read_phone_state", input.pmReadPhoneState)
        R.style.U(this, "pm_access_fine_location", input.pmAccessFineLocation)
        R.style.U(this, "pm_access_coarse_location", input.pmAccessCoarseLocation)
        R.style.U(this, "pm_access_background_location", input.pmAccessBackgroundLocation)
        R.style.U(this, "exoplayer_version", input.exoplayerVersion)
        R.style.U(this, "exoplayer_dash_available", input.exoplayerDashAvailable)
        R.style.U(this, "kotlin_version", input.kotlinVersion)
        R.style.U(this, "android_min_sdk", input.androidMinSdk)
    }
}

class ReflectionResultMapper : JsonResultMapper<ConfigInfo>() {
    override fun fromJson(input: JSONObject): ConfigInfo {
        val header = parseHeader(input)
        return ConfigInfo(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            appVrsCode = input.getString("app_version"),
            dcVrsCode = input.getString("DC_VRS_CODE"),
            dbVrsCode = input.getInt("DB_VRS_CODE"),
            androidVrs = input.getString("ANDROID_VRS"),
            androidSdk = input.getString("device_sdk_int"),
            clientVrsCode = input.getLong("CLIENT_VRS_CODE"),
            cohortId = input.getString("COHORT_ID"),
            reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
            reportConfigId = input.getInt("REPORT_CONFIG_ID"),
            configHash = input.getString("CONFIG_HASH"),
            reflection = R.style.z(input, "REFLECTION")
        )
    }

    override fun toJson(input: ConfigInfo): JSONObject = createJsonObject(input).apply {
        put("app_version", input.appVrsCode)
        put("DC_VRS_CODE", input.dcVrsCode)
        put("DB_VRS_CODE", input.dbVrsCode)
        put("ANDROID_VRS", input.androidVrs)
        put("device_sdk_int", input.androidSdk)
        put("CLIENT_VRS_CODE", input.clientVrsCode)
        put("COHORT_ID", input.cohortId)
        put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        put("REPORT_CONFIG_ID", input.reportConfigId)
        put("CONFIG_HASH", input.configHash)
        R.style.U(this, "REFLECTION", input.reflection)
    }
}

/** Uses the same keys as UploadResultMapper with the download_ prefix. */
class DownloadResultMapper : JsonResultMapper<DownloadSpeedResult>() {
    override fun fromJson(input: JSONObject): DownloadSpeedResult {
        val header = parseHeader(input)
        return DownloadSpeedResult(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            tts = input.getLong("download_time_response"),
            speed = input.getLong("download_speed"),
            speedTrimmed = input.getLong("trimmed_download_speed"),
            size = input.getLong("download_file_size"),
            time = R.style.x(input, "download_last_time"),
            filesizes = R.style.z(input, "download_file_sizes"),
            times = R.style.z(input, "download_times"),
            cdn = input.getString("download_cdn_name"),
            ip = input.getString("download_ip"),
            host = input.getString("download_host"),
            threads = input.getInt("download_thread_count"),
            unreliable = input.getInt("download_unreliability"),
            events = R.style.z(input, "download_events")
        )
    }

    override fun toJson(input: DownloadSpeedResult): JSONObject = createJsonObject(input).apply {
        put("download_time_response", input.tts)
        put("download_speed", input.speed)
        put("trimmed_download_speed", input.speedTrimmed)
        put("download_file_size", input.size)
        R.style.U(this, "download_last_time", input.time)
        R.style.U(this, "download_file_sizes", input.filesizes)
        R.style.U(this, "download_times", input.times)
        put("download_cdn_name", input.cdn)
        put("download_ip", input.ip)
        put("download_host", input.host)
        put("download_thread_count", input.threads)
        put("download_unreliability", input.unreliable)
        R.style.U(this, "download_events", input.events)
    }
}

class PublicIpResultMapper : JsonResultMapper<IpInfo>() {
    override fun fromJson(input: JSONObject): IpInfo {
        val header = parseHeader(input)
        return IpInfo(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            publicIp = R.style.z(input, "public_ip"),
            localIps = R.style.z(input, "local_ips")
        )
    }

    override fun toJson(input: IpInfo): JSONObject = createJsonObject(input).apply {
        R.style.U(this, "public_ip", input.publicIp)
        R.style.U(this, "local_ips", input.localIps)
    }
}

/** Every video field but the two flags is optional; keys are the field names in snake case. */
class VideoResultMapper : JsonResultMapper<VideoSpeedResult>() {
    override fun fromJson(input: JSONObject): VideoSpeedResult {
        val header = parseHeader(input)
        return VideoSpeedResult(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            initialisationTime = R.style.x(input, "initialisation_time"),
            timeToFirstFrame = R.style.x(input, "time_to_first_frame"),
            bufferingTime = R.style.x(input, "buffering_time"),
            bufferingCounter = R.style.u(input, "buffering_counter"),
            seekingTime = R.style.x(input, "seeking_time"),
            seekingCounter = R.style.u(input, "seeking_counter"),
            events = R.style.z(input, "events"),
            traffic = R.style.z(input, "traffic"),
            platformTested = R.style.z(input, "platform_tested"),
            interfaceUsed = R.style.z(input, "interface_used"),
            resourceUsed = R.style.z(input, "resource_used"),
            resourceDuration = R.style.x(input, "resource_duration"),
            networkChanged = input.getBoolean("network_changed"),
            requestedQuality = R.style.z(input, "requested_quality"),
            qualityChanged = input.getBoolean("quality_changed"),
            host = R.style.z(input, "host"),
            ip = R.style.z(input, "ip"),
            testDuration = R.style.x(input, "test_duration"),
            bitrate = R.style.u(input, "bitrate"),
            mime = R.style.z(input, "mime"),
            videoHeight = R.style.u(input, "video_height"),
            videoWidth = R.style.u(input, "video_width"),
            codec = R.style.z(input, "codec"),
            profile = R.style.u(input, "profile"),
            level = R.style.u(input, "level"),
            initialBufferTime = R.style.x(input, "initial_buffer_time"),
            stallingRatio = R.style.q(input, "stalling_ratio"),
            videoPlayDuration = R.style.x(input, "video_play_duration"),
            videoResolution = R.style.z(input, "video_resolution"),
            videoCode = R.style.z(input, "video_code"),
            videoCodeProfile = R.style.z(input, "video_code_profile"),
            bufferingUpdates = R.style.z(input, "buffering_updates"),
            timeoutReason = R.style.z(input, "timeout_reason"),
            requestedVideoLength = R.style.x(input, "requested_video_length")
        )
    }

    override fun toJson(input: VideoSpeedResult): JSONObject = createJsonObject(input).apply {
        listOf(
            "initialisation_time" to input.initialisationTime, "time_to_first_frame" to input.timeToFirstFrame,
            "buffering_time" to input.bufferingTime, "buffering_counter" to input.bufferingCounter,
            "seeking_time" to input.seekingTime, "seeking_counter" to input.seekingCounter,
            "events" to input.events, "traffic" to input.traffic, "platform_tested" to input.platformTested,
            "interface_used" to input.interfaceUsed, "resource_used" to input.resourceUsed,
            "resource_duration" to input.resourceDuration, "network_changed" to input.networkChanged,
            "requested_quality" to input.requestedQuality, "quality_changed" to input.qualityChanged,
            "host" to input.host, "ip" to input.ip, "test_duration" to input.testDuration,
            "bitrate" to input.bitrate, "mime" to input.mime, "video_height" to input.videoHeight,
            "video_width" to input.videoWidth, "codec" to input.codec, "profile" to input.profile,
            "level" to input.level, "initial_buffer_time" to input.initialBufferTime,
            "stalling_ratio" to input.stallingRatio, "video_play_duration" to input.videoPlayDuration,
            "video_resolution" to input.videoResolution, "video_code" to input.videoCode,
            "video_code_profile" to input.videoCodeProfile, "buffering_updates" to input.bufferingUpdates,
            "timeout_reason" to input.timeoutReason, "requested_video_length" to input.requestedVideoLength
        ).forEach { (key, value) -> R.style.U(this, key, value) }
    }
}
