/*
 * Adds nrFrequencyRange after the parent's nrState. A LinkageError such as NoSuchMethodError from
 * the getter becomes null instead of escaping update, so stateString is still built.
 */
package sdk.core.data.collection.telemetry.nr

import android.telephony.ServiceState
import app.sdk.core.common.telephony.nr.NrStateFallback
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import sdk.core.data.collection.ConnectionConfig

/** Adds the NR frequency range, a hidden value that some versions lack (then it stays null). */
open class PrivilegedNrStateDetector(
    regexMatcher: NrStateRegexMatcher,
    connectionConfig: ConnectionConfig,
    fallback: NrStateFallback?
) : DefaultNrStateDetector(regexMatcher, connectionConfig, fallback) {

    override fun read(serviceState: ServiceState, simOperator: String?) {
        super.read(serviceState, simOperator)
        nrFrequencyRange = try {
            serviceState.nrFrequencyRange
        } catch (e: LinkageError) {
            null
        }
    }
}
