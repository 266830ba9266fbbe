package i.c.a.a.network;

import android.telephony.TelephonyManager;

import sdk.core.data.collection.ConnectionConfig;
import app.sdk.core.common.DeviceSdk;
import app.sdk.core.common.telephony.nr.NrStateFallback;
import app.sdk.core.common.telephony.nr.NrStateRegexMatcher;
import app.sdk.core.data.permission.PermissionChecker;

/**
 * Holds the shared dependencies and hands them to every monitor it creates. Only the telephony
 * manager, the permission flag and the SIM operator vary per call.
 */
public class ServiceStateMonitorFactory {

    public NrStateRegexMatcher detectorFactory;
    public ConnectionConfig connectionConfig;
    public NrStateFallback provider;
    public DeviceSdk config;
    public PermissionChecker clock;

    public ServiceStateMonitorFactory(NrStateRegexMatcher detectorFactory,
                                      ConnectionConfig connectionConfig,
                                      NrStateFallback provider,
                                      DeviceSdk config,
                                      PermissionChecker clock) {
        this.detectorFactory = detectorFactory;
        this.connectionConfig = connectionConfig;
        this.provider = provider;
        this.config = config;
        this.clock = clock;
    }

    /**
     * permissionGranted decides how many NR detectors the monitor gets. simOperator is passed to
     * each detector's update on every service-state callback.
     */
    public ServiceStateMonitor create(final TelephonyManager telephonyManager, boolean permissionGranted, String simOperator) {
        return new CellularServiceStateMonitor(telephonyManager, permissionGranted, simOperator, this.detectorFactory, this.connectionConfig, this.provider, this.config, this.clock);
    }
}
