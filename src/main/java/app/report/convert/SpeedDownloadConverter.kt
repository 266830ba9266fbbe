/*
 * Flattens a DownloadSpeedResult into a HashMap of SP_DL_ and SP_CDN entries. The nine entries for
 * time to speed, speed, trimmed speed, size, CDN, address, host, thread count and the unreliable
 * marker are always written.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.DownloadSpeedResult
import app.util.JsonValues
import java.util.HashMap

class SpeedDownloadConverter : Converter<Any?, Map<String, Any?>> {
    /**
     * Keys set directly stay in the map even when the value is null. Only the three times/sizes
     * fields and events go through JsonValues.putIfNotNull.
     */
    override fun convert(input: Any): Any {
        // Any input other than a DownloadSpeedResult makes this cast throw ClassCastException.
        val result = input as DownloadSpeedResult
        return HashMap<String, Any?>().apply {
            this["SP_DL_TTS"] = result.tts
            this["SP_DL_SPEED"] = result.speed
            this["SP_DL_SPEED_TRIMMED"] = result.speedTrimmed
            this["SP_DL_SIZE"] = result.size
            JsonValues.putIfNotNull(this, "SP_DL_TIME", result.time)
            JsonValues.putIfNotNull(this, "SP_DL_FILESIZES", result.filesizes)
            JsonValues.putIfNotNull(this, "SP_DL_TIMES", result.times)
            this["SP_CDN"] = result.cdn
            this["SP_DL_IP"] = result.ip
            this["SP_DL_HOST"] = result.host
            this["SP_DL_THREADS"] = result.threads
            this["SP_DL_UNRELIABLE"] = result.unreliable
            JsonValues.putIfNotNull(this, "SP_DL_EVENTS", result.events)
        }
    }
}
