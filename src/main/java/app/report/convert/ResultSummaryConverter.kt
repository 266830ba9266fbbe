/*
 * Reduces a ResultInput holding a list of timing values to a SpeedResult with median, minimum,
 * maximum, success ratio and two text forms of the raw values. revert builds a ResultInput back
 * from a SpeedResult's name, url, host, ip and list. When the results are empty or null, the
 * median, minimum, maximum and success ratio are all -1.
 */
package app.report.convert

import app.result.mapping.ResultConverter
import app.sdk.core.net.test.latency.ResultStats
import app.sdk.core.net.test.latency.ResultStats.ResultInput
import app.sdk.core.report.job.result.SpeedResult
import org.json.JSONArray
import java.text.DecimalFormat
import java.util.Collections

class ResultSummaryConverter : ResultConverter {
    override fun convert(input: Any): Any {
        val resultInput = input as ResultInput
        val name = resultInput.endpoint.name
        val url = resultInput.endpoint.url
        val host = resultInput.host
        val meanPing = resultInput.score()
        val medianTTFB = resultInput.results?.let {
            if (it.isNotEmpty()) ResultStats.percentile(it, 50) else -1.0f
        } ?: -1.0f
        // truncated to three decimals
        val truncatedMedian = (medianTTFB * 1000.0f).toInt() / 1000.0f
        // smallest non-negative value, negative values are skipped
        val minTTFB = resultInput.results?.let {
            // Negative values are skipped. If every value is negative, min is -1 as for no results.
            if (it.isNotEmpty()) {
                var min = Float.MAX_VALUE
                for (value in it) {
                    if (value >= 0.0f && value < min) min = value
                }
                // Float.MAX_VALUE is the sentinel meaning that no non-negative value was seen.
                if (min == Float.MAX_VALUE) -1.0f else min
            } else -1.0f
        } ?: -1.0f
        // Unlike the minimum, the maximum keeps negative values. Both are rounded to Int with
        // Math.round, so 20.5 becomes 21.
        val maxTTFB = Math.round(if (!resultInput.results.isNullOrEmpty()) Collections.max(resultInput.results) else -1.0f)
        val numberPings = resultInput.results.size
        var list = ""
        val full = JSONArray().apply {
            resultInput.results.forEach { put(it.toFloat()) }
        }.toString()
        val ip = resultInput.ip
        var succ  = -1.0f
        resultInput.results?.let {
            if (it.isNotEmpty()) {
                // Only values above zero count as successes, so [10, 0, -1, 20] gives 2 / 4 = 0.5;
                // a value of 0 counts toward the minimum but not here.
                val successCount = it.count {i -> i > 0.0f}.toFloat()
                succ = successCount/it.size
            }
        }
        val numbers: List<Float> = resultInput.results
        val df = DecimalFormat("0.000")
        val sb = StringBuilder()
        val size = numbers.size
        for (i in 0 until size) {
            var number: String
            try {
                number = df.format(numbers[i])
            } catch (e: IllegalArgumentException) {
                number = numbers[i].toString()
            }
            // DecimalFormat follows the default locale, so a comma decimal separator is turned
            // into a dot. This runs on each number before the ", " separators are added, so those
            // commas survive.
            sb.append(number.replace(",", "."))
            if (i < size - 1) sb.append(", ")
        }
        list = "[$sb]"
        // Removing spaces turns [1.500, 20.250] into [1.500,20.250].
        list = list.replace(" ", "")
        return SpeedResult(name, url, host, meanPing, truncatedMedian, Math.round(minTTFB), maxTTFB,  numberPings, list, ip, succ, full)
    }

    override fun revert(input: Any): Any = (input as SpeedResult).run {
        ResultInput(name, url, host, ip, list)
    }
}
