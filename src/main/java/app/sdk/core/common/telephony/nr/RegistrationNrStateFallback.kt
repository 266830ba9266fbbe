/*
 * Implements the fallback by finding the first cellular, packet-switched registration in the
 * service state and returning its NR state.
 */
package app.sdk.core.common.telephony.nr

import android.annotation.SuppressLint
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState

/**
 * Takes the NR state of the first packet-switched cellular registration. The getters are hidden
 * or missing on some versions; then the answer is null.
 */
class RegistrationNrStateFallback : NrStateFallback {

    @SuppressLint("NewApi")
    override fun getNrState(serviceState: ServiceState?): Int? = try {
        // The domain is a bit set, so a registration that covers both circuit- and packet-switched
        // domains also passes the PS test; no match gives null.
        serviceState?.networkRegistrationInfoList?.firstOrNull {
            it.transportType == AccessNetworkConstants.TRANSPORT_TYPE_WWAN &&
                (it.domain and NetworkRegistrationInfo.DOMAIN_PS) != 0
        }?.nrState
    } catch (e: LinkageError) {
        null
    }
}
