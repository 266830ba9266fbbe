package sdk.core.lib.data.video

/** The video to play. */
data class VideoResource(val id: Long, val url: String)
