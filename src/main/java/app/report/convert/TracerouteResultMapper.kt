/*
 * Flattens a TracerouteResult into a field map under TIME and TR_ keys; the cast throws for other
 * input, traceroute and events are stored as toString text, and the other values go through
 * JsonValues.putIfNotNull.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.TracerouteResult
import app.util.JsonValues

class TracerouteResultMapper : Converter<Any?,Any?>{
    override fun map(input: Any?): Any {
        val result = input as TracerouteResult
        val fields =  HashMap<String, Any?>()
        fields["TIME"] = result.time
        JsonValues.putIfNotNull(fields, "TRACEROUTE", result.traceroute?.toString())
        JsonValues.putIfNotNull(fields, "TR_EVENTS", result.events?.toString())
        JsonValues.putIfNotNull(fields, "TR_ENDPOINT", result.endpoint)
        JsonValues.putIfNotNull(fields, "TR_IP_ADDRESS", result.ipAddress)

        return fields
    }
}
