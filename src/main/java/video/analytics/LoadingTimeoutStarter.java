package video.analytics;

import android.os.CountDownTimer;

public class LoadingTimeoutStarter implements Runnable {
    public final VideoPlayer player;

    public LoadingTimeoutStarter(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // The countdown starts from the remaining time and writes it back on each tick, so a later
        // run resumes from what was left. The stored value only changes on ticks and can lag by up
        // to one second.
        player.loadingTimer = new CountDownTimer(player.loadingTimeRemainingMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                player.loadingTimeRemainingMs = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Reason 1 means loading. It is stored before releasePlayer runs and then passed
                // to onTimeout with the same code.
                player.sendEvent("TIMEOUT_LOADING_PLAYER", null);
                player.timeoutReason = 1;
                player.releasePlayer();
                player.onTimeout(1);
            }
        }.start();
    }
}
