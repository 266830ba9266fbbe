package app.report.convert

import app.result.mapping.Converter
import app.report.VideoResult

class VideoSpeedResultMapper : Converter<Any?,Any?>{
    /**
     * Input must be a VideoSpeedResult, or the cast throws. Every field is put directly under a
     * VT_ key without style.T, so null fields still produce a key with a null value.
     */
    override fun map(input: Any?): Any? {

        val readValueAs_vst = input as VideoResult.VideoSpeedResult
        val _vst = HashMap<String,Any?>()
        _vst["VT_INITIALISATION_TIME"] = readValueAs_vst.initialisationTime
        _vst["VT_TIME_TO_FIRST_FRAME"] = readValueAs_vst.timeToFirstFrame
        _vst["VT_BUFFERING_TIME"] = readValueAs_vst.bufferingTime
        _vst["VT_BUFFERING_COUNTER"] = readValueAs_vst.bufferingCounter
        _vst["VT_SEEKING_TIME"] = readValueAs_vst.seekingTime
        _vst["VT_SEEKING_COUNTER"] = readValueAs_vst.seekingCounter
        _vst["VT_EVENTS"] = readValueAs_vst.events
        _vst["VT_TRAFFIC"] = readValueAs_vst.traffic
        _vst["VT_PLATFORM_TESTED"] = readValueAs_vst.platformTested
        _vst["VT_INTERFACE_USED"] = readValueAs_vst.interfaceUsed
        _vst["VT_RESOURCE_USED"] = readValueAs_vst.resourceUsed
        _vst["VT_RESOURCE_DURATION"] = readValueAs_vst.resourceDuration
        // Booleans are stored as 1 or 0, the same encoding UdpResultMapper uses for
        // UDP_NETWORK_CHANGED.
        _vst["VT_NETWORK_CHANGED"] = if (readValueAs_vst.networkChanged) 1 else 0
        _vst["VT_REQUESTED_QUALITY"] = readValueAs_vst.requestedQuality
        // Same 1 or 0 encoding as VT_NETWORK_CHANGED.
        _vst["VT_QUALITY_CHANGED"] = if (readValueAs_vst.qualityChanged) 1 else 0
        _vst["VT_HOST"] = readValueAs_vst.host
        _vst["VT_IP"] = readValueAs_vst.ip
        _vst["VT_TEST_DURATION"] = readValueAs_vst.testDuration
        _vst["VT_BITRATE"] = readValueAs_vst.bitrate
        _vst["VT_MIME"] = readValueAs_vst.mime
        _vst["VT_VIDEO_HEIGHT"] = readValueAs_vst.videoHeight
        _vst["VT_VIDEO_WIDTH"] = readValueAs_vst.videoWidth
        _vst["VT_CODEC"] = readValueAs_vst.codec
        _vst["VT_PROFILE"] = readValueAs_vst.profile
        _vst["VT_LEVEL"] = readValueAs_vst.level
        _vst["VT_INITIAL_BUFFER_TIME"] = readValueAs_vst.initialBufferTime
        _vst["VT_STALLING_RATIO"] = readValueAs_vst.stallingRatio
        _vst["VT_VIDEO_PLAY_DURATION"] = readValueAs_vst.videoPlayDuration
        _vst["VT_VIDEO_RESOLUTION"] = readValueAs_vst.videoResolution
        _vst["VT_VIDEO_CODE"] = readValueAs_vst.videoCode
        _vst["VT_VIDEO_CODE_PROFILE"] = readValueAs_vst.videoCodeProfile
        _vst["VT_BUFFERING_UPDATES"] = readValueAs_vst.bufferingUpdates
        _vst["VT_TIMEOUT_REASON"] = readValueAs_vst.timeoutReason
        _vst["VT_REQUESTED_VIDEO_LENGTH"] = readValueAs_vst.requestedVideoLength
        return _vst
    }
}
