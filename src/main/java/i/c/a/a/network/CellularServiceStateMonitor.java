/*
 * Specializes the service-state monitor for a cellular subscription. It holds the SIM operator
 * string and the list of NR state detectors that ServiceStateMonitor.ServiceStateListener consults
 * on each service-state update. The constructor builds the list once: the default detector always,
 * and two further detectors only when the caller reports the permission as granted. All detectors
 * share the same regex matcher, connection config and fallback.
 */
package i.c.a.a.network;

import android.telephony.TelephonyManager;

import sdk.core.data.collection.ConnectionConfig;
import app.sdk.core.common.DeviceSdk;
import sdk.core.data.collection.telemetry.nr.DefaultNrStateDetector;
import sdk.core.data.collection.telemetry.nr.ExtendedNrStateDetector;
import sdk.core.data.collection.telemetry.nr.NrStateDetector;
import app.sdk.core.common.telephony.nr.NrStateFallback;
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher;
import sdk.core.data.collection.telemetry.nr.PrivilegedNrStateDetector;
import app.sdk.core.data.permission.PermissionChecker;

import java.util.ArrayList;

public class CellularServiceStateMonitor extends ServiceStateMonitor {

    /**
     * Passed to every detector's update call together with each ServiceState.
     */
    public String simOperator;
    public ArrayList<NrStateDetector> detectors;

    public CellularServiceStateMonitor(final TelephonyManager telephonyManager, boolean permissionGranted,
                                       String simOperator,
                                       NrStateRegexMatcher nrStateRegexMatcher,
                                       ConnectionConfig connectionConfig,
                                       NrStateFallback nrStateFallback,
                                       DeviceSdk deviceSdk,
                                       PermissionChecker permissionChecker) {
        super(telephonyManager, deviceSdk, permissionChecker);
        this.simOperator = simOperator;
        detectors = new ArrayList<>();
        // The default detector is added first, so the list is never empty; the listener picks a
        // detector from this list and uses it without a null check.
        detectors.add(new DefaultNrStateDetector(nrStateRegexMatcher, connectionConfig, nrStateFallback));
        // Without the permission, only the default detector is ever consulted.
        if (!permissionGranted) {
            return;
        }
        detectors.add(new PrivilegedNrStateDetector(nrStateRegexMatcher, connectionConfig, nrStateFallback));
        detectors.add(new ExtendedNrStateDetector(nrStateRegexMatcher, connectionConfig, nrStateFallback));
    }

}
