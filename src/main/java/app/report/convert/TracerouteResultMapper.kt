package app.report.convert

import app.result.mapping.Converter
import app.report.TracerouteResult
import app.util.JsonValues

class TracerouteResultMapper : Converter<Any?,Any?>{
    /**
     * Input must be a TracerouteResult, or the cast throws. The traceroute and events values are
     * passed as their toString forms, or null when absent.
     */
    override fun map(input: Any?): Any {
        val readValueAs_tr = input as TracerouteResult
        val _tr =  HashMap<String, Any?>()
        _tr["TIME"] = readValueAs_tr.time
        JsonValues.putIfNotNull(_tr, "TRACEROUTE", readValueAs_tr.traceroute?.toString())
        JsonValues.putIfNotNull(_tr, "TR_EVENTS", readValueAs_tr.events?.toString())
        JsonValues.putIfNotNull(_tr, "TR_ENDPOINT", readValueAs_tr.endpoint)
        JsonValues.putIfNotNull(_tr, "TR_IP_ADDRESS", readValueAs_tr.ipAddress)

        return _tr
    }
}
