/*
 * Builds the speed-test screen and exposes its views and helpers as public members for code
 * outside the class. Start and test again both go through startTest, which resets every label,
 * circle and badge to the ping phase once the presenter accepts. During download and upload,
 * showSpeedGauge points the graph at a phase's sample list, and updateRunnable redraws that list
 * from speedResult every 200 ms as it grows, while an animator fills the progress bar over the
 * phase's duration. updateResultState fills the circles and results panel at the end.
 * onDestroyView stops the refresh loop and releases the presenter.
 */
package app.speedtest.map;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

import app.network.monitor.NetworkStateLiveData;
import app.network.state.NetworkUiState;
import app.permission.AppPermissionChecker;
import app.sdk.core.common.DeviceSdk;
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher;
import app.sdk.core.common.telephony.nr.RegistrationNrStateFallback;
import app.search.model.rating.SpeedTestRating;
import app.speedtest.engine.SpeedTestState;
import app.speedtest.engine.config.DefaultSpeedTestConfig;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.ratings.PerformanceLevel;
import m.a.a.a.a.a.b.h.SpeedTestResultAdapter;
import m.a.a.a.a.a.b.z.CompletionPrompt;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.customviews.ColorProgressBar;
import meteor.test.and.grade.internet.connection.speed.customviews.PhaseLabel;
import meteor.test.and.grade.internet.connection.speed.customviews.SpeedGraph;

/**
 * The speed-test screen: ping, then download, then upload, each with its live value, then the
 * results. UpdateUiTask drives it through the states the engine reports.
 */
public class SpeedTestFragment extends Fragment {

    /**
     * Delay between redraws of the live graph; the progress bar animates on its own.
     */
    private static final long GAUGE_REFRESH_MS = 200L;

    /**
     * Width of valuesContainer, taken when a test starts.
     */
    public float containerWidth;
    /**
     * Latest value from NetworkStateLiveData, updated only while the view lifecycle is active;
     * null before the first emission.
     */
    public NetworkUiState networkState;
    /**
     * updateDownloadState, updateUploadState and updateResultState dereference this without a null
     * check, so it must be set before they run.
     */
    public SpeedTestResult speedResult;
    public SpeedTestState testState = SpeedTestState.IDLE;
    /** The id of the last saved result, or -1. */
    public long savedResultId = -1L;
    public PhaseLabel pingView;
    public PhaseLabel downloadView;
    public PhaseLabel uploadView;
    public Circle pingValue;
    public Circle downloadValue;
    public Circle uploadValue;
    public CircularTextView pingPerformance;
    public CircularTextView downloadPerformance;
    public CircularTextView uploadPerformance;
    public ObjectAnimator progressAnimator;
    public Handler uiHandler;
    public Runnable updateRunnable;
    public ColorProgressBar progressBar;
    public int progressColor;
    public View testAgainButton;
    public View detailsButton;
    public View resultsHeader;
    public View resultsPanel;
    public View networkPanel;
    public View actionPanel;
    public CompletionPrompt completionPrompt;
    public int resultColor;
    public ViewGroup rocketCircles;

    private SpeedTestPresenter presenter;
    private View startButton;
    private View valuesContainer;
    private TextView statusText;
    private TextView networkName;
    private TextView resultDownload;
    private TextView resultUpload;
    private TextView resultPing;
    private SpeedGraph speedGraph;
    /**
     * Which of speedResult's two sample lists the refresh loop redraws.
     */
    private boolean gaugeShowsUpload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_speed_test, container, false);
        statusText = v.findViewById(R.id.statusText);
        progressBar = v.findViewById(R.id.progressBar);
        pingView = v.findViewById(R.id.pingView);
        downloadView = v.findViewById(R.id.downloadView);
        uploadView = v.findViewById(R.id.uploadView);
        valuesContainer = v.findViewById(R.id.valuesContainer);
        pingValue = v.findViewById(R.id.pingValue);
        downloadValue = v.findViewById(R.id.downloadValue);
        uploadValue = v.findViewById(R.id.uploadValue);
        pingPerformance = v.findViewById(R.id.pingPerformance);
        downloadPerformance = v.findViewById(R.id.downloadPerformance);
        uploadPerformance = v.findViewById(R.id.uploadPerformance);
        speedGraph = v.findViewById(R.id.speedGraph);
        rocketCircles = v.findViewById(R.id.rocketCircles);
        resultsHeader = v.findViewById(R.id.resultsHeader);
        resultsPanel = v.findViewById(R.id.resultsPanel);
        resultDownload = v.findViewById(R.id.resultDownload);
        resultUpload = v.findViewById(R.id.resultUpload);
        resultPing = v.findViewById(R.id.resultPing);
        networkPanel = v.findViewById(R.id.networkPanel);
        networkName = v.findViewById(R.id.networkName);
        actionPanel = v.findViewById(R.id.actionPanel);
        startButton = v.findViewById(R.id.startButton);
        testAgainButton = v.findViewById(R.id.testAgainButton);
        detailsButton = v.findViewById(R.id.detailsButton);

        progressColor = ContextCompat.getColor(requireContext(), R.color.progress_color);
        resultColor = ContextCompat.getColor(requireContext(), R.color.speed_test_text);
        uiHandler = new Handler(Looper.getMainLooper());
        // Reposts itself every GAUGE_REFRESH_MS; reading the list from speedResult each time picks
        // up samples added since, and a null result only skips the redraw.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (speedResult != null) {
                    speedGraph.setSamples(gaugeShowsUpload ? speedResult.uploadSamples : speedResult.downloadSamples);
                }
                uiHandler.postDelayed(this, GAUGE_REFRESH_MS);
            }
        };
        // Built once per view, from the hosting activity.
        completionPrompt = new CompletionPrompt(requireActivity());
        presenter = new SpeedTestPresenter(this);

        // One listener for both buttons, so a repeated test passes the same running-test guard.
        View.OnClickListener start = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        };
        startButton.setOnClickListener(start);
        testAgainButton.setOnClickListener(start);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity, so the result arrives at the activity's
                // onActivityResult under DETAILS_REQUEST; savedResultId is -1 until
                // SaveResultListener sets it.
                requireActivity().startActivityForResult(new Intent(getContext(), TestDetailsActivity.class)
                        .putExtra("SPEEDTEST_ID", savedResultId), SpeedTestResultAdapter.DETAILS_REQUEST);
            }
        });
        // Results begin hidden, transparent and offset.
        setResultsVisible(false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        // Built per view and observed with the view lifecycle owner, so updates stop when the view
        // is destroyed and each new view gets a new observer.
        NetworkStateLiveData networkStates = new NetworkStateLiveData(context,
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE),
                new NrStateRegexMatcher(), KoinJavaComponent.get(DeviceSdk.class), new NetworkUiState(),
                KoinJavaComponent.get(AppPermissionChecker.class), new RegistrationNrStateFallback());
        networkStates.observe(getViewLifecycleOwner(), new Observer<NetworkUiState>() {
            @Override
            public void onChanged(NetworkUiState state) {
                networkState = state;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh loop before the views go away; nothing else in this class ends it.
        uiHandler.removeCallbacks(updateRunnable);
        presenter.release();
        super.onDestroyView();
    }

    /** Starts a test, unless one is running, and sets the screen up for its ping phase. */
    public void startTest() {
        // When presenter.start refuses, only a toast shows and nothing on screen changes.
        if (!presenter.start()) {
            Toast.makeText(getContext(), R.string.test_not_started, Toast.LENGTH_SHORT).show();
            return;
        }
        // Read here, after layout, since in onCreateView the container has no width yet.
        containerWidth = valuesContainer.getWidth();
        setTesting(true);
        setResultsVisible(false);
        rocketCircles.setVisibility(View.GONE);
        testAgainButton.setEnabled(false);
        detailsButton.setEnabled(false);
        // Public, so it may have been changed since; each test starts from the default colour
        // again.
        resultColor = ContextCompat.getColor(requireContext(), R.color.speed_test_text);
        setStatusText(getString(R.string.testing_ping));
        pingView.activate();
        downloadView.deactivate();
        uploadView.deactivate();
        pingView.setAlpha(1f);
        // Download and upload labels start invisible; upload also sits 50 px below its laid-out
        // position.
        downloadView.setAlpha(0f);
        downloadView.setTranslationY(0f);
        uploadView.setAlpha(0f);
        uploadView.setTranslationY(50f);
        for (Circle circle : new Circle[]{pingValue, downloadValue, uploadValue}) {
            circle.setTranslationX(0f);
            circle.setValue(0f);
            circle.setColor(resultColor, 255);
            circle.setTextColor(resultColor);
        }
        pingValue.setAlpha(1f);
        downloadValue.setAlpha(0f);
        uploadValue.setAlpha(0f);
        // Only the ping badge has its offset reset; the other two badges are just hidden.
        pingPerformance.setTranslationX(0f);
        for (View badge : new View[]{pingPerformance, downloadPerformance, uploadPerformance}) {
            badge.setAlpha(0f);
        }
        resetGauge();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAlpha(1f);
        // Spins during ping; showSpeedGauge later animates the bar's progress from 0 to its max.
        progressBar.setIndeterminate(true);
    }

    /**
     * 300 ms, no delay.
     */
    public void fadeView(View view, float alpha) {
        animateAlpha(view, alpha, 300, 0);
    }

    public void animateAlpha(View view, float alpha, int durationMs, int delayMs) {
        view.animate().alpha(alpha).setDuration(durationMs).setStartDelay(delayMs).start();
    }

    /** Shows the measured ping and the download speed so far. */
    public void updateDownloadState() {
        SpeedTestRating rating = Application.getPerformanceRatings().rating;
        // updateResultState calls this too, so the final screen redraws ping with download.
        showPing(rating);
        showSpeed(downloadValue, downloadPerformance, speedResult.downloadSpeed,
                rating.getThreshold(PerformanceLevel.AWESOME).download, rating.downloadLevel(speedResult.downloadSpeed));
    }

    public void updateUploadState() {
        SpeedTestRating rating = Application.getPerformanceRatings().rating;
        showSpeed(uploadValue, uploadPerformance, speedResult.uploadSpeed,
                rating.getThreshold(PerformanceLevel.AWESOME).upload, rating.uploadLevel(speedResult.uploadSpeed));
    }

    /** Shows the final values, in the circles and in the results panel. */
    public void updateResultState() {
        updateDownloadState();
        updateUploadState();
        // Speeds are held in Kbps; dividing by 1000 gives Mbps, e.g. 45,600 Kbps becomes 45.6
        // before the circle's number format applies.
        resultDownload.setText(getString(R.string.result_line, getString(R.string.download),
                downloadValue.getNumberFormat().format(speedResult.downloadSpeed / 1000f), getString(R.string.mbps)));
        resultUpload.setText(getString(R.string.result_line, getString(R.string.upload),
                uploadValue.getNumberFormat().format(speedResult.uploadSpeed / 1000f), getString(R.string.mbps)));
        resultPing.setText(getString(R.string.result_line, getString(R.string.ping),
                String.valueOf(speedResult.ping), getString(R.string.ms)));
        // The carrier is appended only when it is non-empty and differs from the network name,
        // e.g. name "Net" with carrier "Net" shows "Net", with carrier "Other" shows "Net ·
        // Other".
        String carrier = speedResult.carrier == null || speedResult.carrier.isEmpty()
                || speedResult.carrier.equals(speedResult.name) ? "" : " · " + speedResult.carrier;
        networkName.setText(speedResult.name + carrier);
    }

    private void showPing(SpeedTestRating rating) {
        long awesome = rating.getThreshold(PerformanceLevel.AWESOME).ping;
        // The scale runs from 0 to the POOR threshold and is filled by POOR minus ping, so a lower
        // ping fills more: POOR 100 ms and ping 30 ms give 70, and a ping over 100 clamps to 0.
        pingValue.setMaxAwesomePingValue((int) awesome);
        pingValue.setMaxValue(rating.getThreshold(PerformanceLevel.POOR).ping);
        pingValue.setValue(Math.max(0, rating.getThreshold(PerformanceLevel.POOR).ping - speedResult.ping));
        pingValue.setUnit(getString(R.string.ms));
        pingValue.setLabel(getString(R.string.ping));
        pingValue.showPing(speedResult.ping);
        pingPerformance.setPerformance(rating.pingLevel(speedResult.ping));
        pingPerformance.setAlpha(1f);
    }

    private void showSpeed(Circle circle, CircularTextView badge, long kbps, long awesomeKbps, PerformanceLevel level) {
        float mbps = kbps / 1000f;
        // From 100 Mbps up the circle uses its large-value format; 99,999 Kbps is 99.999 Mbps and
        // keeps the small one.
        if (mbps >= 100) {
            circle.applyLargeValueFormat();
        } else {
            circle.applySmallValueFormat();
        }
        // The scale's maximum is the AWESOME threshold in Mbps.
        circle.setMaxValue(awesomeKbps / 1000f);
        circle.setUnit(getString(R.string.mbps));
        // Chosen by identity: any circle other than downloadValue gets the upload label.
        circle.setLabel(getString(circle == downloadValue ? R.string.download : R.string.upload));
        circle.setValue(mbps);
        badge.setPerformance(level);
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }

    /** Draws the running phase's samples, refreshed until the test ends, and runs its progress bar. */
    public void showSpeedGauge(List<Float> samples) {
        // Upload is recognised by identity with speedResult.uploadSamples; any other list, or a
        // null speedResult, counts as download for the refresh loop and the bar's duration.
        gaugeShowsUpload = speedResult != null && samples == speedResult.uploadSamples;
        speedGraph.setSamples(samples);
        // Removing first keeps a single refresh loop when this runs once per phase.
        uiHandler.removeCallbacks(updateRunnable);
        uiHandler.postDelayed(updateRunnable, GAUGE_REFRESH_MS);
        // The engine also starts each test from DefaultSpeedTestConfig, so the bar's length
        // matches the phase's time limit.
        DefaultSpeedTestConfig config = new DefaultSpeedTestConfig();
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.getMax());
        progressAnimator.setDuration(gaugeShowsUpload ? config.uploadDurationMs : config.downloadDurationMs);
        progressAnimator.start();
    }

    public void resetGauge() {
        // A fresh empty list, so the graph lets go of the last test's live list.
        speedGraph.setSamples(new ArrayList<Float>());
        progressBar.setProgress(0);
    }

    /**
     * Starts invisible at 80 % scale and grows to full size over 400 ms after delayMs.
     */
    public void revealValue(View view, int delayMs) {
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(400L).setStartDelay(delayMs).start();
    }

    public void setResultsVisible(boolean visible) {
        // Hiding also zeroes alpha, so showing again leaves the panels in place but transparent
        // until something fades them in.
        for (View panel : new View[]{resultsHeader, resultsPanel, networkPanel, actionPanel}) {
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                panel.setAlpha(0f);
            }
        }
        // The live gauge gives way to the results.
        speedGraph.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            // Shifted 100 px right while hidden.
            resultsPanel.setTranslationX(100f);
            actionPanel.setTranslationX(100f);
        }
    }

    /** Once a test starts the start button gives way to "test again"; while testing the screen stays on. */
    public void setTesting(boolean testing) {
        // Only true hides the start button; false just lets the screen sleep again, and the start
        // button stays hidden.
        if (testing) {
            startButton.setVisibility(View.GONE);
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
