/*
 * Exercises the test details screen against the app's database. Each test starts from one stored
 * speed test result and opens the screen on its row id through the SPEEDTEST_ID extra. The tests
 * read the activity's view and model fields directly, covering what it shows, renaming with its
 * saved name and result code, a map callback that lands while stopped, and sharing the card as an
 * image. Work the screen posts to the main looper runs only when a test idles it.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.speedtest.data.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.ratings.PerformanceLevel;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

@RunWith(RobolectricTestRunner.class)
public class TestDetailsActivityTest {

    private SpeedTestDao dao;
    /**
     * Row id returned by insert; open() passes it as the extra, and tests read the row back
     * through dao.
     */
    private long id;

    @Before
    public void saveResult() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Emptying every table first makes the row inserted below the only one, whatever earlier
        // tests stored.
        db.clearAllTables();
        dao = db.speedTestDao();
        SpeedTestResult r = new SpeedTestResult();
        r.name = "Office Wi-Fi";
        r.timeStamp = System.currentTimeMillis();
        r.downloadSpeed = 60000;
        r.uploadSpeed = 9000;
        r.ping = 35;
        // The screen must show this as 2.50 MB in the default locale, so it divides by 1000000;
        // dividing by 1048576 would give 2.38.
        r.downloadedBytes = 2500000;
        r.uploadedBytes = 1000000;
        r.latitude = 52.5;
        r.longitude = 13.25;
        r.internalIp = "192.168.1.20";
        r.externalIp = "203.0.113.7";
        id = dao.insert(r);
    }

    private TestDetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestDetailsActivity.class)
                .putExtra("SPEEDTEST_ID", id);
        // setup() takes the activity through create, start, resume and visible, and the idle then
        // runs what those steps posted.
        TestDetailsActivity activity = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheResultAndStoresGeneratedApps() throws Exception {
        TestDetailsActivity a = open();

        assertEquals("Office Wi-Fi", a.nameText.getText().toString());
        assertEquals(View.VISIBLE, a.historyLayout.getVisibility());
        assertEquals(String.format("%.02f MB", 2.5f), a.downloadDataText.getText().toString());
        assertEquals("52.5", a.latitudeText.getText().toString());
        assertEquals("13.25", a.longitudeText.getText().toString());
        assertEquals("192.168.1.20", a.internalIpText.getText().toString());
        assertEquals("203.0.113.7", a.externalIpText.getText().toString());
        assertEquals(View.VISIBLE, a.mapContainer.getVisibility());
        // 60 Mbps is AWESOME, but 9 Mbps up and 35 ms only VERY_GOOD: the weakest rates the test.
        assertEquals(PerformanceLevel.AWESOME, a.testDetails.downloadPerformance);
        assertEquals(PerformanceLevel.VERY_GOOD, a.testDetails.performance);

        // The app list saved as JSON on the row must be non-empty, and the screen must show
        // exactly one row per stored app.
        String stored = dao.getById(id).appsJson;
        assertNotNull(stored);
        int apps = new JSONObject(stored).getJSONArray("apps").length();
        assertTrue(apps > 0);
        assertEquals(apps, a.appRowLayout.getChildCount());
    }

    @Test
    public void renameRefusesAnEmptyNameThenSavesAndAnswersFirstUser() throws Exception {
        TestDetailsActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_edit_test_name);
        assertEquals(View.VISIBLE, a.nameEdit.getVisibility());

        // A second click with an empty name is refused: the field stays open and carries an error.
        a.nameEdit.setText("");
        shadowOf(a).clickMenuItem(R.id.action_edit_test_name);
        assertEquals(View.VISIBLE, a.nameEdit.getVisibility());
        assertNotNull(a.nameEdit.getError());

        a.nameEdit.setText("Home");
        // The keyboard's Done action commits the name like the menu click, hiding the field and
        // updating the label.
        a.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, a.nameEdit.getVisibility());
        assertEquals("Home", a.nameText.getText().toString());
        // The new name reaches the database off the main thread, so this polls up to 100 times 20
        // ms, about two seconds, before the final check.
        for (int i = 0; i < 100 && !"Home".equals(dao.getById(id).name); i++) {
            Thread.sleep(20);
        }
        assertEquals("Home", dao.getById(id).name);

        a.onBackPressed();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
    }

    @Test
    public void withoutARecordOrAMapAfterStopTheScreenStaysUp() {
        // Without the extra there is no record to load, and the no-map view must show.
        TestDetailsActivity bare = Robolectric.buildActivity(TestDetailsActivity.class).setup().get();
        assertEquals(View.VISIBLE, bare.noMapView.getVisibility());

        ActivityController<TestDetailsActivity> controller = Robolectric.buildActivity(TestDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestDetailsActivity.class).putExtra("SPEEDTEST_ID", id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TestDetailsActivity a = controller.get();
        // A map asked for while shown arrives after the screen has stopped.
        a.mapFragment.getMapAsync(a);
        // Idling only after the stop delivers the callback to a stopped activity; after start and
        // resume the map manager must still hold the map.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.mapManager.googleMap);
    }

    @Test
    public void shareWritesTheImageAndOffersAChooser() throws Exception {
        ComponentName receiver = new ComponentName("org.example.share", "org.example.share.Receive");
        // Robolectric's package manager knows no other apps, so an activity accepting image sends
        // is added for the share intent to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(receiver, filter);
        TestDetailsActivity a = open();
        // Renamed on the first visit, when the generated apps are stored: the card carries the new name.
        shadowOf(a).clickMenuItem(R.id.action_edit_test_name);
        a.nameEdit.setText("Home");
        // The second click commits the non-empty name.
        shadowOf(a).clickMenuItem(R.id.action_edit_test_name);

        shadowOf(a).clickMenuItem(R.id.action_share_test_result);
        // Read before the posted image task draws the card and clears it.
        TextView header = a.findViewById(R.id.share_header_text);
        assertEquals(String.format(a.getString(R.string.share_network_name), "Home"), header.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();

        // The posted task draws the card into this cache file, so the check comes after the idle.
        assertTrue(new File(a.getCacheDir(), "Share_SpeedTest.jpg").length() > 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI whose authority is the app's own package, not a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("meteor.test.and.grade.internet.connection.speed", uri.getAuthority());
    }
}
