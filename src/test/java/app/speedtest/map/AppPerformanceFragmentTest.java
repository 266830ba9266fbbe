package app.speedtest.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.ratings.ResultQuery;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppPerformanceFragmentTest {

    @Test
    public void showsTheAppsLevelAndOneCellPerActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResultQuery video = null;
        for (ResultQuery query : Application.getPerformanceRatings().entries) {
            if (query.name.equals("Video")) {
                video = query;
            }
        }
        SpeedTestResult result = new SpeedTestResult();
        result.downloadSpeed = 30000;
        result.uploadSpeed = 5000;
        result.ping = 20;

        activity.showAppPerformance(video, result, 0);
        shadowOf(Looper.getMainLooper()).idle();

        AppPerformanceFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppPerformanceFragment) {
                fragment = (AppPerformanceFragment) f;
            }
        }
        // 30 Mbps is plenty for SD and HD video but only just enough for 4K: the app rates OK.
        TextView level = fragment.getView().findViewById(R.id.tvExpected_performance_value);
        assertEquals(activity.getString(R.string.result_good), level.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.circular_text_view_color1), level.getCurrentTextColor());
        GridLayout grid = fragment.getView().findViewById(R.id.activityPerformancesGridLayout);
        assertEquals(video.activities.size(), grid.getChildCount());
    }
}
