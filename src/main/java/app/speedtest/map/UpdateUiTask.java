/*
 * Applies one speed test state to SpeedTestFragment. It first builds a new SpeedTestResult from
 * the config and the current network details, and stores that result and the state on the
 * fragment. The state's ordinal then picks which views to change. Some branches fade a view out on
 * error, and others activate a gauge view, animate labels in and feed the progress bar samples
 * from the new result. The ordinal 8 branch reveals the finished results, panels and buttons, with
 * extra circles for rocket-level results. Separately, JUST_COMPLETED saves the result on the
 * AsyncTask thread pool.
 */
package app.speedtest.map;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import app.util.Utils;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import m.a.a.a.a.a.b.d0.NetworkFormatter;
import m.a.a.a.a.a.b.d0.ThemeColors;
import m.a.a.a.a.a.b.j.SaveResultTask;
import app.speedtest.data.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.ratings.PerformanceLevel;
import app.speedtest.model.ratings.ResultQuery;
import app.speedtest.engine.SpeedTestConfig;
import app.speedtest.engine.SpeedTestState;
import app.network.state.NetworkUiState;
import m.a.a.a.a.a.b.z.CompletionPrompt;

/**
 * @brief Updates the speed test UI for a new test state
 */
public final class UpdateUiTask implements Runnable {

    public final SpeedTestPresenter presenter;
    public final SpeedTestConfig config;
    public final Activity activity;
    public final SpeedTestState state;

    public UpdateUiTask(SpeedTestPresenter presenter, SpeedTestConfig config, Activity activity, SpeedTestState state) {
        this.presenter = presenter;
        this.config = config;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void run() {
        // A new result is created on every call, so fragment.speedResult is replaced on each state
        // update rather than updated in place.
        SpeedTestResult result = new SpeedTestResult(config);
        NetworkUiState networkState = presenter.fragment.networkState;
        // Without network state, the connection type, carrier and name stay as the config-based
        // constructor left them.
        if (networkState != null) {
            String networkName = NetworkFormatter.format(activity, networkState);
            result.connectionType = networkState.connectionType;
            result.carrier = networkState.carrierName;
            result.name = networkName;
        }
        SpeedTestFragment fragment = presenter.fragment;
        fragment.speedResult = result;
        fragment.testState = state;
        // Branches key on the enum ordinal, so reordering SpeedTestState constants changes which
        // branch runs. Ordinals 0 and 7, and any above 8, change no views here.
        switch (state.ordinal()) {
            case 1:
                if (state.getError()) {
                    fragment.fadeView(fragment.pingView, 0.0F);
                }
                break;
            case 2:
                // The download state is refreshed even when this state carries an error.
                fragment.updateDownloadState();
                if (state.getError()) {
                    fragment.fadeView(fragment.downloadView, 0.0F);
                }
                // The download animation runs only without an error and when
                // Utils.isAttached(fragment) holds.
                if (!state.getError() && Utils.isAttached(fragment)) {
                    fragment.pingView.deactivate();
                    fragment.downloadView.activate();
                    // Any running progress animation is cancelled before the bar is reset to
                    // determinate 0.
                    ObjectAnimator animator = fragment.progressAnimator;
                    if (animator != null && animator.isRunning()) {
                        fragment.progressAnimator.cancel();
                    }
                    // Queued on uiHandler, so the ping labels slide aside after this task
                    // finishes.
                    fragment.uiHandler.post(new AnimateLabelsTask(fragment));
                    fragment.setStatusText(fragment.getString(R.string.testing_download));
                    fragment.fadeView(fragment.pingView, 0.0F);
                    fragment.animateAlpha(fragment.downloadView, 1.0F, 300, 0);
                    // The download view rises 50 px over 900 ms while fading in over 300 ms.
                    fragment.downloadView.animate().translationY(-50.0F).setDuration(900L)
                            .setInterpolator(new DecelerateInterpolator()).start();
                    fragment.animateAlpha(fragment.downloadValue, 1.0F, 300, 0);
                    fragment.animateAlpha(fragment.downloadPerformance, 1.0F, 300, 0);
                    fragment.progressBar.setIndeterminate(false);
                    fragment.progressBar.setProgress(0);
                    fragment.progressBar.setColor(fragment.progressColor);
                    fragment.showSpeedGauge(fragment.speedResult.downloadSamples);
                }
                break;
            case 3:
                fragment.updateDownloadState();
                break;
            case 4:
                if (state.getError()) {
                    fragment.fadeView(fragment.downloadView, 0.0F);
                }
                break;
            case 5:
                // On error, a short toast is shown and the upload view fades out.
                fragment.updateUploadState();
                if (state.getError()) {
                    Toast.makeText(fragment.getContext(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    fragment.fadeView(fragment.uploadView, 0.0F);
                }
                break;
            case 6: {
                // On error, the upload view fades out and the branch stops before the attachment
                // check, so the error fade happens even for a detached fragment.
                if (state.getError()) {
                    fragment.fadeView(fragment.uploadView, 0.0F);
                    break;
                }
                if (!Utils.isAttached(fragment)) {
                    break;
                }
                fragment.downloadView.deactivate();
                fragment.uploadView.activate();
                fragment.setStatusText(fragment.getString(R.string.testing_upload));
                fragment.fadeView(fragment.downloadView, 0.0F);
                fragment.animateAlpha(fragment.uploadView, 1.0F, 300, 0);
                // The upload view returns to a translation of 0, unlike the -50 px lift given to
                // the download view.
                fragment.uploadView.animate().translationY(0.0F).setDuration(900L)
                        .setInterpolator(new DecelerateInterpolator()).start();
                // The gauge is reset before the upload samples are shown.
                fragment.resetGauge();
                fragment.animateAlpha(fragment.uploadValue, 1.0F, 300, 0);
                fragment.animateAlpha(fragment.uploadPerformance, 1.0F, 300, 0);
                ObjectAnimator animator = fragment.progressAnimator;
                if (animator != null && animator.isRunning()) {
                    fragment.progressAnimator.cancel();
                }
                fragment.progressBar.setColor(fragment.progressColor);
                fragment.progressBar.setIndeterminate(false);
                fragment.progressBar.setProgress(0);
                fragment.showSpeedGauge(fragment.speedResult.uploadSamples);
                break;
            }
            case 8: {
                // The result state is updated even when detached; everything after the attachment
                // check needs an attached fragment.
                fragment.updateResultState();
                if (!Utils.isAttached(fragment)) {
                    break;
                }
                fragment.setStatusText(fragment.getString(R.string.speed_test_results));
                fragment.fadeView(fragment.uploadView, 0.0F);
                fragment.progressBar.setAlpha(0.0F);
                fragment.testAgainButton.setEnabled(true);
                fragment.testAgainButton.setClickable(true);
                fragment.detailsButton.setEnabled(true);
                fragment.detailsButton.setClickable(true);
                // Drops any pending posts of updateRunnable so they stop touching the finished
                // screen.
                fragment.uiHandler.removeCallbacks(fragment.updateRunnable);
                ObjectAnimator animator = fragment.progressAnimator;
                if (animator != null && animator.isRunning()) {
                    // end() rather than cancel(), so the animator jumps to its final value instead
                    // of stopping midway.
                    fragment.progressAnimator.end();
                }
                fragment.pingView.deactivate();
                fragment.downloadView.deactivate();
                fragment.uploadView.deactivate();
                fragment.progressBar.setVisibility(View.GONE);
                fragment.revealValue(fragment.pingValue, 0);
                fragment.revealValue(fragment.uploadValue, 200);
                fragment.revealValue(fragment.downloadValue, 400);
                // The header, results panel and network panel fade in over 600 ms after 300 ms.
                // The action panel slides in over 750 ms after 700 ms, so it arrives last.
                fragment.resultsHeader.animate().alpha(1.0F).setDuration(600L).setStartDelay(300L).start();
                fragment.resultsPanel.animate().alpha(1.0F).translationX(0.0F).setDuration(600L).setStartDelay(300L)
                        .start();
                fragment.networkPanel.setX(0.0F);
                fragment.networkPanel.animate().alpha(1.0F).setDuration(600L).setStartDelay(300L).start();
                fragment.actionPanel.animate().alpha(1.0F).setInterpolator(new DecelerateInterpolator())
                        .translationX(0.0F).setDuration(750L).setStartDelay(700L).start();
                // The per-metric performance labels fade out within 50 ms, before the revealed
                // values.
                fragment.animateAlpha(fragment.pingPerformance, 0.0F, 50, 0);
                fragment.animateAlpha(fragment.downloadPerformance, 0.0F, 50, 0);
                fragment.animateAlpha(fragment.uploadPerformance, 0.0F, 50, 0);
                fragment.setResultsVisible(true);
                CompletionPrompt prompt = fragment.completionPrompt;
                // The prompt is shown if it is ready and prepared otherwise; with no prompt this
                // step is skipped.
                if (prompt != null) {
                    if (prompt.isReady()) {
                        prompt.show();
                    } else {
                        prompt.prepare();
                    }
                }
                fragment.setTesting(false);
                // For a rocket-level result, the color is stored in fragment.resultColor and
                // applied to all three values, and every performance label becomes ROCKET. The
                // rocket circles are then filled: download and upload animate toward their speeds
                // with a maximum of 1.0, and ping goes through showPing.
                if (ResultQuery.isRocketPerformance(fragment.speedResult)) {
                    int color = fragment.resultColor = ThemeColors.INSTANCE.getColorRocketText();
                    fragment.downloadValue.setColor(color, 100);
                    PerformanceLevel rocket = PerformanceLevel.ROCKET;
                    fragment.downloadPerformance.setPerformance(rocket);
                    fragment.uploadValue.setColor(fragment.resultColor, 100);
                    fragment.uploadPerformance.setPerformance(rocket);
                    fragment.pingValue.setColor(fragment.resultColor, 100);
                    fragment.pingPerformance.setPerformance(rocket);
                    fragment.rocketCircles.setVisibility(View.VISIBLE);
                    fragment.rocketCircles.setAlpha(1.0F);
                    Circle downloadCircle = fragment.rocketCircles.findViewById(R.id.circleDownload);
                    downloadCircle.setColor(fragment.resultColor, downloadCircle.colorAlpha);
                    downloadCircle.setMaxValue(1.0F);
                    downloadCircle.setLabel(fragment.getResources().getString(R.string.download));
                    downloadCircle.setTextColor(fragment.resultColor);
                    Utils.animateCircle(Application.getInstance(), downloadCircle, 1.0F,
                            fragment.speedResult.downloadSpeed, true);
                    Circle uploadCircle = fragment.rocketCircles.findViewById(R.id.circleUpload);
                    uploadCircle.setColor(fragment.resultColor, uploadCircle.colorAlpha);
                    uploadCircle.setMaxValue(1.0F);
                    uploadCircle.setLabel(fragment.getResources().getString(R.string.upload));
                    uploadCircle.setTextColor(fragment.resultColor);
                    Utils.animateCircle(Application.getInstance(), uploadCircle, 1.0F,
                            fragment.speedResult.uploadSpeed, true);
                    Circle pingCircle = fragment.rocketCircles.findViewById(R.id.circlePing);
                    pingCircle.setColor(fragment.resultColor, pingCircle.colorAlpha);
                    pingCircle.setMaxValue(1.0F);
                    pingCircle.setLabel(fragment.getResources().getString(R.string.ping));
                    pingCircle.setTextColor(fragment.resultColor);
                    pingCircle.showPing(fragment.speedResult.ping);
                }
                break;
            }
            default:
                break;
        }
        // Checked after the switch and independent of it. Saving needs an attached fragment for
        // the database context. It runs on THREAD_POOL_EXECUTOR instead of the serial AsyncTask
        // default, and SaveResultListener receives the outcome.
        if (state == SpeedTestState.JUST_COMPLETED) {
            if (Utils.isAttached(fragment)) {
                SpeedTestDao dao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
                new SaveResultTask(fragment.speedResult, new SaveResultListener(fragment), dao)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
