/*
 * Fills only nrState. The regex matcher gets the service state and the configured pattern, and its
 * result is kept when it is zero or more. A null or negative result goes to the fallback instead,
 * and with no fallback nrState stays null, as update left it.
 */
package sdk.core.data.collection.telemetry.nr

import android.telephony.ServiceState
import app.sdk.core.common.telephony.nr.NrStateFallback
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import sdk.core.data.collection.ConnectionConfig

/** The NR state from the configured regex, or from the fallback when the regex finds none. */
open class DefaultNrStateDetector(
    regexMatcher: NrStateRegexMatcher,
    connectionConfig: ConnectionConfig,
    fallback: NrStateFallback?
) : NrStateDetector(regexMatcher, connectionConfig, fallback) {

    override fun read(serviceState: ServiceState, simOperator: String?) {
        val matched = regexMatcher.matchNrState(serviceState, connectionConfig.nrStateRegex)
        nrState = if (matched != null && matched >= 0) matched else fallback?.getNrState(serviceState)
    }
}
