/*
 * Holds a fixed table of app categories and a SpeedTestRating; each category is a ResultQuery of
 * named activities with their requirements. The constructor calls update, so both fields are set
 * as soon as the object exists. update builds new objects and swaps them in rather than editing
 * the old ones, so a caller still holding the previous list keeps it unchanged.
 */
package app.ratings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.search.model.rating.SpeedTestRating;
import app.speedtest.model.ratings.ResultQuery;
import app.speedtest.model.ratings.ResultQuery.AppActivity;
import app.speedtest.model.ratings.ResultQuery.Requirement;

/**
 * The thresholds results are rated by, and the apps whose expected performance is shown for a
 * result. Requirements are download and upload in Kbps and the highest ping in ms.
 */
public class PerformanceRatings {

    public List<ResultQuery> entries;
    public SpeedTestRating rating;

    public PerformanceRatings() {
        update();
    }

    public void update() {
        rating = new SpeedTestRating();
        List<ResultQuery> apps = new ArrayList<>();
        // For example, HD video asks for 5000 Kbps down, 100 Kbps up and a ping of at most 150 ms.
        apps.add(app("Video", activity("SD video", 3000, 100, 200), activity("HD video", 5000, 100, 150),
                activity("4K video", 25000, 100, 150)));
        apps.add(app("Music", activity("Streaming", 320, 50, 300), activity("Downloads", 2000, 50, 300)));
        apps.add(app("Video calls", activity("Voice call", 100, 100, 150),
                activity("Group video call", 3000, 3000, 100)));
        apps.add(app("Games", activity("Online play", 3000, 1000, 50), activity("Downloads", 20000, 100, 300)));
        apps.add(app("Social", activity("Feed", 2000, 500, 200), activity("Photo upload", 2000, 3000, 200),
                activity("Live video", 4000, 4000, 150)));
        apps.add(app("Web", activity("Browsing", 2000, 500, 200), activity("Email", 500, 500, 300)));
        entries = apps;
    }

    private static ResultQuery app(String name, AppActivity... activities) {
        // Arrays.asList wraps the varargs array, so each category's activity list has a fixed
        // size.
        return new ResultQuery(name, Arrays.asList(activities));
    }

    private static AppActivity activity(String name, long download, long upload, long ping) {
        return new AppActivity(name, new Requirement(download, upload, ping));
    }
}
