/*
 * Bundles the collaborators needed to resolve NR state and network generation into one value; only
 * the NR state fallback may be null.
 */
package app.telephony

import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.telephony.nr.NrStateFallback
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher
import app.sdk.core.data.repository.ConfigRepository

class NetworkTypeInputs(
        val nrStateRegexMatcher: NrStateRegexMatcher,
        val configRepository: ConfigRepository,
        val deviceSdk: DeviceSdk,
        val nrStateFallback: NrStateFallback?
)
