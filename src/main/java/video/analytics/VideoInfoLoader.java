package video.analytics;

import android.text.TextUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VideoInfoLoader implements Runnable {
    public final VideoPlayer player;
    public final VideoInfo result;
    public final VideoPlayer.PlayerCallback callback;

    public VideoInfoLoader(VideoPlayer player, VideoInfo info, VideoPlayer.PlayerCallback callback) {
        this.player = player;
        this.result = info;
        this.callback = callback;
    }

    // fetches the video information (within the player's timeout, if one is set) and hands it to the callback
    @Override
    public void run() {
        final String sourceUrl = player.videoUrl;
        // The fetch is skipped when no URL is set or info settings are disabled. The result is
        // still filled in and delivered below either way.
        if (!TextUtils.isEmpty(sourceUrl) && player.infoSettings.isEnabled()) {
            InfoRequestListener listener = player.infoRequestListener;
            if (listener != null) {
                listener.onInfoRequested();
            }
            player.sendEvent("GETTING_INFORMATION", null);

            // A positive timeout runs the fetch on its own thread and waits at most that long.
            // Zero or less fetches info and details on this thread with no limit.
            if (player.infoTimeoutMs > 0) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                final Future future = executor.submit(player.new InfoFetchTask(sourceUrl));

                try {
                    future.get(player.infoTimeoutMs, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    // cancel(true) asks the running fetch to be interrupted, so the fetch is
                    // abandoned once the timeout event is sent.
                    future.cancel(true);
                    player.sendEvent("TIMEOUT_GETTING_VIDEO_INFORMATION", null);
                } catch (ExecutionException | InterruptedException e) {
                    // An interrupt of the waiting thread is kept for its owner to see.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                } finally {
                    // Shutting down in finally frees the single-use thread on success, timeout and
                    // failure alike.
                    executor.shutdownNow();
                }
            } else {
                player.fetchVideoInfo(player.videoUrl);
                player.fetchVideoDetails(player.videoUrl);
            }
        }

        // These fields copy whatever the player holds right now. After a skip or a timeout they
        // may be stale or unset.
        result.host = player.host;
        result.contentType = player.contentType;
        result.contentLength = player.contentLength;
        result.hostAddress = player.hostAddress;
        result.duration = player.duration;
        result.bitrate = player.bitrate;
        result.serverName = player.serverName;
        player.deliverVideoInfo(callback, result);
    }
}
