package app.report.convert

import app.result.mapping.Converter
import app.report.LatencyInfo
import app.util.JsonValues
import java.util.HashMap

class HttpLatencyConverter: Converter<Any?, Map<String, Any?>> {
    override fun convert(input: Any): Any {
        val result = input as LatencyInfo
        return HashMap<String, Any?>().apply {
            JsonValues.putIfNotNull(this, "SP_LAT_UNRELIABLE", result.unreliable)
            JsonValues.putIfNotNull(this, "SP_LAT_EVENTS", result.events)
            // Each entry gets its own key set, indexed from 0, e.g. SP_HTTP_LAT_0_NAME.
            result.list.forEachIndexed { idx, it ->
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_NAME"), it.name)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_URL"), it.url)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MEAN"), it.mean)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MEDIAN"), it.median)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_SUCC"), it.succ)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MAX"), it.max)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MIN"), it.min)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_FULL"), it.full)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_NR"), it.nr)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_IP"), it.ip)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_HOST"), it.host)
            }

        }
    }

    /**
     * The suffix is appended as given, so it must bring its own underscore. For example, idx 2
     * with "_MEAN" gives "SP_HTTP_LAT_2_MEAN".
     */
    fun httpLatencyKey(idx: Int, pt: String): String {
        return "SP_HTTP_LAT_$idx$pt"
    }

}
