/*
 * Drives TestDetailsActivity over one stored result to check the app performance screen. The test
 * opens the screen for a fresh database row and clicks an app row. It then expects an
 * AppPerformanceFragment that names that app, shows its grade and colour, and has one grid cell
 * per activity listed for the app in the performance ratings. Back must remove only the fragment,
 * and showAppPerformance called with no result must grade the latest stored row the same way.
 */
package app.speedtest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.ratings.ResultQuery;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppPerformanceFragmentTest {

    @Test
    public void anAppRowOpensItsLevelAndOneCellPerActivityThenBackReturns() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The tables are cleared first, so the inserted result is the only row and therefore the
        // latest one.
        db.clearAllTables();
        SpeedTestResult result = new SpeedTestResult();
        result.name = "Home";
        result.timeStamp = System.currentTimeMillis();
        // 200 Mbps both ways at 1 ms is four times what every activity needs: every app is AWESOME.
        result.downloadSpeed = 200000;
        result.uploadSpeed = 200000;
        result.ping = 1;
        long id = db.speedTestDao().insert(result);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestDetailsActivity.class)
                .putExtra("SPEEDTEST_ID", id);
        // The row id returned by insert reaches the activity as the SPEEDTEST_ID extra.
        TestDetailsActivity activity = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();

        String app = ((TextView) activity.appRowLayout.getChildAt(1).findViewById(R.id.appName)).getText().toString();
        activity.appRowLayout.getChildAt(1).performClick();
        // Robolectric's main looper runs queued work, such as the fragment transaction started by
        // the click, only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        AppPerformanceFragment fragment = null;
        // The fragment is found by type among all the fragments the manager holds; if several
        // matched, the last one would be kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppPerformanceFragment) {
                fragment = (AppPerformanceFragment) f;
            }
        }
        assertEquals(app, ((TextView) fragment.getView().findViewById(R.id.tvName)).getText().toString());
        TextView level = fragment.getView().findViewById(R.id.tvExpected_performance_value);
        assertEquals(activity.getString(R.string.result_awesome), level.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.circular_text_view_color4), level.getCurrentTextColor());
        ResultQuery query = null;
        // The expected cell count comes from the rating entry that has the same app name.
        for (ResultQuery entry : Application.getPerformanceRatings().entries) {
            if (entry.name.equals(app)) {
                query = entry;
            }
        }
        GridLayout grid = fragment.getView().findViewById(R.id.activityPerformancesGridLayout);
        assertEquals(query.activities.size(), grid.getChildCount());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the fragment instead of closing the activity.
        assertFalse(activity.isFinishing());
        assertFalse(fragment.isAdded());

        // Shown with no result, it grades the latest stored one.
        activity.showAppPerformance(query, null, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // This time the fragment is looked up as the one placed in the activity's content
        // container.
        View latest = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(activity.getString(R.string.result_awesome),
                ((TextView) latest.findViewById(R.id.tvExpected_performance_value)).getText().toString());
        assertEquals(query.activities.size(), ((GridLayout) latest.findViewById(R.id.activityPerformancesGridLayout)).getChildCount());
    }
}
