/*
 * Flattens a LatencyInfo into a HashMap, writing two overall entries and then one numbered group
 * of keys for each summary in its list. Each group is named by httpLatencyKey from the summary's
 * position, so the order of the list decides which index a summary gets. An empty list leaves only
 * the two overall keys, both handed to putIfNotNull.
 */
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
            // Indices start at 0, so the first summary's mean goes under SP_HTTP_LAT_0_MEAN and
            // the second's under SP_HTTP_LAT_1_MEAN.
            result.list.forEachIndexed { idx, summary ->
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_NAME"), summary.name)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_URL"), summary.url)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MEAN"), summary.mean)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MEDIAN"), summary.median)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_SUCC"), summary.succ)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MAX"), summary.max)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_MIN"), summary.min)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_FULL"), summary.full)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_NR"), summary.nr)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_IP"), summary.ip)
                JsonValues.putIfNotNull(this, httpLatencyKey(idx, "_HOST"), summary.host)
            }

        }
    }

    /**
     * Joins prefix, index and suffix with nothing between them, so the suffix must carry its own
     * underscore: (2, "_IP") gives SP_HTTP_LAT_2_IP.
     */
    fun httpLatencyKey(idx: Int, suffix: String): String {
        return "SP_HTTP_LAT_$idx$suffix"
    }

}
