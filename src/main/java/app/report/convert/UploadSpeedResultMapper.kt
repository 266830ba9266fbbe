package app.report.convert

import app.result.mapping.Converter
import app.report.UploadResult
import app.util.JsonValues

class UploadSpeedResultMapper : Converter<Any?, Any?> {
    /**
     * Input must be an UploadResult, or the cast throws. Fields put directly keep their key even
     * when the value is null. Time, file sizes, times and events go through style.T instead.
     */
    override fun map(input: Any?): Any? {
        val readValueAs_u = input as UploadResult
        val _u = HashMap<String, Any?>()
        _u["SP_UL_TTS"] = readValueAs_u.tts
        _u["SP_UL_SPEED"] = readValueAs_u.speed
        _u["SP_UL_SPEED_TRIMMED"] = readValueAs_u.speedTrimmed

        _u["SP_UL_SIZE"] = readValueAs_u.size
        JsonValues.putIfNotNull(_u, "SP_UL_TIME", readValueAs_u.time)
        JsonValues.putIfNotNull(_u, "SP_UL_FILESIZES", readValueAs_u.fileSizes)

        JsonValues.putIfNotNull(_u, "SP_UL_TIMES", readValueAs_u.times)
        _u["SP_UL_IP"] = readValueAs_u.ip
        _u["SP_UL_HOST"] = readValueAs_u.host
        _u["SP_UL_THREADS"] = readValueAs_u.threads

        _u["SP_UL_CDN"] = readValueAs_u.cdn
        _u["SP_UL_UNRELIABLE"] = readValueAs_u.unreliable
        JsonValues.putIfNotNull(_u, "SP_UL_EVENTS", readValueAs_u.events)
        _u["SP_UL_MONITOR_TYPE"] = readValueAs_u.monitorType

        _u["SP_UL_SPEED_BUFF"] = readValueAs_u.speedBuff
        _u["SP_UL_SPEED_TRIMMED_BUFF"] = readValueAs_u.speedTrimmedBuff
        return _u
    }
}
