package app.result.mapping

import com.google.android.material.R
import app.report.UdpResult
import org.json.JSONObject

class UdpResultMapper : JsonResultMapper<UdpResult>() {
    /**
     * Fields read with get calls throw JSONException when absent. The echo factor falls back to 0f
     * when its lookup yields null, so that key may be missing.
     */
    override fun fromJson(input: JSONObject): UdpResult {
        val coreResult = parseHeader(input)
        return UdpResult(
            id = coreResult.id,
            taskId = coreResult.taskId,
            taskName = coreResult.taskName,
            jobId = coreResult.jobType,
            dataEndpoint = coreResult.dataEndpoint,
            timeOfResult = coreResult.time,
            packetsSent = input.getInt("JOB_RESULT_PACKETS_SENT"),
            payloadSize = input.getInt("JOB_RESULT_PAYLOAD_SIZE"),
            targetSendKbps = input.getInt("JOB_RESULT_TARGET_SEND_KBPS"),
            echoFactor = R.style.r(input, "JOB_RESULT_ECHO_FACTOR") ?: 0f,
            providerName = R.style.z(input, "JOB_RESULT_PROVIDER_NAME"),
            ip = R.style.z(input, "JOB_RESULT_IP"),
            host = R.style.z(input, "JOB_RESULT_HOST"),
            sentTimes = R.style.z(input, "JOB_RESULT_SENT_TIMES"),
            receivedTimes = R.style.z(input, "JOB_RESULT_RECEIVED_TIMES"),
            traffic = R.style.z(input, "JOB_RESULT_TRAFFIC"),
            networkChanged = input.getBoolean("JOB_RESULT_NETWORK_CHANGED"),
            events = R.style.z(input, "JOB_RESULT_EVENTS"),
            testName = input.getString("JOB_RESULT_TEST_NAME")
        )
    }

    /**
     * Key names must stay in step with fromJson. The fields that fromJson reads with get calls are
     * written here with put.
     */
    override fun toJson(input: UdpResult): JSONObject {
        val jsonObject = this.createJsonObject(input)
        jsonObject.put("JOB_RESULT_PACKETS_SENT", input.packetsSent)
        jsonObject.put("JOB_RESULT_PAYLOAD_SIZE", input.payloadSize)
        jsonObject.put("JOB_RESULT_TARGET_SEND_KBPS", input.targetSendKbps)
        jsonObject.put("JOB_RESULT_ECHO_FACTOR", input.echoFactor)
        R.style.U(jsonObject, "JOB_RESULT_PROVIDER_NAME", input.providerName)
        R.style.U(jsonObject, "JOB_RESULT_IP", input.ip)
        R.style.U(jsonObject, "JOB_RESULT_HOST", input.host)
        R.style.U(jsonObject, "JOB_RESULT_SENT_TIMES", input.sentTimes)
        R.style.U(jsonObject, "JOB_RESULT_RECEIVED_TIMES", input.receivedTimes)
        R.style.U(jsonObject, "JOB_RESULT_TRAFFIC", input.traffic)
        jsonObject.put("JOB_RESULT_NETWORK_CHANGED", input.networkChanged)
        R.style.U(jsonObject, "JOB_RESULT_EVENTS", input.events)
        jsonObject.put("JOB_RESULT_TEST_NAME", input.testName)
        return jsonObject
    }
}
