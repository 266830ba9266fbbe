/*
 * Computes percentiles and per-endpoint latency scores, and parses sample lists back from a
 * summary's text.
 */
package app.sdk.core.net.test.latency

object ResultStats {
    /** The p-th percentile with linear interpolation between the closest ranks. */
    fun percentile(values: List<Float>, p: Int): Float {
        // Values must be non-empty and p must lie in 0..100; otherwise an index falls out of
        // range.
        val sorted = values.sorted()
        // For example, the samples 10, 20, 30, 40 with p=50 give rank 1.5, so the result lies
        // halfway between 20 and 30, which is 25.
        val rank = p / 100f * (sorted.size - 1)
        val low = rank.toInt()
        // Clamped so that p=100 reads the last element instead of one past it.
        val high = minOf(low + 1, sorted.size - 1)
        return sorted[low] + (sorted[high] - sorted[low]) * (rank - low)
    }

    data class Endpoint(val name: String, val url: String)

    /** The latency samples of one endpoint, in ms; a negative sample is a failed request. */
    class ResultInput(val endpoint: Endpoint, val host: String?, val ip: String?, val results: List<Float>) {
        /** Reads back a summary's sample list, e.g. "[1.000,2.500]". */
        constructor(name: String, url: String, host: String?, ip: String?, list: String) : this(
            Endpoint(name, url), host, ip,
            list.trim('[', ']').split(',').filter { it.isNotBlank() }.map { it.trim().toFloat() }
        )

        /** The mean of the successful samples, or -1 when there is none. */
        fun score(): Float = results.filter { it >= 0f }.takeIf { it.isNotEmpty() }?.average()?.toFloat() ?: -1f
    }
}
