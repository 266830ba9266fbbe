package app.sdk.core.report.job.result

/** Summary of one HTTP latency endpoint; [list] and [full] hold the samples as text. */
data class SpeedResult(
    val name: String,
    val url: String,
    val host: String?,
    val mean: Float,
    val median: Float,
    val min: Int,
    val max: Int,
    val nr: Int,
    val list: String,
    val ip: String?,
    val succ: Float,
    val full: String
)
