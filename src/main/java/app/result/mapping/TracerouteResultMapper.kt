/*
 * Converts a full traceroute result to and from JSON. The hop list and events travel as JSON
 * arrays and the other fields as strings, while the header comes from the base class helpers.
 */
package app.result.mapping

import app.report.TracerouteResult
import app.util.JsonValues
import org.json.JSONArray
import org.json.JSONObject

/**
 * Maps a [TracerouteResult] to and from a [JSONObject].
 */
class TracerouteResultMapper : JsonResultMapper<TracerouteResult>() {
    /**
     * optString turns a stored JSONArray into its text, which the JSONArray constructor parses
     * back, so arrays written by toJson round-trip. Each array key must hold array text, because
     * the constructor throws JSONException on anything else.
     */
    override fun fromJson(input: JSONObject): TracerouteResult {
        val header = parseHeader(input)
        return TracerouteResult(
            id = header.id,
            taskId = header.taskId,
            taskName = header.taskName,
            jobId = header.jobType,
            dataEndpoint = header.dataEndpoint,
            timeOfResult = header.time,
            traceroute = JSONArray(input.optString("TRACEROUTE")),
            events = JSONArray(input.optString("TR_EVENTS")),
            endpoint = input.optString("TR_ENDPOINT"),
            ipAddress = input.optString("TR_IP_ADDRESS")
        )
    }

    override fun toJson(input: TracerouteResult): JSONObject {
        val jsonObject = createJsonObject(input)
        // This is written after createJsonObject, so TIME holds timeOfResult even if the base
        // object already set it.
        jsonObject.put("TIME", input.timeOfResult)
        JsonValues.putIfNotNull(jsonObject, "TRACEROUTE", input.traceroute)
        JsonValues.putIfNotNull(jsonObject, "TR_EVENTS", input.events)
        JsonValues.putIfNotNull(jsonObject, "TR_ENDPOINT", input.endpoint)
        JsonValues.putIfNotNull(jsonObject, "TR_IP_ADDRESS", input.ipAddress)
        return jsonObject
    }
}
