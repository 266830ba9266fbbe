/*
 * Turns the first regex match in a ServiceState's text into an NR state number, either through the
 * enum's names or as a plain integer.
 */
package app.sdk.core.common.telephony.nr

import android.telephony.ServiceState

/**
 * Reads the NR (5G non-standalone) state out of the text of a [ServiceState] with a configured
 * regex. The match is a state name (e.g. "CONNECTED") or a number.
 */
class NrStateRegexMatcher {

    /** Null when there is no service state, no match, or the match is neither a name nor a number. */
    fun matchNrState(serviceState: ServiceState?, regex: String): Int? {
        val text = serviceState?.toString() ?: return null
        // The pattern is compiled on every call, and an invalid pattern throws
        // PatternSyntaxException.
        val match = Regex(regex).find(text)?.value?.trim() ?: return null
        // Names are tried before numbers and must match case exactly: "CONNECTED" gives 3, " 2 "
        // trims to 2, and "connected" gives null.
        return ConnectionState.values().firstOrNull { it.name == match }?.value ?: match.toIntOrNull()
    }

    enum class ConnectionState(val value: Int) {
        NONE(0), RESTRICTED(1), NOT_RESTRICTED(2), CONNECTED(3)
    }
}
