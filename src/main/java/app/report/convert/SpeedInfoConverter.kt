package app.report.convert

import app.result.mapping.Converter
import app.sdk.core.report.job.result.SpeedInfo
import java.util.HashMap

class SpeedInfoConverter : Converter {
    override fun convert(input: Any): Any {
        // The cast only checks the type. SPEED is always 0L, whatever the input holds.
        input as SpeedInfo
        val map = HashMap<String, Any?>()
        map["SPEED"] = 0L
        return map
    }
}
