/*
 * Holds the shared NR detection dependencies, so callers supply only the per-subscription values
 * when building a monitor. create returns a CellularServiceStateMonitor, which the monitor's
 * listener requires. It passes through the permission flag, which decides how many detectors the
 * monitor gets, and the SIM operator those detectors receive.
 */
package i.c.a.a.network;

import android.telephony.TelephonyManager;

import sdk.core.data.collection.ConnectionConfig;
import app.sdk.core.common.DeviceSdk;
import app.sdk.core.common.telephony.nr.NrStateFallback;
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher;
import app.sdk.core.data.permission.PermissionChecker;

public class ServiceStateMonitorFactory {

    public NrStateRegexMatcher nrStateRegexMatcher;
    public ConnectionConfig connectionConfig;
    public NrStateFallback nrStateFallback;
    public DeviceSdk deviceSdk;
    public PermissionChecker permissionChecker;

    public ServiceStateMonitorFactory(NrStateRegexMatcher nrStateRegexMatcher,
                                      ConnectionConfig connectionConfig,
                                      NrStateFallback nrStateFallback,
                                      DeviceSdk deviceSdk,
                                      PermissionChecker permissionChecker) {
        this.nrStateRegexMatcher = nrStateRegexMatcher;
        this.connectionConfig = connectionConfig;
        this.nrStateFallback = nrStateFallback;
        this.deviceSdk = deviceSdk;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Each call builds a new monitor with its own detector list; the monitor stays idle until
     * start is called.
     */
    public ServiceStateMonitor create(final TelephonyManager telephonyManager, boolean permissionGranted, String simOperator) {
        return new CellularServiceStateMonitor(telephonyManager, permissionGranted, simOperator, this.nrStateRegexMatcher, this.connectionConfig, this.nrStateFallback, this.deviceSdk, this.permissionChecker);
    }
}
