/*
 * Builds a playback test's timeline in one list: ExoPlayer analytics through PlayerEventForwarder,
 * heartbeats from the poll work, and network and telephony changes from the two reporters all end
 * in trackEvent, stamped in milliseconds since start(). The constructor builds the telemetry
 * sources. start() ties the player to the handler's looper, launches the timeout, info loader and
 * poll work, and prepares the media. fetchVideoInfo and fetchVideoDetails fill volatile fields,
 * and deliverVideoInfo posts results back on the handler. finish() and releasePlayer() stop every
 * source and null player, which the heartbeat checks before it logs.
 */
package video.analytics;

import android.Manifest;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.permission.PermissionChecker;
import app.sdk.core.common.DeviceSdk;
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher;
import app.sdk.core.common.telephony.nr.RegistrationNrStateFallback;
import i.c.a.a.network.NetworkDetector;
import i.c.a.a.network.NetworkStateProvider;
import i.c.a.a.network.ServiceStateMonitor;
import i.c.a.a.network.ServiceStateMonitorFactory;
import sdk.core.data.collection.ConnectionConfig;
import sdk.core.data.collection.telemetry.EventTracker;
import sdk.core.data.collection.telemetry.TrackedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the video at a URL with ExoPlayer and keeps a log of timestamped events: the player's
 * analytics, the loading and buffering timeouts, the video information, a heartbeat each second,
 * and the network and service state while it plays. The caller may set the info and network
 * fields before start(), which must run on the thread of the handler's looper.
 */
public class VideoPlayer implements EventTracker, Handler.Callback {

    /**
     * Hears the results of the test. Every method does nothing unless overridden.
     */
    public interface PlayerCallback {
        default void onVideoInfo(VideoInfo info) {
        }

        default void onTimeout(int reason) {
        }

        default void onFinished() {
        }
    }

    /**
     * One immutable log entry; its timestamp is on whatever base the caller chose, which is
     * currentTimestamp() for everything logged through sendEvent.
     */
    public static final class Event {
        public final String name;
        public final List<TrackedEvent.Attribute> attributes;
        public final long timestamp;

        public Event(String name, List<TrackedEvent.Attribute> attributes, long timestamp) {
            this.name = name;
            this.attributes = attributes;
            this.timestamp = timestamp;
        }
    }

    public final Context context;
    public final Handler handler;
    public final String videoUrl;
    public final PlayerCallback callback;
    /**
     * Every event source appends here, so a copy-on-write list lets a reader iterate a stable
     * snapshot while appends go on.
     */
    public final List<Event> events = new CopyOnWriteArrayList<>();
    /**
     * Its handler runs on the caller's looper with this object as Callback, so the poll task's
     * messages arrive in handleMessage on that thread.
     */
    public final PlaybackTracker tracker;

    public VideoInfoSettings infoSettings = new VideoInfoSettings(true);
    public InfoRequestListener infoRequestListener;
    /**
     * Stays 0 unless the caller sets it; fetchVideoInfo uses it as connect and read timeout, and
     * for HttpURLConnection a 0 means waiting without limit.
     */
    public long infoTimeoutMs;
    /**
     * Built in the constructor; a caller may set either to null before start() to skip that
     * telemetry, since start() and releasePlayer() both null-check them.
     */
    public NetworkDetector networkDetector;
    public ServiceStateMonitor serviceStateMonitor;

    public CountDownTimer loadingTimer;
    /**
     * Start values come from the constructor's loadingTimeoutMs and bufferingTimeoutMs.
     */
    public long loadingTimeRemainingMs;
    public CountDownTimer bufferingTimer;
    public long bufferingTimeRemainingMs;
    // 1 loading, 2 buffering, 0 none
    public int timeoutReason;
    public int videoWidth;
    public int videoHeight;

    /**
     * Written by fetchVideoInfo and fetchVideoDetails; volatile makes each single write visible to
     * other threads, though not the set of fields as a whole.
     */
    public volatile String host;
    public volatile String contentType;
    public volatile long contentLength;
    public volatile String hostAddress;
    public volatile long duration;
    public volatile long bitrate;
    public volatile String serverName;

    public SimpleExoPlayer player;
    /**
     * Every logged timestamp is measured from this, so it should be set by start() before any
     * event is logged.
     */
    public long startTime;
    /**
     * False until the first STATE_READY; it tells the first load's BUFFERING apart from a later
     * stall.
     */
    public boolean ready;

    public VideoPlayer(Context context, Handler handler, String videoUrl, long loadingTimeoutMs,
                       long bufferingTimeoutMs, PlayerCallback callback) {
        this.context = context;
        this.handler = handler;
        this.videoUrl = videoUrl;
        this.loadingTimeRemainingMs = loadingTimeoutMs;
        this.bufferingTimeRemainingMs = bufferingTimeoutMs;
        this.callback = callback;
        this.tracker = new PlaybackTracker(new Handler(handler.getLooper(), this));
        // The network and service-state telemetry heard while the video plays.
        DeviceSdk sdk = new DeviceSdk();
        PermissionChecker permissions = new PermissionChecker(context, sdk);
        // The permission lambda runs each time the provider asks, so a permission granted after
        // construction is still seen.
        this.networkDetector = new NetworkDetector(new NetworkStateProvider(
                () -> permissions.arePermissionsGranted(Manifest.permission.ACCESS_NETWORK_STATE),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)));
        // telephony may be null on a device without the service, and the SIM operator is then
        // passed as null.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.serviceStateMonitor = new ServiceStateMonitorFactory(new NrStateRegexMatcher(), new ConnectionConfig(),
                new RegistrationNrStateFallback(), sdk, permissions).create(telephony,
                permissions.hasPhoneStatePermission(), telephony == null ? null : telephony.getSimOperator());
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "example-sdk"), null);
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(Uri.parse(videoUrl));
        // Tying the player to the handler's looper makes its listener callbacks run there, which
        // is why start() must run on that looper's thread.
        player = new SimpleExoPlayer.Builder(context).setLooper(handler.getLooper()).build();
        player.addAnalyticsListener(new PlayerEventForwarder(this));
        // stateListener is an instance-field initializer, so it is already set here even though it
        // is declared after this method.
        player.addListener(stateListener);
        // This runs before prepare(), so the loading timeout also covers the time spent
        // connecting.
        new LoadingTimeoutStarter(this).run();
        // This runs on its own thread, so its work stays off the player's looper.
        new Thread(new VideoInfoLoader(this, new VideoInfo(), callback)).start();
        if (networkDetector != null) {
            // this serves both as the player whose clock stamps each event and as the EventTracker
            // that logs it.
            networkDetector.listener = new PlayerNetworkChangeReporter(this, this);
            networkDetector.startThread();
        }
        if (serviceStateMonitor != null) {
            serviceStateMonitor.callback = new PlayerTelephonyCallbackReporter(this, this);
            serviceStateMonitor.start(context);
        }
        // Set before the poll thread starts; releasePlayer() clears it.
        tracker.polling = true;
        new Thread(new PollTask(tracker)).start();
        // playWhenReady is set before prepare(), so playback begins as soon as the player is
        // ready; both prepare flags reset position and state.
        player.setPlayWhenReady(true);
        player.prepare(mediaSource, true, true);
    }

    /**
     * The loading timeout runs until the player is first ready; each later stall runs the
     * buffering timeout from the budget it left.
     */
    public final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Reaching READY stops whichever timeout is counting, and ready then stays true for
            // the rest of the run.
            if (playbackState == Player.STATE_READY) {
                ready = true;
                cancelTimers();
            } else if (playbackState == Player.STATE_BUFFERING && ready) {
                // A BUFFERING before the first READY is still under the loading timer, so only
                // stalls after ready start the buffering timeout.
                new BufferingTimeoutStarter(VideoPlayer.this).run();
            } else if (playbackState == Player.STATE_ENDED) {
                finish();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A playback error ends the run the same way as reaching the end, with no timeout
            // report.
            finish();
        }
    };

    public void finish() {
        // The player is released before onFinished, so a callback that reads player sees null.
        releasePlayer();
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Each timer is null-checked, so a call before either timer exists does nothing.
     */
    public void cancelTimers() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        if (bufferingTimer != null) {
            bufferingTimer.cancel();
        }
    }

    public void releasePlayer() {
        // Timers are cancelled first, so no timeout fires into a released player. Nulling player
        // at the end stops the heartbeat, and a second call then skips release().
        cancelTimers();
        tracker.polling = false;
        if (networkDetector != null) {
            networkDetector.stopThread();
        }
        if (serviceStateMonitor != null) {
            serviceStateMonitor.stop();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Does nothing without a callback.
     */
    public void onTimeout(int reason) {
        if (callback != null) {
            callback.onTimeout(reason);
        }
    }

    /**
     * The poll task's code 4 is the heartbeat, sent while the player lives.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Once releasePlayer() nulls player, late poll messages are dropped. Returning true marks
        // every message as handled, including other codes.
        if (msg.what == 4 && player != null) {
            sendEvent("PROGRESS", null);
        }
        return true;
    }

    /**
     * Example: start() at elapsedRealtime 10,000 ms and a call at 12,500 ms give 2,500.
     */
    public long currentTimestamp() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    @Override
    public void trackEvent(String eventName, TrackedEvent.Attribute[] attributes, long timestamp) {
        // Entries keep call order, and the timestamp is stored as given.
        events.add(new Event(eventName, Arrays.asList(attributes), timestamp));
    }

    public void sendEvent(String name, List<TrackedEvent.Attribute> attributes) {
        // A null list becomes an empty array, so the heartbeat can pass null.
        TrackedEvent.Attribute[] array = attributes == null
                ? new TrackedEvent.Attribute[0] : attributes.toArray(new TrackedEvent.Attribute[0]);
        trackEvent(name, array, currentTimestamp());
    }

    /**
     * The event's time on the same base as currentTimestamp().
     */
    public List<TrackedEvent.Attribute> eventTimeAttributes(AnalyticsListener.EventTime eventTime) {
        List<TrackedEvent.Attribute> attributes = new ArrayList<>();
        // ExoPlayer's realtimeMs uses the elapsedRealtime() clock, so an event at 12,500 ms after
        // a start() at 10,000 ms gives an EVENT_TIME of 2,500.
        attributes.add(new TrackedEvent.Attribute("EVENT_TIME", eventTime.realtimeMs - startTime));
        return attributes;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Runs the header read and then the metadata read for one URL; an interrupt during the first
     * read skips the second, which would open the URL again.
     */
    public class InfoFetchTask implements Runnable {
        public final String url;

        public InfoFetchTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            fetchVideoInfo(url);
            if (!Thread.currentThread().isInterrupted()) {
                fetchVideoDetails(url);
            }
        }
    }

    /**
     * Reads the host and its address, and the response headers of the video. What can't be had
     * stays unset.
     */
    public void fetchVideoInfo(String url) {
        HttpURLConnection connection = null;
        try {
            URL address = new URL(url);
            // host is set before the lookup, so an unknown host leaves host set and hostAddress
            // unset.
            host = address.getHost();
            hostAddress = InetAddress.getByName(host).getHostAddress();
            connection = (HttpURLConnection) address.openConnection();
            // With a time limit, the fetch gives up with it rather than linger after the loader stops waiting.
            connection.setConnectTimeout((int) Math.max(infoTimeoutMs, 0));
            connection.setReadTimeout((int) Math.max(infoTimeoutMs, 0));
            // getResponseCode() sends the request, so the header reads below see the response;
            // getContentLengthLong() gives -1 when the length is unknown.
            connection.getResponseCode();
            contentType = connection.getContentType();
            contentLength = connection.getContentLengthLong();
            serverName = connection.getHeaderField("Server");
        } catch (IOException ignored) {
            // the fields not read yet stay unset
        } finally {
            if (connection != null) {
                // Disconnecting in finally frees the connection on both success and failure.
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the duration and bitrate from the video itself. They stay unset when the platform can't
     * read it.
     */
    public void fetchVideoDetails(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map is passed; a failure to open the source throws a
            // RuntimeException, which is caught below.
            retriever.setDataSource(url, new HashMap<>());
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitsPerSecond = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (durationMs != null) {
                // Each value is set only when present. A non-numeric string throws
                // NumberFormatException, and a bad bitrate leaves an already parsed duration in
                // place.
                duration = Long.parseLong(durationMs);
            }
            if (bitsPerSecond != null) {
                bitrate = Long.parseLong(bitsPerSecond);
            }
        } catch (RuntimeException ignored) {
            // the platform could not read the video
        } finally {
            try {
                // release() is declared to throw IOException, so it is caught; the retriever is
                // released on success and failure alike.
                retriever.release();
            } catch (IOException ignored) {
                // nothing left to free
            }
        }
    }

    public void deliverVideoInfo(PlayerCallback cb, VideoInfo info) {
        if (cb != null) {
            // Posting moves the callback onto the handler's thread, whatever thread delivers the
            // info; a null callback posts nothing.
            handler.post(() -> cb.onVideoInfo(info));
        }
    }
}
