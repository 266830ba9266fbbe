package i.c.a.a.network;

import android.telephony.TelephonyDisplayInfo;

/**
 * "Detected" methods fire once per start with the first value. "Changed" methods fire only for
 * values that differ from the previous one.
 */
public interface ServiceStateCallback {
    void onServiceStateDetected2(InternalServiceState internalServiceState);

    void onServiceStateChanged2(InternalServiceState internalServiceState);

    void onDisplayInfoDetected2(TelephonyDisplayInfo telephonyDisplayInfo);

    void onDisplayInfoChanged2(TelephonyDisplayInfo telephonyDisplayInfo);
}
