/*
 * Tests two telephony readers. getCellInfo on CellInfoRepository returns the cached cell list, a
 * freshly requested one, or nothing, depending on location permission, the API level in DeviceSdk
 * and the update mode in BackgroundConfig. NetworkTypeResolver maps a raw network type to a
 * NetworkGeneration, and raises LTE to FIVE_G when the NR state parsed from PhoneStateRepository
 * or the display-info override calls for it. The shadow TelephonyManager supplies both cell lists,
 * and each resolver is built fresh over a PhoneStateRepository that the test feeds through its
 * state callbacks.
 */
package app.telephony

import android.Manifest
import android.os.Build
import android.telephony.CellInfoLte
import android.telephony.NetworkRegistrationInfo
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.network.monitor.NetworkStateLiveDataTest.Companion.nrServiceState
import app.permission.PermissionChecker
import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.ParentApplication
import app.sdk.core.common.crash.CrashReporter
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import app.sdk.core.common.telephony.nr.RegistrationNrStateFallback
import app.sdk.core.data.config.BackgroundConfig
import app.sdk.core.data.connection.NetworkGeneration
import app.sdk.core.data.repository.Config
import app.sdk.core.data.repository.DefaultConfigRepository
import i.c.a.a.network.DirectExecutor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import sdk.core.data.collection.ConnectionConfig
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class CellInfoRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The cached and fresh lists differ in size, one cell against two, so an equality check shows
     * which source getCellInfo used.
     */
    private val cached = listOf(CellInfoLte())
    private val fresh = listOf(CellInfoLte(), CellInfoLte())

    private fun cellInfo(sdk: DeviceSdk, updateMode: Int, vararg granted: String): List<Any> {
        // Both location permissions are denied first, so each call sees exactly the permissions it
        // grants, whatever an earlier call granted.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(context).grantPermissions(*granted)
        val holder = TelephonyHolder(context, sdk)
        // setAllCellInfo sets the cached answer, and setCallbackCellInfos sets the answer to a
        // fresh cell-info request.
        shadowOf(holder.telephonyManager).setAllCellInfo(cached)
        shadowOf(holder.telephonyManager).setCallbackCellInfos(fresh)
        val checker = PermissionChecker(context, sdk)
        // Only updateMode changes between calls; the executors, checker, reporter and repository
        // are rebuilt on every call, so no state carries over from one call to the next.
        val inputs = CellInfoUpdaterInputs(BackgroundConfig(updateMode), checker,
            CellInfoExecutors(Executors.newSingleThreadExecutor(), DirectExecutor()), CrashReporter(), sdk)
        return CellInfoRepository(sdk, ParentApplication(), checker, inputs, CrashReporter()).getCellInfo(holder)
    }

    /** A debuggable build prints the NR state in the service-state text (others print "****"). */
    @Before
    fun debuggableBuild() = ReflectionHelpers.setStaticField(Build::class.java, "IS_DEBUGGABLE", true)

    @Test
    fun cellInfoFollowsPermissionApiAndUpdateMode() {
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
        // Modes 1 and 2 with fine location both return the fresh list, while mode 0 keeps the
        // cached one.
        assertEquals(fresh, cellInfo(DeviceSdk(), 1, fine))
        assertEquals(fresh, cellInfo(DeviceSdk(), 2, fine))
        assertEquals(cached, cellInfo(DeviceSdk(), 0, fine))
        // With no location permission the result is empty, not the cached list.
        assertEquals(emptyList<Any>(), cellInfo(DeviceSdk(), 1))
        // From API 29 coarse location is not enough; below it, it is (and no fresh update is asked).
        assertEquals(emptyList<Any>(), cellInfo(DeviceSdk(), 1, coarse))
        // Overriding sdkInt pins the API level. Here, 28 with coarse location gives back the
        // one-cell cached list even in mode 1.
        assertEquals(cached, cellInfo(object : DeviceSdk() { override val sdkInt = 28 }, 1, coarse))
    }

    /**
     * Builds a resolver whose NR-state regex defaults to the one in ConnectionConfig; passing
     * another regex changes only how the service-state text is parsed.
     */
    private fun resolver(phoneState: PhoneStateRepository, regex: String = ConnectionConfig().nrStateRegex) =
        NetworkTypeResolver(phoneState, NrStateRegexMatcher(), DefaultConfigRepository(Config(ConnectionConfig(regex))),
            DeviceSdk(), RegistrationNrStateFallback())

    @Test
    fun networkGenerationOfEachType() {
        // Each generation lists the raw types that must map to it, and 99, which belongs to no
        // group, must fall back to UNKNOWN.
        val expected = mapOf(
            NetworkGeneration.UNKNOWN to listOf(TelephonyManager.NETWORK_TYPE_UNKNOWN, 99),
            NetworkGeneration.TWO_G to listOf(1, 2, 4, 7, 11),
            NetworkGeneration.THREE_G to listOf(3, 5, 6, 8, 9, 10, 12, 14, 15),
            NetworkGeneration.FOUR_G to listOf(TelephonyManager.NETWORK_TYPE_LTE, 19),
            NetworkGeneration.FIVE_G to listOf(TelephonyManager.NETWORK_TYPE_NR),
            NetworkGeneration.IWLAN to listOf(TelephonyManager.NETWORK_TYPE_IWLAN))
        val phoneState = PhoneStateRepository()
        // NR state NONE keeps LTE at FOUR_G, so the table tests the plain mapping without any 5G
        // upgrade.
        phoneState.onServiceStateChanged(nrServiceState(NetworkRegistrationInfo.NR_STATE_NONE))
        // A new resolver for each type keeps one lookup from affecting the next, and the assertion
        // message names the failing type.
        expected.forEach { (generation, types) ->
            types.forEach { assertEquals("type $it", generation, resolver(phoneState).getNetworkGeneration(it)) }
        }
    }

    @Test
    fun lteReadsAsFiveGWithConnectedNrOrNrOverride() {
        val lte = TelephonyManager.NETWORK_TYPE_LTE
        val phoneState = PhoneStateRepository()
        phoneState.onServiceStateChanged(nrServiceState(NetworkRegistrationInfo.NR_STATE_CONNECTED))
        // With NR connected in the service state, LTE reads as FIVE_G.
        assertEquals(NetworkGeneration.FIVE_G, resolver(phoneState).getNetworkGeneration(lte))
        // A regex that finds nothing leaves the state to the registration fallback.
        assertEquals(NetworkGeneration.FIVE_G, resolver(phoneState, "(?<=none=)x").getNetworkGeneration(lte))

        // NOT_RESTRICTED alone is not enough, so LTE stays FOUR_G until a display override
        // arrives.
        phoneState.onServiceStateChanged(nrServiceState(NetworkRegistrationInfo.NR_STATE_NOT_RESTRICTED))
        assertEquals(NetworkGeneration.FOUR_G, resolver(phoneState).getNetworkGeneration(lte))
        // The service state stays NOT_RESTRICTED through this loop, so each FIVE_G result comes
        // from the NR override alone.
        for (override in listOf(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED)) {
            phoneState.onDisplayInfoChanged(TelephonyDisplayInfo(lte, override))
            assertEquals(NetworkGeneration.FIVE_G, resolver(phoneState).getNetworkGeneration(lte))
        }
        // The LTE_CA override does not count as NR, so the latest display info takes LTE back to
        // FOUR_G.
        phoneState.onDisplayInfoChanged(TelephonyDisplayInfo(lte, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA))
        assertEquals(NetworkGeneration.FOUR_G, resolver(phoneState).getNetworkGeneration(lte))
    }
}
