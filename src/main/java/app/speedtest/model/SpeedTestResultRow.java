/*
 * Wraps a saved result with the data the screens derive from it. The constructor stamps the age
 * text. When asked to rate, it rates each measurement through the app-wide performance ratings,
 * folds the three into an overall level and looks up a colour for each. Rows built without rating
 * keep those fields null or 0. updateTimeAgo reads the clock, so callers refresh it as time
 * passes.
 */
package app.speedtest.model;

import android.text.format.DateUtils;

import app.ratings.PerformanceRatings;
import app.search.model.rating.SpeedTestRating;
import app.speedtest.model.ratings.PerformanceLevel;
import app.speedtest.model.ratings.ResultQuery;
import m.a.a.a.a.a.b.d0.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * One saved result as the history list and the details screen show it: its levels, their colours
 * and how long ago it was taken.
 */
public class SpeedTestResultRow {

    public SpeedTestResult result;
    public boolean editing;
    public String timeAgo;
    public SpeedTestRating testRating;
    public PerformanceLevel performance;
    public PerformanceLevel downloadPerformance;
    public PerformanceLevel uploadPerformance;
    public PerformanceLevel pingPerformance;
    public int downloadColor;
    public int uploadColor;
    public int pingColor;

    /**
     * @param rate rates the result against the app's current thresholds; without it the row holds
     *             only the result and its age.
     */
    public SpeedTestResultRow(SpeedTestResult result, boolean rate) {
        this.result = result;
        updateTimeAgo();
        if (rate) {
            testRating = Application.getPerformanceRatings().rating;
            // A result that clears every ROCKET threshold skips the separate levels and rates
            // ROCKET in all three.
            if (ResultQuery.isRocketPerformance(result)) {
                downloadPerformance = uploadPerformance = pingPerformance = PerformanceLevel.ROCKET;
            } else {
                downloadPerformance = testRating.downloadLevel(result.downloadSpeed);
                uploadPerformance = testRating.uploadLevel(result.uploadSpeed);
                pingPerformance = testRating.pingLevel(result.ping);
            }
            // The whole result rates as its weakest measurement (later constants are worse).
            performance = downloadPerformance;
            // Ordinals run ROCKET 0, AWESOME 1, VERY_GOOD 2, OK 3, POOR 4, so the larger ordinal
            // wins. Download VERY_GOOD, upload OK and ping AWESOME give OK overall.
            if (uploadPerformance.ordinal() > performance.ordinal()) {
                performance = uploadPerformance;
            }
            if (pingPerformance.ordinal() > performance.ordinal()) {
                performance = pingPerformance;
            }
            downloadColor = ThemeColors.INSTANCE.getColorForPerformance(downloadPerformance);
            uploadColor = ThemeColors.INSTANCE.getColorForPerformance(uploadPerformance);
            pingColor = ThemeColors.INSTANCE.getColorForPerformance(pingPerformance);
        }
    }

    /** Sets timeAgo from the result's time, e.g. "5 minutes ago". */
    public void updateTimeAgo() {
        timeAgo = DateUtils.getRelativeTimeSpanString(result.timeStamp, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public SpeedTestResult getSpeedTestResult() {
        return result;
    }
}
