package app.report.convert

import app.result.mapping.Converter
import app.report.UploadResult
import app.util.JsonValues

class UploadSpeedResultMapper : Converter<Any?, Any?> {
    /**
     * Input must be an UploadResult, or the cast throws. Fields put directly keep their key even
     * when the value is null. Time, file sizes, times and events go through JsonValues.putIfNotNull instead.
     */
    override fun map(input: Any?): Any? {
        val result = input as UploadResult
        val fields = HashMap<String, Any?>()
        fields["SP_UL_TTS"] = result.tts
        fields["SP_UL_SPEED"] = result.speed
        fields["SP_UL_SPEED_TRIMMED"] = result.speedTrimmed

        fields["SP_UL_SIZE"] = result.size
        JsonValues.putIfNotNull(fields, "SP_UL_TIME", result.time)
        JsonValues.putIfNotNull(fields, "SP_UL_FILESIZES", result.fileSizes)

        JsonValues.putIfNotNull(fields, "SP_UL_TIMES", result.times)
        fields["SP_UL_IP"] = result.ip
        fields["SP_UL_HOST"] = result.host
        fields["SP_UL_THREADS"] = result.threads

        fields["SP_UL_CDN"] = result.cdn
        fields["SP_UL_UNRELIABLE"] = result.unreliable
        JsonValues.putIfNotNull(fields, "SP_UL_EVENTS", result.events)
        fields["SP_UL_MONITOR_TYPE"] = result.monitorType

        fields["SP_UL_SPEED_BUFF"] = result.speedBuff
        fields["SP_UL_SPEED_TRIMMED_BUFF"] = result.speedTrimmedBuff
        return fields
    }
}
