/*
 * Casts the input to SpeedInfo, throwing ClassCastException for other types, then returns a map
 * holding only SPEED set to 0L.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.SpeedInfo
import java.util.HashMap

class SpeedInfoConverter : Converter<Any?, Map<String, Any?>> {
    override fun convert(input: Any): Any {
        input as SpeedInfo
        val map = HashMap<String, Any?>()
        map["SPEED"] = 0L
        return map
    }
}
