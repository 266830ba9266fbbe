/*
 * Converts each stored result type between its JSON record and its data class. Every mapper reads
 * the common header with parseHeader and writes it with createJsonObject, then handles its own
 * keys. Required fields use JSONObject getters, which throw JSONException when a key is missing or
 * holds a value that can't be converted. Optional fields go through the JsonValues helpers and are
 * written with putIfNotNull. The two text-based mappers wrap the string in a JSONObject first, so
 * malformed text also fails with JSONException. Key spellings, including the upper-case ones, must
 * match between fromJson and toJson, or a record does not survive a round trip.
 */
package app.result.mapping

import app.data.model.CoreResultItem
import app.report.AppInfo
import app.report.ConfigInfo
import app.report.DownloadSpeedResult
import app.report.IpInfo
import app.report.LatencyInfo
import app.report.VideoResult.VideoSpeedResult
import app.sdk.core.report.job.result.SpeedResult
import app.util.JsonValues
import org.json.JSONArray
import org.json.JSONObject

// Storage mappers of the result types that ResultMappers holds. Each toJson writes
// the keys its fromJson reads; optional fields are left out when null.

/** Reads a stored core record from its text. */
class CoreResultMapper(val parser: CoreResultParser) : JsonParser<CoreResultItem, String> {
    /**
     * The injected CoreResultParser does the parsing; this mapper only turns the text into a
     * JSONObject first.
     */
    override fun fromJson(input: String): CoreResultItem = parser.parse(JSONObject(input))
}

/** Reads a stored latency result from its text. */
class LatencyResultMapper(val parser: LatencyResultParser) : JsonParser<LatencyInfo, String> {
    /**
     * Calls fromJson on LatencyResultParser, whose override does the work, so the result is the
     * same as parsing the object directly.
     */
    override fun fromJson(input: String): LatencyInfo = parser.fromJson(JSONObject(input))
}

/** The latency result with one object per endpoint under "latency_results". */
class LatencyResultParser : JsonResultMapper<LatencyInfo>() {
    /**
     * Reads the header, then builds one SpeedResult per array element, keeping their stored order.
     */
    override fun fromJson(input: JSONObject): LatencyInfo {
        val header = parseHeader(input)
        // getJSONArray throws when latency_results is absent, so a record without it fails instead
        // of giving an empty list; an empty array gives an empty list.
        val array = input.getJSONArray("latency_results")
        return LatencyInfo(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            unreliable = JsonValues.intOrNull(input, "latency_unreliable"),
            events = JsonValues.stringOrNull(input, "latency_events"),
            list = (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                // The arguments are positional, so their order must follow SpeedResult's
                // constructor. mean, median and succ are stored as doubles and narrowed to Float
                // here, so a stored 12.345678901 comes back as about 12.345679.
                SpeedResult(
                    o.getString("name"), o.getString("url"), JsonValues.stringOrNull(o, "host"), o.getDouble("mean").toFloat(),
                    o.getDouble("median").toFloat(), o.getInt("min"), o.getInt("max"), o.getInt("nr"),
                    o.getString("list"), JsonValues.stringOrNull(o, "ip"), o.getDouble("succ").toFloat(), o.getString("full")
                )
            }
        )
    }

    /**
     * Writes the unreliability and events keys only when they are set, then the array. An empty
     * list still writes an empty latency_results array, which fromJson needs.
     */
    override fun toJson(input: LatencyInfo): JSONObject = createJsonObject(input).apply {
        JsonValues.putIfNotNull(this, "latency_unreliable", input.unreliable)
        JsonValues.putIfNotNull(this, "latency_events", input.events)
        put("latency_results", JSONArray(input.list.map {
            // The floats are widened to Double to match the getDouble reads in fromJson. putOpt
            // drops a null host or ip, so fromJson reads them back as null through stringOrNull.
            JSONObject().put("name", it.name).put("url", it.url).putOpt("host", it.host).put("mean", it.mean.toDouble())
                .put("median", it.median.toDouble()).put("min", it.min).put("max", it.max).put("nr", it.nr)
                .put("list", it.list).putOpt("ip", it.ip).put("succ", it.succ.toDouble()).put("full", it.full)
        }))
    }
}

/**
 * Stores AppInfo. The version, config and roaming fields are required, under a mix of upper- and
 * lower-case keys that must be kept exactly. The permission flags and library details are
 * optional.
 */
class DailyResultMapper : JsonResultMapper<AppInfo>() {
    /**
     * androidSdk is a string stored under device_sdk_int, so it is read with getString. The
     * org.json getString also coerces a stored number to its text, so a numeric value still reads
     * back as a string.
     */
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
            pmReadPhoneState = JsonValues.intOrNull(input, "pm_read_phone_state"),
            pmAccessFineLocation = JsonValues.intOrNull(input, "pm_access_fine_location"),
            pmAccessCoarseLocation = JsonValues.intOrNull(input, "pm_access_coarse_location"),
            pmAccessBackgroundLocation = JsonValues.intOrNull(input, "pm_access_background_location"),
            exoplayerVersion = JsonValues.stringOrNull(input, "exoplayer_version"),
            exoplayerDashAvailable = JsonValues.booleanOrNull(input, "exoplayer_dash_available"),
            kotlinVersion = JsonValues.stringOrNull(input, "kotlin_version"),
            androidMinSdk = JsonValues.intOrNull(input, "android_min_sdk")
        )
    }

    /**
     * Writes the same set of keys that fromJson reads; an absent optional value stays absent, so
     * it reads back as null rather than as a default.
     */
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
        // A permission flag of 0 or -1 is written as it is; only null is left out.
        JsonValues.putIfNotNull(this, "pm_read_phone_state", input.pmReadPhoneState)
        JsonValues.putIfNotNull(this, "pm_access_fine_location", input.pmAccessFineLocation)
        JsonValues.putIfNotNull(this, "pm_access_coarse_location", input.pmAccessCoarseLocation)
        JsonValues.putIfNotNull(this, "pm_access_background_location", input.pmAccessBackgroundLocation)
        JsonValues.putIfNotNull(this, "exoplayer_version", input.exoplayerVersion)
        JsonValues.putIfNotNull(this, "exoplayer_dash_available", input.exoplayerDashAvailable)
        JsonValues.putIfNotNull(this, "kotlin_version", input.kotlinVersion)
        JsonValues.putIfNotNull(this, "android_min_sdk", input.androidMinSdk)
    }
}

/**
 * Stores ConfigInfo with the same version and config keys as DailyResultMapper, minus roaming and
 * the optional app fields, plus an optional REFLECTION string.
 */
class ReflectionResultMapper : JsonResultMapper<ConfigInfo>() {
    /**
     * Named arguments bind each key to its field, so ConfigInfo's order, with COHORT_ID after the
     * version fields, does not depend on the order of the reads.
     */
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
            reflection = JsonValues.stringOrNull(input, "REFLECTION")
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
        // REFLECTION is the only optional key: a null reflection is left out and reads back as
        // null.
        JsonValues.putIfNotNull(this, "REFLECTION", input.reflection)
    }
}

/** Uses the same keys as UploadResultMapper with the download_ prefix. */
class DownloadResultMapper : JsonResultMapper<DownloadSpeedResult>() {
    /**
     * Every key but the last time, file sizes, times and events is required, and a missing one
     * throws JSONException.
     */
    override fun fromJson(input: JSONObject): DownloadSpeedResult {
        val header = parseHeader(input)
        return DownloadSpeedResult(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            tts = input.getLong("download_time_response"),
            speed = input.getLong("download_speed"),
            speedTrimmed = input.getLong("trimmed_download_speed"),
            size = input.getLong("download_file_size"),
            time = JsonValues.longOrNull(input, "download_last_time"),
            filesizes = JsonValues.stringOrNull(input, "download_file_sizes"),
            times = JsonValues.stringOrNull(input, "download_times"),
            cdn = input.getString("download_cdn_name"),
            ip = input.getString("download_ip"),
            host = input.getString("download_host"),
            threads = input.getInt("download_thread_count"),
            unreliable = input.getInt("download_unreliability"),
            events = JsonValues.stringOrNull(input, "download_events")
        )
    }

    override fun toJson(input: DownloadSpeedResult): JSONObject = createJsonObject(input).apply {
        // The key prefix isn't uniform: the trimmed speed is stored under trimmed_download_speed,
        // with the word download in the middle, not at the front.
        put("download_time_response", input.tts)
        put("download_speed", input.speed)
        put("trimmed_download_speed", input.speedTrimmed)
        put("download_file_size", input.size)
        // The optional time, file sizes, times and events are written only when they are set,
        // matching the nullable reads in fromJson.
        JsonValues.putIfNotNull(this, "download_last_time", input.time)
        JsonValues.putIfNotNull(this, "download_file_sizes", input.filesizes)
        JsonValues.putIfNotNull(this, "download_times", input.times)
        put("download_cdn_name", input.cdn)
        put("download_ip", input.ip)
        put("download_host", input.host)
        put("download_thread_count", input.threads)
        put("download_unreliability", input.unreliable)
        JsonValues.putIfNotNull(this, "download_events", input.events)
    }
}

/**
 * Both address fields are optional. A record holding only the header maps to an IpInfo with two
 * nulls, and such an IpInfo maps back to a header-only object.
 */
class PublicIpResultMapper : JsonResultMapper<IpInfo>() {
    override fun fromJson(input: JSONObject): IpInfo {
        val header = parseHeader(input)
        return IpInfo(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            publicIp = JsonValues.stringOrNull(input, "public_ip"),
            localIps = JsonValues.stringOrNull(input, "local_ips")
        )
    }

    override fun toJson(input: IpInfo): JSONObject = createJsonObject(input).apply {
        // Each address is written only when present, so fromJson's stringOrNull reads an absent
        // one back as null.
        JsonValues.putIfNotNull(this, "public_ip", input.publicIp)
        JsonValues.putIfNotNull(this, "local_ips", input.localIps)
    }
}

/** Every video field but the two flags is optional; keys are the field names in snake case. */
class VideoResultMapper : JsonResultMapper<VideoSpeedResult>() {
    /**
     * A missing network_changed or quality_changed makes getBoolean throw JSONException and fails
     * the whole record. stalling_ratio is the only value read as a Double.
     */
    override fun fromJson(input: JSONObject): VideoSpeedResult {
        val header = parseHeader(input)
        return VideoSpeedResult(
            id = header.id, taskId = header.taskId, taskName = header.taskName, jobId = header.jobType,
            dataEndpoint = header.dataEndpoint, timeOfResult = header.time,
            initialisationTime = JsonValues.longOrNull(input, "initialisation_time"),
            timeToFirstFrame = JsonValues.longOrNull(input, "time_to_first_frame"),
            bufferingTime = JsonValues.longOrNull(input, "buffering_time"),
            bufferingCounter = JsonValues.intOrNull(input, "buffering_counter"),
            seekingTime = JsonValues.longOrNull(input, "seeking_time"),
            seekingCounter = JsonValues.intOrNull(input, "seeking_counter"),
            events = JsonValues.stringOrNull(input, "events"),
            traffic = JsonValues.stringOrNull(input, "traffic"),
            platformTested = JsonValues.stringOrNull(input, "platform_tested"),
            interfaceUsed = JsonValues.stringOrNull(input, "interface_used"),
            resourceUsed = JsonValues.stringOrNull(input, "resource_used"),
            resourceDuration = JsonValues.longOrNull(input, "resource_duration"),
            networkChanged = input.getBoolean("network_changed"),
            requestedQuality = JsonValues.stringOrNull(input, "requested_quality"),
            qualityChanged = input.getBoolean("quality_changed"),
            host = JsonValues.stringOrNull(input, "host"),
            ip = JsonValues.stringOrNull(input, "ip"),
            testDuration = JsonValues.longOrNull(input, "test_duration"),
            bitrate = JsonValues.intOrNull(input, "bitrate"),
            mime = JsonValues.stringOrNull(input, "mime"),
            videoHeight = JsonValues.intOrNull(input, "video_height"),
            videoWidth = JsonValues.intOrNull(input, "video_width"),
            codec = JsonValues.stringOrNull(input, "codec"),
            profile = JsonValues.intOrNull(input, "profile"),
            level = JsonValues.intOrNull(input, "level"),
            initialBufferTime = JsonValues.longOrNull(input, "initial_buffer_time"),
            stallingRatio = JsonValues.doubleOrNull(input, "stalling_ratio"),
            videoPlayDuration = JsonValues.longOrNull(input, "video_play_duration"),
            videoResolution = JsonValues.stringOrNull(input, "video_resolution"),
            videoCode = JsonValues.stringOrNull(input, "video_code"),
            videoCodeProfile = JsonValues.stringOrNull(input, "video_code_profile"),
            bufferingUpdates = JsonValues.stringOrNull(input, "buffering_updates"),
            timeoutReason = JsonValues.stringOrNull(input, "timeout_reason"),
            requestedVideoLength = JsonValues.longOrNull(input, "requested_video_length")
        )
    }

    /**
     * Builds key-value pairs and writes each one through putIfNotNull. The two Boolean flags,
     * which are never null, are therefore always written, while null measurements are dropped.
     * Adding a field means adding its pair here and its read in fromJson under the same key.
     */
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
        ).forEach { (key, value) -> JsonValues.putIfNotNull(this, key, value) }
    }
}
