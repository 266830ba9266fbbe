package app.search.remoteconfig.model

/**
 * The thresholds of a "rocket" result, as the rocket_speed_config default carries them.
 */
class RocketConfig(
    val enabled: Boolean,
    val minimumDownloadKb: Long,
    val minimumUploadKb: Long,
    val maximumLatencyMs: Long
)
