/*
 * Converts a UDP test result to and from a JSONObject on top of JsonResultMapper's header
 * handling. The counters, network-changed flag and test name are required on read. The provider,
 * address, timing, traffic and event strings are optional in both directions.
 */
package app.result.mapping

import app.report.UdpResult
import app.util.JsonValues
import org.json.JSONObject

class UdpResultMapper : JsonResultMapper<UdpResult>() {
    /**
     * getInt, getBoolean and getString throw JSONException when a required key is absent, while
     * the stringOrNull reads leave their fields null instead. echoFactor falls back to 0f when
     * floatOrNull gives null, so a stored result without that key still parses.
     */
    override fun fromJson(input: JSONObject): UdpResult {
        val header = parseHeader(input)
        return UdpResult(
            id = header.id,
            taskId = header.taskId,
            taskName = header.taskName,
            jobId = header.jobType,
            dataEndpoint = header.dataEndpoint,
            timeOfResult = header.time,
            packetsSent = input.getInt("JOB_RESULT_PACKETS_SENT"),
            payloadSize = input.getInt("JOB_RESULT_PAYLOAD_SIZE"),
            targetSendKbps = input.getInt("JOB_RESULT_TARGET_SEND_KBPS"),
            echoFactor = JsonValues.floatOrNull(input, "JOB_RESULT_ECHO_FACTOR") ?: 0f,
            providerName = JsonValues.stringOrNull(input, "JOB_RESULT_PROVIDER_NAME"),
            ip = JsonValues.stringOrNull(input, "JOB_RESULT_IP"),
            host = JsonValues.stringOrNull(input, "JOB_RESULT_HOST"),
            sentTimes = JsonValues.stringOrNull(input, "JOB_RESULT_SENT_TIMES"),
            receivedTimes = JsonValues.stringOrNull(input, "JOB_RESULT_RECEIVED_TIMES"),
            traffic = JsonValues.stringOrNull(input, "JOB_RESULT_TRAFFIC"),
            networkChanged = input.getBoolean("JOB_RESULT_NETWORK_CHANGED"),
            events = JsonValues.stringOrNull(input, "JOB_RESULT_EVENTS"),
            testName = input.getString("JOB_RESULT_TEST_NAME")
        )
    }

    /**
     * Every key that fromJson reads with a get call is put here, so a round trip does not throw.
     * Nullable strings go through putIfNotNull and are left out when null. No TIME key is written
     * here, so the stored time depends on createJsonObject alone.
     */
    override fun toJson(input: UdpResult): JSONObject {
        val jsonObject = this.createJsonObject(input)
        jsonObject.put("JOB_RESULT_PACKETS_SENT", input.packetsSent)
        jsonObject.put("JOB_RESULT_PAYLOAD_SIZE", input.payloadSize)
        jsonObject.put("JOB_RESULT_TARGET_SEND_KBPS", input.targetSendKbps)
        jsonObject.put("JOB_RESULT_ECHO_FACTOR", input.echoFactor)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_PROVIDER_NAME", input.providerName)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_IP", input.ip)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_HOST", input.host)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_SENT_TIMES", input.sentTimes)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_RECEIVED_TIMES", input.receivedTimes)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_TRAFFIC", input.traffic)
        jsonObject.put("JOB_RESULT_NETWORK_CHANGED", input.networkChanged)
        JsonValues.putIfNotNull(jsonObject, "JOB_RESULT_EVENTS", input.events)
        jsonObject.put("JOB_RESULT_TEST_NAME", input.testName)
        return jsonObject
    }
}
