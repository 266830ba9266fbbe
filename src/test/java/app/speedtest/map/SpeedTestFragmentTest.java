/*
 * Runs the speed test screen end to end against a local SpeedTestServer stub and checks what the
 * fragment shows and what it saves. setUp points the app at the stub through a system property,
 * fakes a READ_PHONE_STATE grant, an LTE mobile connection and an operator name, and opens the
 * main screen on its first tab. tearDown stops the stub and removes the property. Tests start a
 * run with the start button and wait in awaitSavedResult until the fragment reports a saved row.
 * They then compare the row with the screen, check that a second start is refused while a run is
 * active, and check a run whose uploads are refused.
 */
package app.speedtest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.speedtest.engine.SpeedTestCallback;
import app.speedtest.engine.SpeedTestState;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import stub.speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {

    private SpeedTestServer server;
    private SpeedTestFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = new SpeedTestServer(0);
        // The property is set before the activity is built, so anything that reads it during setup
        // already sees the stub.
        System.setProperty("speedtest.server.url", server.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("TestCarrier");
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile and LTE, which later appears in the saved row as
        // TYPE_MOBILE and in its name as TestCarrier 4G.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (SpeedTestFragment) activity.getSupportFragmentManager().findFragmentByTag("tab0");
        // The screen's NetworkStateLiveData hears of the network through the service state.
        shadowOf(telephony).setServiceState(new ServiceState());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("speedtest.server.url");
    }

    private SpeedTestResult runTest() throws InterruptedException {
        fragment.getView().findViewById(R.id.startButton).performClick();
        return awaitSavedResult();
    }

    /** Runs the main looper until the test's result is saved. */
    private SpeedTestResult awaitSavedResult() throws InterruptedException {
        // Waits up to 30 s of real time; each round advances the looper by 100 ms and sleeps 20 ms
        // so the run's other threads can progress.
        long deadline = System.currentTimeMillis() + 30_000;
        while (fragment.savedResultId == -1L && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Two more seconds of looper time let work posted after saving reach the screen before its
        // state is read; if the deadline passed instead, the state check below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SpeedTestState.JUST_COMPLETED, fragment.testState);
        return SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao().getById(fragment.savedResultId);
    }

    @Test
    public void fullTestShowsAndSavesTheMeasuredValues() throws Exception {
        SpeedTestResult saved = runTest();

        assertTrue(saved.downloadSpeed > 0 && saved.uploadSpeed > 0);
        assertTrue(saved.downloadedBytes > 0 && saved.uploadedBytes > 0);
        assertEquals(saved.downloadedBytes + saved.uploadedBytes, saved.bytesUsed);
        assertEquals("127.0.0.1", saved.externalIp);
        assertEquals("TestCarrier 4G", saved.name);
        assertEquals("TestCarrier", saved.carrier);
        assertEquals(ConnectivityManager.TYPE_MOBILE, saved.connectionType);
        assertTrue(saved.timeStamp > 0);
        // The screen shows what was saved.
        assertEquals(saved.downloadSpeed / 1000f, fragment.downloadValue.getValue(), 0.001f);
        assertEquals(saved.uploadSpeed / 1000f, fragment.uploadValue.getValue(), 0.001f);
        assertEquals(View.VISIBLE, fragment.resultsPanel.getVisibility());
        assertTrue(fragment.detailsButton.isEnabled());
        assertEquals(fragment.getString(R.string.speed_test_results),
                ((android.widget.TextView) fragment.getView().findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void secondEngineDoesNotStartWhileATestRuns() throws Exception {
        fragment.getView().findViewById(R.id.startButton).performClick();
        // Engines are made per request, but a running test is seen through the task checker.
        assertFalse(KoinJavaComponent.get(SpeedTestCallback.class).start());
        fragment.startTest();
        assertEquals(fragment.getString(R.string.test_not_started), ShadowToast.getTextOfLatestToast());
        // Waiting for the first run to end keeps it from running past the test and past tearDown's
        // stop of the stub.
        awaitSavedResult();
    }

    @Test
    public void refusedUploadShowsUploadFailed() throws Exception {
        // With uploads refused the run still completes and is saved: a toast reports the failure,
        // the upload view is hidden by alpha 0, and the saved upload speed is 0 while the download
        // keeps its value.
        server.setRefuseUploads(true);

        SpeedTestResult saved = runTest();

        assertEquals(fragment.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, fragment.uploadView.getAlpha(), 0f);
        assertEquals(0L, saved.uploadSpeed);
        assertTrue(saved.downloadSpeed > 0);
    }
}
