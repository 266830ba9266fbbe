/*
 * Tests two reporters that turn system network changes into tracked events. NetworkDetector runs
 * its own thread, reads the active network through NetworkStateProvider, and sends a detected
 * event and then change events to NetworkChangeReporter. ServiceStateMonitor receives
 * TelephonyManager updates on its handler thread and reports the first service state, later
 * changes and display info through TelephonyCallbackReporter. Both reporters feed clock, which
 * turns each event into a string in events, and both have getTimestamp fixed at 0.
 */
package i.c.a.a.network

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.NetworkRegistrationInfo
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.network.monitor.NetworkStateLiveDataTest.Companion.nrServiceState
import app.permission.PermissionChecker
import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import app.sdk.core.common.telephony.nr.RegistrationNrStateFallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import sdk.core.data.collection.ConnectionConfig
import sdk.core.data.collection.telemetry.EventTracker
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class NetworkDetectorTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A copy-on-write list, because the detector thread adds events while the test thread polls
     * and reads them.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Each event becomes its name followed by the list form of its attributes, such as
     * NETWORK_DETECTED[TYPE=1, SUBTYPE=0]; the third argument is ignored.
     */
    private val clock = EventTracker { name, attributes, _ -> events += name + attributes.toList() }

    /**
     * Replaces the active network that the shadow ConnectivityManager reports; the detector thread
     * picks up the change without being told.
     */
    private fun activeNetwork(type: Int, subtype: Int) =
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo
            .newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))

    /**
     * Polls every 20 ms for up to 5 s, then asserts the exact count, so an extra event fails the
     * test as surely as a missing one.
     */
    private fun awaitEvents(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (events.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(count, events.size)
    }

    @Test
    fun detectorReportsDetectedThenChangesAndStops() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0)
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // The provider gets a permission check that always says yes.
        val detector = NetworkDetector(NetworkStateProvider({ true }, connectivityManager),
            object : NetworkChangeReporter(clock) { override fun getTimestamp() = 0L })

        // A second start while the thread is running returns false and starts nothing.
        assertTrue(detector.startThread())
        assertFalse(detector.startThread())
        awaitEvents(1)
        // Switching from Wi-Fi to mobile LTE must yield exactly one change event, carrying TYPE=0
        // and SUBTYPE=13.
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        awaitEvents(2)
        assertEquals(listOf("NETWORK_DETECTED[TYPE=1, SUBTYPE=0]", "NETWORK_CHANGED[TYPE=0, SUBTYPE=13]"), events)

        // stopThread returns true once. The join waits up to 3 s, and after the thread has ended a
        // second call returns false.
        assertTrue(detector.stopThread())
        detector.thread.join(3000)
        assertFalse(detector.thread.isAlive)
        assertFalse(detector.stopThread())
        // Without the network-state permission there is no network to read.
        assertEquals(-1, NetworkStateProvider({ false }, connectivityManager).networkType.type)
    }

    /**
     * Builds and starts a monitor for the given sdk, then idles its handler thread so the work
     * posted by start has run before any update is sent.
     */
    private fun startMonitor(sdk: DeviceSdk = DeviceSdk()): ServiceStateMonitor {
        val monitor = ServiceStateMonitorFactory(NrStateRegexMatcher(), ConnectionConfig(), RegistrationNrStateFallback(),
            sdk, PermissionChecker(context, sdk)).create(context.getSystemService(TelephonyManager::class.java), true, "00101")
        monitor.callback = object : TelephonyCallbackReporter(clock) { override fun getTimestamp() = 0L }
        monitor.start(context)
        shadowOf(monitor.handlerThread.looper).idle()
        return monitor
    }

    private fun sendTelephonyUpdates(monitor: ServiceStateMonitor) {
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
        // Two equal NONE states give one detected event and no change event; the CONNECTED state
        // that follows gives the single change event.
        telephony.setServiceState(nrServiceState(NetworkRegistrationInfo.NR_STATE_NONE))
        telephony.setServiceState(nrServiceState(NetworkRegistrationInfo.NR_STATE_NONE))
        telephony.setServiceState(nrServiceState(NetworkRegistrationInfo.NR_STATE_CONNECTED))
        telephony.setTelephonyDisplayInfo(TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA))
        // Updates are handled on the monitor's handler thread, so its looper is idled before stop,
        // and the join waits up to 3 s for that thread to end.
        shadowOf(monitor.handlerThread.looper).idle()
        monitor.stop()
        monitor.handlerThread.join(3000)
    }

    @Test
    fun serviceStateMonitorReportsFirstValueThenChangesAndDisplayInfo() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        sendTelephonyUpdates(startMonitor())

        assertEquals(listOf("SERVICE_STATE_DETECTED", "SERVICE_STATE_CHANGED", "DISPLAY_INFO_DETECTED"),
            events.map { it.substringBefore('[') })
        // The change event must carry NR_STATE=3, taken from the CONNECTED state sent third.
        assertTrue(events[1], events[1].contains("NR_STATE=3"))
        // Display info is reported with its raw network type and override values.
        assertTrue(events[2], events[2].endsWith("[NETWORK_TYPE=13, OVERRIDE_NETWORK_TYPE=3]"))
    }

    @Test
    fun displayInfoNeedsPhoneStatePermissionAndApi30() {
        // First without READ_PHONE_STATE on the default sdk, then with it on API 29, service-state
        // events may still come but display info must not.
        shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        sendTelephonyUpdates(startMonitor())
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        sendTelephonyUpdates(startMonitor(object : DeviceSdk() { override val sdkInt = 29 }))

        // isNotEmpty shows the monitors did report, so the lack of DISPLAY_INFO events is not
        // plain silence; the message prints every event.
        assertTrue(events.toString(), events.isNotEmpty() && events.none { it.startsWith("DISPLAY_INFO") })
    }
}
