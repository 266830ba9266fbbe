/*
 * A second source for the NR state that returns null when it has none.
 */
package app.sdk.core.common.telephony.nr

import android.telephony.ServiceState

/** Gives the NR state when the regex over the service-state text finds none. */
interface NrStateFallback {
    fun getNrState(serviceState: ServiceState?): Int?
}
