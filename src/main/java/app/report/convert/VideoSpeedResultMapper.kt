/*
 * Flattens one VideoSpeedResult into a map with one VT_ key per result property, covering playback
 * timings, buffering and seeking counts, stream and codec details, host and ip. Two booleans are
 * stored as numbers.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.VideoResult

class VideoSpeedResultMapper : Converter<Any?,Any?>{
    /**
     * Input must be a VideoSpeedResult, or the cast throws. Every field is put directly under a
     * VT_ key without JsonValues.putIfNotNull, so null fields still produce a key with a null value.
     */
    override fun map(input: Any?): Any? {

        val result = input as VideoResult.VideoSpeedResult
        val fields = HashMap<String,Any?>()
        // The map is a HashMap, so the order of these puts has no effect on the order its keys are
        // iterated in.
        fields["VT_INITIALISATION_TIME"] = result.initialisationTime
        fields["VT_TIME_TO_FIRST_FRAME"] = result.timeToFirstFrame
        fields["VT_BUFFERING_TIME"] = result.bufferingTime
        fields["VT_BUFFERING_COUNTER"] = result.bufferingCounter
        fields["VT_SEEKING_TIME"] = result.seekingTime
        fields["VT_SEEKING_COUNTER"] = result.seekingCounter
        // Events are stored as they are, not converted to text as the traceroute mapper does with
        // its events.
        fields["VT_EVENTS"] = result.events
        fields["VT_TRAFFIC"] = result.traffic
        fields["VT_PLATFORM_TESTED"] = result.platformTested
        fields["VT_INTERFACE_USED"] = result.interfaceUsed
        fields["VT_RESOURCE_USED"] = result.resourceUsed
        fields["VT_RESOURCE_DURATION"] = result.resourceDuration
        // networkChanged becomes 1 or 0 rather than true or false, the same form UdpResultMapper
        // uses for UDP_NETWORK_CHANGED.
        fields["VT_NETWORK_CHANGED"] = if (result.networkChanged) 1 else 0
        fields["VT_REQUESTED_QUALITY"] = result.requestedQuality
        // qualityChanged follows the same form, so a quality switch during the test gives 1.
        fields["VT_QUALITY_CHANGED"] = if (result.qualityChanged) 1 else 0
        fields["VT_HOST"] = result.host
        fields["VT_IP"] = result.ip
        fields["VT_TEST_DURATION"] = result.testDuration
        fields["VT_BITRATE"] = result.bitrate
        fields["VT_MIME"] = result.mime
        fields["VT_VIDEO_HEIGHT"] = result.videoHeight
        fields["VT_VIDEO_WIDTH"] = result.videoWidth
        fields["VT_CODEC"] = result.codec
        fields["VT_PROFILE"] = result.profile
        fields["VT_LEVEL"] = result.level
        fields["VT_INITIAL_BUFFER_TIME"] = result.initialBufferTime
        fields["VT_STALLING_RATIO"] = result.stallingRatio
        fields["VT_VIDEO_PLAY_DURATION"] = result.videoPlayDuration
        fields["VT_VIDEO_RESOLUTION"] = result.videoResolution
        fields["VT_VIDEO_CODE"] = result.videoCode
        fields["VT_VIDEO_CODE_PROFILE"] = result.videoCodeProfile
        fields["VT_BUFFERING_UPDATES"] = result.bufferingUpdates
        fields["VT_TIMEOUT_REASON"] = result.timeoutReason
        fields["VT_REQUESTED_VIDEO_LENGTH"] = result.requestedVideoLength
        return fields
    }
}
