package app.report.convert

import app.result.mapping.Converter
import app.report.LatencyInfo
import com.google.android.material.R
import java.util.HashMap

class HttpLatencyConverter: Converter<Any?, Map<String, Any?>> {
    override fun convert(input: Any): Any {
        val result = input as LatencyInfo
        return HashMap<String, Any?>().apply {
            R.style.T(this, "SP_LAT_UNRELIABLE", result.unreliable)
            R.style.T(this, "SP_LAT_EVENTS", result.events)
            // Each entry gets its own key set, indexed from 0, e.g. SP_HTTP_LAT_0_NAME.
            result.list.forEachIndexed { idx, it ->
                R.style.T(this, httpLatencyKey(idx, "_NAME"), it.name)
                R.style.T(this, httpLatencyKey(idx, "_URL"), it.url)
                R.style.T(this, httpLatencyKey(idx, "_MEAN"), it.mean)
                R.style.T(this, httpLatencyKey(idx, "_MEDIAN"), it.median)
                R.style.T(this, httpLatencyKey(idx, "_SUCC"), it.succ)
                R.style.T(this, httpLatencyKey(idx, "_MAX"), it.max)
                R.style.T(this, httpLatencyKey(idx, "_MIN"), it.min)
                R.style.T(this, httpLatencyKey(idx, "_FULL"), it.full)
                R.style.T(this, httpLatencyKey(idx, "_NR"), it.nr)
                R.style.T(this, httpLatencyKey(idx, "_IP"), it.ip)
                R.style.T(this, httpLatencyKey(idx, "_HOST"), it.host)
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
