/*
 * Robolectric tests that drive NetworkStateLiveData and LocationSettingsLiveData through shadowed
 * system services. Each test sets the connectivity, Wi-Fi or telephony shadows, builds and
 * observes the live data, and then pushes a service-state or provider change. It idles the main
 * looper so the queued callbacks run, and reads value. nrServiceState builds the service states
 * that carry an NR state, and the Before method makes every test run as a debuggable build.
 */
package app.network.monitor

import android.Manifest
import android.os.Build
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.network.state.NetworkType
import app.network.state.NetworkUiState
import app.permission.PermissionChecker
import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import app.sdk.core.common.telephony.nr.RegistrationNrStateFallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class NetworkStateLiveDataTest {
    private val context = RuntimeEnvironment.getApplication()
    private val telephonyManager = context.getSystemService(TelephonyManager::class.java)
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    private val wifiManager = context.getSystemService(WifiManager::class.java)

    /** Built as the speed-test screen builds it. */
    private fun observedState(): NetworkStateLiveData {
        // Permissions are granted before the live data is built, so its permission checker finds
        // them.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE)
        val sdk = DeviceSdk()
        val liveData = NetworkStateLiveData(context, telephonyManager, connectivityManager, wifiManager,
            NrStateRegexMatcher(), sdk, NetworkUiState(), PermissionChecker(context, sdk), RegistrationNrStateFallback())
        // An observer makes the live data active; without one, LiveData treats it as inactive.
        liveData.observeForever { }
        return liveData
    }

    /**
     * Builds a connected, available NetworkInfo of the given type and subtype as the active
     * network.
     */
    private fun activeNetwork(type: Int, subtype: Int) = shadowOf(connectivityManager).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))

    /** A debuggable build prints the NR state in the service-state text (others print "****"). */
    @Before
    fun debuggableBuild() = ReflectionHelpers.setStaticField(Build::class.java, "IS_DEBUGGABLE", true)

    @Test
    fun wifiNetworkShowsItsName() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0)
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Home") })
        val liveData = observedState()

        // An empty service state is pushed only after observing starts, and idling delivers it.
        shadowOf(telephonyManager).setServiceState(ServiceState())
        shadowOf(Looper.getMainLooper()).idle()

        val state = liveData.value!!
        assertEquals(NetworkType.WIFI, state.type)
        assertEquals(ConnectivityManager.TYPE_WIFI, state.connectionType)
        assertEquals("Home", state.ssid)
    }

    @Test
    fun lteWithConnectedNrShowsMobileSubtype20AndCarrier() {
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        shadowOf(telephonyManager).setNetworkOperatorName("Meteor Mobile")
        // LTE is the value shown when no connected NR state overrides it.
        shadowOf(telephonyManager).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        val liveData = observedState()

        // A connected NR state replaces the LTE subtype with 20.
        shadowOf(telephonyManager).setServiceState(nrServiceState(NetworkRegistrationInfo.NR_STATE_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()

        val state = liveData.value!!
        assertEquals(NetworkType.MOBILE, state.type)
        assertEquals(ConnectivityManager.TYPE_MOBILE, state.connectionType)
        assertEquals(20, state.networkSubtype)
        assertEquals("Meteor Mobile", state.carrierName)

        // Without a connected NR state the data network type is shown.
        shadowOf(telephonyManager).setServiceState(nrServiceState(NetworkRegistrationInfo.NR_STATE_NONE))
        // The second service state replaces the first on the same live data.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, liveData.value!!.networkSubtype)
    }

    @Test
    fun locationStateFollowsProviders() {
        val locationManager = context.getSystemService(LocationManager::class.java)
        // All three providers start disabled, so gpsEnabled begins false.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .forEach { shadowOf(locationManager).setProviderEnabled(it, false) }
        val liveData = LocationSettingsLiveData(context)
        liveData.observeForever { }
        assertFalse(liveData.value!!.gpsEnabled)

        // Enabling only the network provider flips gpsEnabled, so the flag does not follow the GPS
        // provider alone.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(liveData.value!!.gpsEnabled)
    }

    companion object {
        /**
         * Builds one packet-switched WWAN registration on LTE in the home network, carrying the
         * given NR state.
         */
        fun nrServiceState(nrState: Int) = ServiceState().apply {
            addNetworkRegistrationInfo(NetworkRegistrationInfo.Builder()
                .setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE)
                .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
                .build().also { it.nrState = nrState })
        }
    }
}
