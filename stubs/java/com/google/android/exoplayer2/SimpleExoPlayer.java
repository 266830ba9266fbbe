// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version:
// a plain player that decodes nothing. prepare() loads the whole media the source points at over HTTP
// on a loader thread; on its looper it then moves BUFFERING -> READY, and once it should play, tells of
// the first frame and moves to ENDED. A failed load is a source error, after which it is IDLE again.
// Analytics listeners hear each change before the other listeners, which may release the player.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    public static final class Builder {
        private Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();

        public Builder(Context context) {
        }

        /**
         * The load control is ignored here; ExoPlayer's player buffers as that control decides.
         */
        public Builder setLoadControl(LoadControl loadControl) {
            return this;
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(looper);
        }
    }

    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    /**
     * Starts true, where ExoPlayer defaults to false, so a prepared player here plays without a
     * call to setPlayWhenReady(true).
     */
    private boolean playWhenReady = true;
    private float volume = 1f;
    private int state = STATE_IDLE;
    private boolean loading;
    // A load whose number is no longer current was stopped; its result is dropped.
    private int loadNumber;
    private volatile HttpURLConnection connection;

    SimpleExoPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // No listener hears the flag change itself; ExoPlayer reports it through
        // onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
        renderIfPlaying();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // Only stored here, where ExoPlayer applies it to its audio output.
        this.volume = volume;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        cancelLoad();
        // Any other source type throws ClassCastException here, and both reset flags are ignored;
        // ExoPlayer accepts every MediaSource.
        ProgressiveMediaSource source = (ProgressiveMediaSource) mediaSource;
        int number = loadNumber;
        setLoading(true);
        setState(STATE_BUFFERING);
        Thread loader = new Thread(() -> load(source, number), "ExoPlayer stand-in loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void stop(boolean reset) {
        cancelLoad();
        setLoading(false);
        setState(STATE_IDLE);
    }

    public void release() {
        cancelLoad();
        listeners.clear();
        videoListeners.clear();
        analyticsListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void load(ProgressiveMediaSource source, int number) {
        long start = System.nanoTime();
        long bytes = 0;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(source.uri.toString()).openConnection();
            connection = c;
            if (source.dataSourceFactory instanceof DefaultDataSourceFactory) {
                c.setRequestProperty("User-Agent", ((DefaultDataSourceFactory) source.dataSourceFactory).userAgent);
            }
            if (c.getResponseCode() >= 400) {
                throw new IOException("Response code: " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes += n;
                }
            }
            long loadTimeMs = (System.nanoTime() - start) / 1_000_000;
            long totalBytes = bytes;
            handler.post(() -> onLoaded(number, loadTimeMs, totalBytes));
        } catch (IOException e) {
            handler.post(() -> onLoadFailed(number, e));
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void cancelLoad() {
        loadNumber++;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void onLoaded(int number, long loadTimeMs, long bytes) {
        if (number != loadNumber) {
            return;
        }
        // The estimate is one load's bytes over its time in bits per second, so 20000 bytes in 40
        // ms gives 4000000, and a load under 1 ms gives 0. ExoPlayer's bandwidth meter instead
        // takes a sliding percentile over many transfers.
        long bitrateEstimate = loadTimeMs > 0 ? bytes * 8000 / loadTimeMs : 0;
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onBandwidthEstimate(eventTime(), (int) loadTimeMs, bytes, bitrateEstimate);
        }
        setLoading(false);
        setState(STATE_READY);
        renderIfPlaying();
    }

    private void onLoadFailed(int number, IOException cause) {
        if (number != loadNumber) {
            return;
        }
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        setLoading(false);
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerError(eventTime(), error);
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void renderIfPlaying() {
        if (state != STATE_READY || !playWhenReady) {
            return;
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onRenderedFirstFrame(eventTime(), null);
        }
        for (VideoListener listener : videoListeners) {
            listener.onRenderedFirstFrame();
        }
        setState(STATE_ENDED);
    }

    private void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onLoadingChanged(eventTime(), loading);
        }
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerStateChanged(eventTime(), playWhenReady, state);
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private AnalyticsListener.EventTime eventTime() {
        // Only the elapsed realtime is set here; ExoPlayer's EventTime also carries the timeline,
        // window index and playback positions.
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
    }
}
