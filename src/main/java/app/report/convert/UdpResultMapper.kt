package app.report.convert

import app.result.mapping.Converter
import app.report.UdpResult
import app.util.JsonValues
import kotlin.math.roundToLong

class UdpResultMapper : Converter<Any?,Any?>{
    /**
     * Input must be a UdpResult, or the cast throws.
     */
    override fun map(input: Any?): Any {
        val readValueAs_tr = input as UdpResult
        val _tr = HashMap<String, Any?>()
        // Rounded to the nearest whole number, so 2.5 becomes 3 and 2.4 becomes 2.
        _tr["UDP_ECHO_FACTOR"] = readValueAs_tr.echoFactor.roundToLong()
        JsonValues.putIfNotNull(_tr, "UDP_EVENTS", readValueAs_tr.events)
        JsonValues.putIfNotNull(_tr, "UDP_HOST", readValueAs_tr.host)
        JsonValues.putIfNotNull(_tr, "UDP_IP", readValueAs_tr.ip)
        // The boolean is stored as 1 or 0.
        _tr["UDP_NETWORK_CHANGED"] = if (readValueAs_tr.networkChanged) 1 else 0
        _tr["UDP_PACKETS_SENT"] = readValueAs_tr.packetsSent
        _tr["UDP_PAYLOAD_SIZE"] = readValueAs_tr.payloadSize
        JsonValues.putIfNotNull(_tr, "UDP_RECEIVED_TIMES", readValueAs_tr.receivedTimes)
        JsonValues.putIfNotNull(_tr, "UDP_SENT_TIMES", readValueAs_tr.sentTimes)
        _tr["UDP_TARGET_SEND_KBPS"] = readValueAs_tr.targetSendKbps
        _tr["UDP_TEST_NAME"] = readValueAs_tr.testName

        return _tr
    }
}
