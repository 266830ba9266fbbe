/*
 * Connects the speed-test screen to an engine taken from Koin. The constructor initialises the
 * engine with the application context and registers this presenter as its observer. start and
 * release pass straight through to the engine, and release gets the same context that init
 * received. Every reported state is wrapped in an UpdateUiTask and run on the UI thread of the
 * fragment's activity.
 */
package app.speedtest.map;

import android.app.Activity;
import android.content.Context;

import org.koin.java.KoinJavaComponent;

import app.speedtest.engine.SpeedTestCallback;
import app.speedtest.engine.SpeedTestConfig;
import app.speedtest.engine.SpeedTestState;

/**
 * Runs the engine for the speed-test screen and hands each state it reports to the screen, on the
 * UI thread.
 */
public class SpeedTestPresenter implements SpeedTestCallback.Observer {

    public final SpeedTestFragment fragment;
    private final SpeedTestCallback engine;
    private final Context context;

    public SpeedTestPresenter(SpeedTestFragment fragment) {
        this.fragment = fragment;
        context = fragment.requireContext().getApplicationContext();
        engine = KoinJavaComponent.get(SpeedTestCallback.class);
        engine.init(context);
        engine.setObserver(this);
    }

    /** @return false when no test was started because one is running */
    public boolean start() {
        return engine.start();
    }

    public void release() {
        engine.release(context);
    }

    @Override
    public void onStateChanged(SpeedTestConfig config, SpeedTestState state) {
        // A fragment that is detached has no activity, so states reported after that are dropped.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UpdateUiTask(this, config, activity, state));
        }
    }
}
