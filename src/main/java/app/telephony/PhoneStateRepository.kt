/*
 * Caches the last service state and display info that the telephony system delivered. Both stay
 * null until the matching callback fires, and only these callbacks write them.
 * onServiceStateChanged may pass null, which clears the cached state.
 */
package app.telephony

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo

/**
 * Keeps the latest service state and display info. Register it with TelephonyManager.listen for
 * LISTEN_SERVICE_STATE (and LISTEN_DISPLAY_INFO_CHANGED on API 30 and above).
 */
class PhoneStateRepository : PhoneStateListener() {
    var serviceState: ServiceState? = null
        private set
    var telephonyDisplayInfo: TelephonyDisplayInfo? = null
        private set

    override fun onServiceStateChanged(serviceState: ServiceState?) {
        this.serviceState = serviceState
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        this.telephonyDisplayInfo = telephonyDisplayInfo
    }
}
