/*
 * Runs the parent chain first (nrState, then nrFrequencyRange), then reads nrStatus and nrBearer
 * from the registration list. It keeps WWAN registrations in the packet-switched domain and
 * prefers the one whose registered PLMN equals simOperator, else the first. With no such
 * registration, or no data-specific info, both values stay null.
 */
package sdk.core.data.collection.telemetry.nr

import android.annotation.SuppressLint
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import app.sdk.core.common.telephony.nr.NrStateFallback
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import sdk.core.data.collection.ConnectionConfig

/**
 * Adds, from the packet-switched cellular registration of the SIM's network, whether NR is
 * available (nrStatus) and whether an NR bearer can be added to LTE (nrBearer).
 */
class ExtendedNrStateDetector(
    regexMatcher: NrStateRegexMatcher,
    connectionConfig: ConnectionConfig,
    fallback: NrStateFallback?
) : PrivilegedNrStateDetector(regexMatcher, connectionConfig, fallback) {

    /**
     * The newer telephony calls are wrapped in a LinkageError catch. Where they don't exist, the
     * values not yet set stay null.
     */
    @SuppressLint("NewApi")
    override fun read(serviceState: ServiceState, simOperator: String?) {
        super.read(serviceState, simOperator)
        try {
            val info = serviceState.networkRegistrationInfoList.filter {
                it.transportType == AccessNetworkConstants.TRANSPORT_TYPE_WWAN &&
                    (it.domain and NetworkRegistrationInfo.DOMAIN_PS) != 0
            }.let { list -> list.firstOrNull { it.registeredPlmn == simOperator } ?: list.firstOrNull() }
                ?.dataSpecificInfo ?: return
            nrStatus = if (info.isNrAvailable) 1 else 0
            // e.g. EN-DC available but DCNR restricted gives nrBearer 0.
            nrBearer = if (info.isEnDcAvailable && !info.isDcNrRestricted) 1 else 0
        } catch (e: LinkageError) {
        }
    }
}
