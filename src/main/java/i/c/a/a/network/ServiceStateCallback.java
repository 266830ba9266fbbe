/*
 * Receives service-state and display-info readings from ServiceStateMonitor's listener. Each kind
 * gets one detected call for its first value after start, then changed calls only for values that
 * differ.
 */
package i.c.a.a.network;

import android.telephony.TelephonyDisplayInfo;

public interface ServiceStateCallback {
    void onServiceStateDetected(InternalServiceState internalServiceState);

    void onServiceStateChanged(InternalServiceState internalServiceState);

    void onDisplayInfoDetected(TelephonyDisplayInfo telephonyDisplayInfo);

    void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo);
}
