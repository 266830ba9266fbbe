package video.analytics;

import android.os.CountDownTimer;

public class BufferingTimeoutStarter implements Runnable {
    public final VideoPlayer player;

    public BufferingTimeoutStarter(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // The countdown starts from the remaining time and writes it back on each tick, so a later
        // run resumes from what was left. The stored value only changes on ticks and can lag by up
        // to one second.
        player.bufferingTimer = new CountDownTimer(player.bufferingTimeRemainingMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                player.bufferingTimeRemainingMs = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Reason 2 means buffering. It is stored before releasePlayer runs and then passed
                // to onTimeout with the same code.
                player.sendEvent("TIMEOUT_BUFFERING", null);
                player.timeoutReason = 2;
                player.releasePlayer();
                player.onTimeout(2);
            }
        }.start();
    }
}
