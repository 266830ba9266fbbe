/*
 * Checks the history tab of the main screen against the result database. Each test starts from
 * emptied tables, saves rows through save, and opens the tab through openHistory, which waits
 * until the list has loaded and one of its two outcome views is shown. With rows, the header
 * counts the results and the data used, the newest row comes first, and a click opens its details.
 * With no rows, only the empty view shows, and HistoryUpdateTask treats a null list as an empty
 * one.
 */
package app.speedtest.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.speedtest.data.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private SpeedTestDao dao;
    private MainActivity activity;

    @Before
    public void emptyDatabase() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAllTables();
        dao = db.speedTestDao();
    }

    /**
     * Only name, time and bytesUsed differ between rows; the speeds and the ping are the same for
     * every row.
     */
    private long save(String name, long time, long bytesUsed) {
        SpeedTestResult r = new SpeedTestResult();
        r.name = name;
        r.timeStamp = time;
        r.bytesUsed = bytesUsed;
        r.downloadSpeed = 30000;
        r.uploadSpeed = 10000;
        r.ping = 30;
        return dao.insert(r);
    }

    /** Opens the history tab of the main screen and waits for its list to load. */
    private HistoryFragment openHistory() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTabs)).getTabAt(1).select();
        // The fragment is looked up by the tag tab1, which matches the tab at index 1.
        HistoryFragment fragment = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("tab1");
        // Each of at most 200 rounds sleeps 10 ms so other threads can progress, then idles the
        // looper to run what they posted. While the header and the empty view are both GONE, no
        // outcome has been shown yet.
        for (int i = 0; i < 200 && fragment.dataUsedHeader.getVisibility() == View.GONE
                && fragment.emptyView.getVisibility() == View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    @Test
    public void listsSavedResultsNewestFirstUnderTheDataHeader() throws Exception {
        save("Office", 1000L, 2500000L);
        long home = save("Home", 2000L, 1600000L);

        HistoryFragment fragment = openHistory();

        // 4.1 MB in all, truncated to whole decimal megabytes.
        assertEquals("2 Results | 4 MB of data used", fragment.dataUsedHeader.getText().toString());
        assertEquals(View.VISIBLE, fragment.resultsList.getVisibility());
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        assertEquals(2, fragment.adapter.getItemCount());
        // Home was saved with time 2000 and Office with 1000, so Home heads the list.
        assertEquals("Home", fragment.adapter.items.get(0).result.name);

        ((RecyclerView) fragment.resultsList).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The click must pass the database id of Home, the row at position 0.
        assertEquals(home, details.getLongExtra("SPEEDTEST_ID", -1L));
    }

    @Test
    public void showsTheEmptyViewWithoutResults() throws Exception {
        HistoryFragment fragment = openHistory();

        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(View.GONE, fragment.resultsList.getVisibility());
        assertEquals(View.GONE, fragment.dataUsedHeader.getVisibility());

        // No list at all reads as an empty one.
        new HistoryUpdateTask(fragment, null).run();
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals("0 Results | 0 MB of data used", fragment.dataUsedHeader.getText().toString());
    }
}
