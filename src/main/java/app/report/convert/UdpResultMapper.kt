/*
 * Flattens a UdpResult into a map of UDP_ fields; the cast throws for any other input, and events,
 * host, ip and the time lists go through JsonValues.putIfNotNull.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.UdpResult
import app.util.JsonValues
import kotlin.math.roundToLong

class UdpResultMapper : Converter<Any?,Any?>{
    override fun map(input: Any?): Any {
        val result = input as UdpResult
        val fields = HashMap<String, Any?>()
        // roundToLong rounds to the nearest whole number with ties upward, so 2.5 gives 3, and it
        // throws on NaN.
        fields["UDP_ECHO_FACTOR"] = result.echoFactor.roundToLong()
        JsonValues.putIfNotNull(fields, "UDP_EVENTS", result.events)
        JsonValues.putIfNotNull(fields, "UDP_HOST", result.host)
        JsonValues.putIfNotNull(fields, "UDP_IP", result.ip)
        // The boolean is stored as 1 or 0, so true gives 1.
        fields["UDP_NETWORK_CHANGED"] = if (result.networkChanged) 1 else 0
        fields["UDP_PACKETS_SENT"] = result.packetsSent
        fields["UDP_PAYLOAD_SIZE"] = result.payloadSize
        JsonValues.putIfNotNull(fields, "UDP_RECEIVED_TIMES", result.receivedTimes)
        JsonValues.putIfNotNull(fields, "UDP_SENT_TIMES", result.sentTimes)
        fields["UDP_TARGET_SEND_KBPS"] = result.targetSendKbps
        fields["UDP_TEST_NAME"] = result.testName

        return fields
    }
}
