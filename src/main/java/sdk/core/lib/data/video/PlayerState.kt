/*
 * The playback states of a video player, from idle through buffering and ready to ended, plus
 * UNKNOWN.
 */
package sdk.core.lib.data.video

enum class PlayerState { IDLE, BUFFERING, READY, ENDED, UNKNOWN }
