/*
 * Rates a speed test result against one app's list of activities, each with a Requirement.
 * performanceFor turns one requirement into a level through the smallest ratio of measured to
 * needed. getPerformance keeps the worst level over all activities, and find picks the query that
 * gets the best level. isRocketPerformance checks the separate ROCKET thresholds of the
 * application's current rating instead.
 */
package app.speedtest.model.ratings;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import app.search.model.rating.SpeedTestRating;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * One app and what each of its activities needs from the connection.
 */
public class ResultQuery {

    public final String name;
    public final List<AppActivity> activities;

    public ResultQuery(String name, List<AppActivity> activities) {
        this.name = name;
        this.activities = activities;
    }

    /** The app runs as well as its weakest activity; an app without activities rates POOR. */
    public PerformanceLevel getPerformance(SpeedTestResult result) {
        PerformanceLevel worst = null;
        for (AppActivity activity : activities) {
            PerformanceLevel level = performanceFor(activity.requirement, result);
            // A higher ordinal is worse, so worst keeps the weakest level. performanceFor never
            // returns ROCKET, so AWESOME is the best an app can get.
            if (worst == null || level.ordinal() > worst.ordinal()) {
                worst = level;
            }
        }
        return worst == null ? PerformanceLevel.POOR : worst;
    }

    /** The drawable named "logo_" plus the lower-cased app name, or 0 when there is none. */
    public int getLogoResource(Context context) {
        // An app named "Video Call" looks for the drawable logo_video_call. Utils.createAppsJson
        // builds its icon_path by the same rule.
        return context.getResources().getIdentifier("logo_" + name.toLowerCase().replace(' ', '_'), "drawable",
                context.getPackageName());
    }

    /**
     * Rates a result by its weakest margin over the requirement: four times what is needed is
     * AWESOME, twice VERY_GOOD, just enough OK, less POOR.
     */
    public static PerformanceLevel performanceFor(Requirement requirement, SpeedTestResult result) {
        // Each speed ratio is measured over needed, and ping is turned round because lower is
        // better. Download 20,000 for 5,000 needed gives 4, upload 2,000 for 1,000 gives 2, and a
        // 20 ms ping against 100 ms allowed gives 5. The minimum, 2, makes VERY_GOOD.
        double margin = Math.min((double) result.downloadSpeed / requirement.download,
                (double) result.uploadSpeed / requirement.upload);
        // A measured ping of 0 counts as 1 ms, so the division stays finite.
        margin = Math.min(margin, (double) requirement.ping / Math.max(result.ping, 1));
        if (margin >= 4) {
            return PerformanceLevel.AWESOME;
        } else if (margin >= 2) {
            return PerformanceLevel.VERY_GOOD;
        } else if (margin >= 1) {
            return PerformanceLevel.OK;
        }
        return PerformanceLevel.POOR;
    }

    /** True when all three measurements reach the ROCKET threshold of the current rating. */
    public static boolean isRocketPerformance(SpeedTestResult result) {
        SpeedTestRating.Threshold rocket = Application.getPerformanceRatings().rating
                .getThreshold(PerformanceLevel.ROCKET);
        // A null result is never ROCKET, but the threshold lookup runs before the null check.
        return result != null && result.downloadSpeed >= rocket.download && result.uploadSpeed >= rocket.upload
                && result.ping <= rocket.ping;
    }

    /** The app the result serves best, or null when there are none. */
    public static ResultQuery find(Collection<ResultQuery> queries, SpeedTestResult result) {
        ResultQuery best = null;
        PerformanceLevel bestLevel = null;
        if (queries != null) {
            for (ResultQuery query : queries) {
                PerformanceLevel level = query.getPerformance(result);
                // Strict less-than keeps the first query among equals. The lowest ordinal is the
                // best level, so best ends at the app the result serves best.
                if (bestLevel == null || level.ordinal() < bestLevel.ordinal()) {
                    best = query;
                    bestLevel = level;
                }
            }
        }
        return best;
    }

    public static class AppActivity {
        public final String name;
        public final Requirement requirement;

        public AppActivity(String name, Requirement requirement) {
            this.name = name;
            this.requirement = requirement;
        }
    }

    /** What an activity needs: download and upload in Kbps, ping in ms at most. */
    public static class Requirement {
        public final long download;
        public final long upload;
        public final long ping;

        public Requirement(long download, long upload, long ping) {
            this.download = download;
            this.upload = upload;
            this.ping = ping;
        }
    }
}
