/*
 * Maps a telephony network type code to a network generation, giving priority to signs of 5G. It
 * first derives an NR state from the latest service state using a configurable regex. When the
 * regex gives no non-negative result, it falls back to an optional secondary source, and a
 * connected NR state means 5G. Next, a 5G display override from the latest display info also means
 * 5G. Only after both checks is the raw network type code mapped through a fixed table.
 */
package app.telephony

import android.annotation.SuppressLint
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.telephony.nr.NrStateFallback
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import app.sdk.core.data.connection.NetworkGeneration
import app.sdk.core.data.repository.ConfigRepository

@SuppressLint("NewApi")
internal class NetworkTypeResolver(
    private val phoneStateRepository: PhoneStateRepository,
    private val nrStateRegexMatcher: NrStateRegexMatcher,
    private val configRepository: ConfigRepository,
    private val deviceSdk: DeviceSdk,
    private val nrStateFallback: NrStateFallback?
) {

    /**
     * Returns the regex result when it is zero or above. Otherwise it returns the fallback's
     * answer if a fallback exists, or else the regex's own null or negative value. For example, a
     * regex result of -1 with no fallback returns -1.
     */
    fun getNrState(): Int? {
        val nrState = nrStateRegexMatcher.matchNrState(phoneStateRepository.serviceState, configRepository.getConfig().cellConfig.nrStateRegex)
        if (nrState != null && nrState >= 0) {
            return nrState
        } else {
            return if (nrStateFallback != null) nrStateFallback.getNrState(phoneStateRepository.serviceState) else nrState
        }
    }

    @SuppressLint("SwitchIntDef")
    fun getNetworkGeneration(networkType: Int): NetworkGeneration {
        if (getNrState() == NrStateRegexMatcher.ConnectionState.CONNECTED.value) {
            return NetworkGeneration.FIVE_G
        }
        // A null display info gives a null override, which is not in the list, so the check falls
        // through to the type table.
        if (phoneStateRepository.telephonyDisplayInfo?.overrideNetworkType in listOf(
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE)) {
            return NetworkGeneration.FIVE_G
        }
        // Any code not listed here maps to UNKNOWN.
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkGeneration.UNKNOWN
            TelephonyManager.NETWORK_TYPE_EDGE -> NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_GPRS -> NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_CDMA -> NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_IDEN -> NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_EVDO_A -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_UMTS -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_EVDO_B -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_HSPA -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_HSDPA -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_HSUPA -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkGeneration.IWLAN
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkGeneration.FOUR_G
            19 -> NetworkGeneration.FOUR_G // LTE carrier aggregation
            TelephonyManager.NETWORK_TYPE_NR -> NetworkGeneration.FIVE_G

            else -> NetworkGeneration.UNKNOWN
        }
    }
}
