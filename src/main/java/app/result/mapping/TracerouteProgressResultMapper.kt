/*
 * Converts one traceroute hop result to and from JSON. Header fields go through the base class's
 * parseHeader and createJsonObject, and the hop, endpoint and IP use their own keys.
 */
package app.result.mapping

import app.job.result.TracerouteHopResult
import app.util.JsonValues
import org.json.JSONObject

class TracerouteProgressResultMapper : JsonResultMapper<TracerouteHopResult>() {
    /**
     * Hop fields use optString, so a missing key becomes an empty string rather than an exception,
     * and a hop written with a null field reads back as empty.
     */
    override fun fromJson(input: JSONObject): TracerouteHopResult {
        val header = parseHeader(input)
        return TracerouteHopResult(
            id = header.id,
            taskId = header.taskId,
            taskName = header.taskName,
            jobId = header.jobType,
            dataEndpoint = header.dataEndpoint,
            timeOfResult = header.time,
            hop = input.optString("JOB_RESULT_TRACEROUTE_HOP"),
            endpoint = input.optString("JOB_RESULT_TRACEROUTE_ENDPOINT"),
            ip = input.optString("JOB_RESULT_TRACEROUTE_IP")
        )
    }

    override fun toJson(input: TracerouteHopResult): JSONObject {
        val jsonObject = this.createJsonObject(input)
        // put replaces any existing value, so TIME ends up holding timeOfResult whatever
        // createJsonObject wrote.
        jsonObject.put("TIME", input.timeOfResult)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_TRACEROUTE_HOP", input.hop)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_TRACEROUTE_ENDPOINT", input.endpoint)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_TRACEROUTE_IP", input.ip)
        return jsonObject
    }
}
