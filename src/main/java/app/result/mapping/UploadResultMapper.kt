/*
 * Converts an upload speed test result to and from a JSONObject, reusing JsonResultMapper's header
 * helpers for id, task, job, endpoint and time. Both directions must use the same key strings,
 * since fromJson reads most fields with get calls that throw on a missing key.
 */
package app.result.mapping

import app.report.UploadResult
import app.util.JsonValues
import org.json.JSONObject

class UploadResultMapper : JsonResultMapper<UploadResult>() {
    /**
     * Most fields use get calls and throw JSONException when absent. lastTime, fileSizes, times
     * and events are read through the JsonValues helpers instead. The key trimmed_upload_speed breaks the
     * upload_ prefix pattern and must match toJson exactly.
     */
    override fun fromJson(input: JSONObject): UploadResult {
        // For example, a stored object missing upload_speed throws at that getLong, while one
        // missing upload_last_time yields lastTime = null.
        val header = parseHeader(input)
        return UploadResult(
            id = header.id,
            taskId = header.taskId,
            taskName = header.taskName,
            jobId = header.jobType,
            dataEndpoint = header.dataEndpoint,
            timeOfResult = header.time,
            timeResponse = input.getLong("upload_time_response"),
            speed = input.getLong("upload_speed"),
            trimmedSpeed = input.getLong("trimmed_upload_speed"),
            fileSize = input.getLong("upload_file_size"),
            lastTime = JsonValues.longOrNull(input, "upload_last_time"),
            fileSizes = JsonValues.stringOrNull(input, "upload_file_sizes"),
            times = JsonValues.stringOrNull(input, "upload_times"),
            cdnName = input.getString("upload_cdn_name"),
            ip = input.getString("upload_ip"),
            host = input.getString("upload_host"),
            threadCount = input.getInt("upload_thread_count"),
            unreliability = input.getInt("upload_unreliability"),
            events = JsonValues.stringOrNull(input, "upload_events"),
            monitorType = input.getInt("upload_monitor_type"),
            speedBuffer = input.getLong("upload_speed_buffer"),
            trimmedSpeedBuffer = input.getLong("upload_trimmed_speed_buffer"),
            testDuration = input.getLong("upload_test_duration")
        )
    }

    /**
     * Each key that fromJson reads with a get call is put here, so objects built by this method
     * parse back. lastTime, fileSizes, times and events are written only when non-null, which
     * matches fromJson reading them through the nullable helpers.
     */
    override fun toJson(input: UploadResult): JSONObject {
        val jsonObject = createJsonObject(input)
        jsonObject.put("upload_time_response", input.timeResponse)
        jsonObject.put("upload_speed", input.speed)
        jsonObject.put("trimmed_upload_speed", input.trimmedSpeed)
        jsonObject.put("upload_file_size", input.fileSize)
        JsonValues.putIfNotNull(jsonObject, "upload_last_time", input.lastTime)
        JsonValues.putIfNotNull(jsonObject, "upload_file_sizes", input.fileSizes)
        JsonValues.putIfNotNull(jsonObject, "upload_times", input.times)
        // The put order differs from the read order, which has no effect because JSONObject keys
        // are looked up by name.
        jsonObject.put("upload_ip", input.ip)
        jsonObject.put("upload_host", input.host)
        jsonObject.put("upload_thread_count", input.threadCount)
        jsonObject.put("upload_cdn_name", input.cdnName)
        jsonObject.put("upload_unreliability", input.unreliability)
        JsonValues.putIfNotNull(jsonObject, "upload_events", input.events)
        jsonObject.put("upload_monitor_type", input.monitorType)
        jsonObject.put("upload_speed_buffer", input.speedBuffer)
        jsonObject.put("upload_trimmed_speed_buffer", input.trimmedSpeedBuffer)
        jsonObject.put("upload_test_duration", input.testDuration)
        return jsonObject
    }
}
