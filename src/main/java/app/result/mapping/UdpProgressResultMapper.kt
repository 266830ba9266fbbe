/*
 * Parses a UDP progress result from raw JSON text; this mapper reads only and has no toJson.
 * Header fields use lowercase keys, and the measurement fields use JOB_RESULT_ keys.
 */
package app.result.mapping

import app.job.result.UdpProgressResult
import org.json.JSONObject

/**
 * Maps [UdpProgressResult] from a [String].
 */
class UdpProgressResultMapper : JsonParser<UdpProgressResult, String> {
    override fun fromJson(input: String): UdpProgressResult {
        // The JSONObject constructor throws JSONException on malformed text, and each get call
        // below throws when its key is absent or of the wrong type, so one missing field fails the
        // whole parse.
        val jsonObject = JSONObject(input)
        // packetCount and echoCount come from the sequence-number keys, and the test id string is
        // turned into bytes with Kotlin's default UTF-8 encoding.
        return UdpProgressResult(
            id = jsonObject.getLong("id"),
            taskId = jsonObject.getLong("task_id"),
            taskName = jsonObject.getString("task_name"),
            jobId = jsonObject.getString("job_type"),
            dataEndpoint = jsonObject.getString("data_endpoint"),
            timeOfResult = jsonObject.getLong("time_of_result"),
            isSending = jsonObject.getBoolean("JOB_RESULT_KEY_IS_SENDING_RESULT"),
            payloadSize = jsonObject.getInt("JOB_RESULT_PAYLOAD_LENGTH"),
            echoFactor = jsonObject.getInt("JOB_RESULT_ECHO_FACTOR"),
            packetCount = jsonObject.getInt("JOB_RESULT_SEQUENCE_NUMBER"),
            echoCount = jsonObject.getInt("JOB_RESULT_ECHO_SEQUENCE_NUMBER"),
            elapsedTimeSent = jsonObject.getLong("JOB_RESULT_ELAPSED_SEND_TIME"),
            elapsedTimeEcho = jsonObject.getLong("JOB_RESULT_ELAPSED_RECEIVED_TIME"),
            timestamp = jsonObject.getLong("JOB_RESULT_SEND_TIME"),
            testId = jsonObject.getString("JOB_RESULT_TEST_ID").toByteArray(),
            url = jsonObject.getString("JOB_RESULT_URL"),
            testName = jsonObject.getString("JOB_RESULT_TEST_NAME")
        )
    }
}
