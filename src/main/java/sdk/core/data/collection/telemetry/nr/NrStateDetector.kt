/*
 * Base of a chain of detectors. update clears all four values, lets the subclass's read fill what
 * it can, then rebuilds stateString from the non-null ones. Subclasses call super.read first and
 * then add their own values. The setters are protected, so outside code can only read them.
 */
package sdk.core.data.collection.telemetry.nr

import android.telephony.ServiceState
import app.sdk.core.common.telephony.nr.NrStateFallback
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import sdk.core.data.collection.ConnectionConfig

/**
 * Reads NR values from each service state. [stateString] lists the values found, so the detector
 * that found the most gives the longest string.
 */
abstract class NrStateDetector(
    protected val regexMatcher: NrStateRegexMatcher,
    protected val connectionConfig: ConnectionConfig,
    protected val fallback: NrStateFallback?
) {
    var stateString: String = ""
        protected set
    var nrStatus: Int? = null
        protected set
    var nrBearer: Int? = null
        protected set
    var nrState: Int? = null
        protected set
    var nrFrequencyRange: Int? = null
        protected set

    /** [simOperator] is the SIM's MCC and MNC. */
    fun update(serviceState: ServiceState, simOperator: String?) {
        nrStatus = null
        nrBearer = null
        nrState = null
        nrFrequencyRange = null
        read(serviceState, simOperator)
        // Keys keep this order and nulls are dropped, e.g. nrState 3 and nrFrequencyRange 2 give
        // "nrState=3,nrFrequencyRange=2". When nothing is found the string is empty.
        stateString = listOf("nrStatus" to nrStatus, "nrBearer" to nrBearer, "nrState" to nrState,
            "nrFrequencyRange" to nrFrequencyRange)
            .filter { it.second != null }
            .joinToString(",") { "${it.first}=${it.second}" }
    }

    protected abstract fun read(serviceState: ServiceState, simOperator: String?)
}
