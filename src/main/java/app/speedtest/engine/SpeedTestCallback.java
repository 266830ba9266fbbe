package app.speedtest.engine;

import android.content.Context;

/**
 * @brief A callback for speed test operations
 */
public interface SpeedTestCallback {

    /**
     * @param context Application context.
     */
    void init(Context context);

    /**
     * @param context Application context
     */
    void release(Context context);

    /**
     * Starts the speed test.
     */
    boolean start();

    /**
     * To set the observer for the speed test operations
     * @param observer The client
     */
    void setObserver(Observer observer);

    /**
     * An observer
     */
    interface Observer { void onStateChanged(SpeedTestConfig config, SpeedTestState state); }
}
