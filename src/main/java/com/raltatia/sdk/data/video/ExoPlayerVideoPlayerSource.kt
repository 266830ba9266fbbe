/*
 * Plays a video resource through ExoPlayer, muted and on the timer handler's looper, and reports
 * its lifecycle to the base source's listener and event recorder. loadVideoResource builds a
 * progressive media source and a paused player. play then prepares the player, starts the URL task
 * and sets playWhenReady. Player state callbacks are translated through toPlayerState into
 * listener calls, and the first rendered frame starts the progress timer. stop tears the player
 * down and clears both fields, so each new playback needs another load before play.
 */
package com.raltatia.sdk.data.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.SystemClock

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener

import sdk.core.lib.base.events.EventRecorder
import sdk.core.lib.data.network.IpHostDetector
import app.repository.DateTimeRepository
import sdk.core.lib.data.video.PlayerState
import sdk.core.lib.data.video.VideoPlaybackSource
import sdk.core.lib.data.video.VideoResource
import sdk.core.lib.data.video.VideoUrlTask

import java.util.concurrent.Executor

class ExoPlayerVideoPlayerSource(
    val context: Context,
    dateTimeRepository: DateTimeRepository,
    eventRecorder: EventRecorder,
    val timerHandler: Handler,
    ipHostDetector: IpHostDetector,
    executor: Executor
) : VideoPlaybackSource<SimpleExoPlayer>(
    dateTimeRepository,
    eventRecorder,
    timerHandler,
    ipHostDetector,
    executor
) {

    /**
     * Both fields are null until loadVideoResource runs, and again after stop.
     */
    var player: SimpleExoPlayer? = null
    var mediaSource: MediaSource? = null

    /**
     * Stops without resetting the player. It then either reports an interruption and resets the
     * progress timer (intentional) or finishes playback as normal. In both cases the player is
     * released and dropped.
     */
    override fun stop(intentional: Boolean) {
        player?.stop(false)
        if (intentional) {
            recordEvent("INTENTIONAL_INTERRUPT")
            listener?.onInterrupted()
            resetProgressTimer()
        } else {
            finishPlayback()
        }
        player?.release()
        player?.removeListener(playerEventListener)
        player?.removeVideoListener(playerVideoEventListener)
        player = null
        mediaSource = null
    }

    override fun play() {
        // Both checks throw IllegalStateException with these messages when loadVideoResource has
        // not run or stop has cleared the fields.
        val currentMediaSource = checkNotNull(mediaSource) {
            "Video player media source must be initialised before playing"
        }
        val videoPlayer = checkNotNull(player) {
            "Video player must be initialised before playing"
        }
        // Resets position and state so the prepared source starts from its beginning.
        videoPlayer.prepare(currentMediaSource, true, true)
        // A missing URL is reported as an error but does not keep playback from starting below.
        val videoResourceUrl = videoResource?.url
        if (videoResourceUrl == null) {
            listener?.onError(IllegalStateException("Video resource is null"))
        } else {
            executor.execute(VideoUrlTask(this, videoResourceUrl))
        }
        // Taken from the monotonic elapsed clock, as firstFrameTime is later.
        readyTime = SystemClock.elapsedRealtime()
        recordEvent("PLAYER_READY")
        videoPlayer.playWhenReady = true
        listener?.onPlaybackStarted()
    }

    fun loadVideoResource(videoResource: VideoResource) {
        resourceId = videoResource.id
        this.videoResource = videoResource
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "example-sdk"),
            DefaultBandwidthMeter()
        )
        mediaSource = ProgressiveMediaSource
            .Factory(dataSourceFactory, DefaultExtractorsFactory())
            .createMediaSource(Uri.parse(videoResource.url))
        val looper = timerHandler.looper
        val loadControlBuilder = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 65536))
        val simpleExoPlayerBuilder = SimpleExoPlayer.Builder(context)
            .setLoadControl(loadControlBuilder.createDefaultLoadControl())
        // Binding the player to the timer handler's looper makes its listener callbacks run on the
        // same thread that later posts progressRunnable.
        if (looper != null) {
            simpleExoPlayerBuilder.setLooper(looper)
        }
        // Starts paused and muted, so nothing plays until play sets playWhenReady. The listeners
        // attached here are removed again in stop.
        player = simpleExoPlayerBuilder
            .build().apply {
                playWhenReady = false
                volume = 0f
                addListener(playerEventListener)
                addVideoListener(playerVideoEventListener)
            }
    }

    val playerEventListener = object : Player.EventListener {

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        }

        override fun onLoadingChanged(isLoading: Boolean) {
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray?,
            trackSelections: TrackSelectionArray?
        ) {
        }

        override fun onPlayerStateChanged(
            playWhenReady: Boolean,
            playbackState: Int
        ) {
            // Example: Player.STATE_BUFFERING maps to BUFFERING and calls onBuffering. STATE_ENDED
            // finishes playback instead of notifying the listener directly, and UNKNOWN is
            // ignored.
            when (playbackState.toPlayerState()) {
                PlayerState.IDLE -> listener?.onIdle()
                PlayerState.BUFFERING -> listener?.onBuffering()
                PlayerState.READY -> listener?.onReady()
                PlayerState.ENDED -> finishPlayback()
                else -> Unit
            }
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        }

        // Errors are only forwarded; the player is not stopped or released here.
        override fun onPlayerError(error: ExoPlaybackException) {
            listener?.onError(error)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) = Unit

        override fun onSeekProcessed() = Unit

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            super.onTimelineChanged(timeline, reason)
        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        }

        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        }
    }

    val playerVideoEventListener = object : VideoListener {
        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) = Unit

        override fun onSurfaceSizeChanged(width: Int, height: Int) = Unit
        // The first rendered frame marks the real start. Both events are recorded, the timer is
        // reset and firstFrameTime is set before the first progress tick is posted one second
        // later.
        override fun onRenderedFirstFrame() {
            recordEvent("VIDEO_STARTED")
            recordEvent("FIRST_FRAME")
            resetProgressTimer()
            firstFrameTime = SystemClock.elapsedRealtime()
            handler.postDelayed(progressRunnable, 1000)
        }
    }
}

/**
 * Any state constant other than the four known ones becomes PlayerState.UNKNOWN, which
 * onPlayerStateChanged ignores.
 */
private fun Int.toPlayerState(): PlayerState {
    return when (this) {
        Player.STATE_ENDED -> PlayerState.ENDED
        Player.STATE_BUFFERING -> PlayerState.BUFFERING
        Player.STATE_IDLE -> PlayerState.IDLE
        Player.STATE_READY -> PlayerState.READY
        else -> PlayerState.UNKNOWN
    }
}
