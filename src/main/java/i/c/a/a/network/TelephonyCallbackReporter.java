package i.c.a.a.network;

import android.annotation.SuppressLint;
import android.telephony.TelephonyDisplayInfo;

import sdk.core.data.collection.telemetry.Clock2;
import sdk.core.data.collection.telemetry.PlayerController;

/**
 * Maps service-state and display-info callbacks to tracked events. Subclasses supply the
 * timestamp, which is read once per event.
 */
public abstract class TelephonyCallbackReporter implements ServiceStateCallback {
    public Clock2 analytics;

    public TelephonyCallbackReporter(Clock2 analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onDisplayInfoChanged2(TelephonyDisplayInfo telephonyDisplayInfo) {
        String message = "onDisplayInfoChanged() called with: telephonyDisplayInfo = [" + telephonyDisplayInfo + "]";
        reportDisplayInfo("DISPLAY_INFO_CHANGED", telephonyDisplayInfo);
    }

    @Override
    public void onDisplayInfoDetected2(TelephonyDisplayInfo telephonyDisplayInfo) {
        String message = "onDisplayInfoDetected() called with: telephonyDisplayInfo = [" + telephonyDisplayInfo + "]";
        reportDisplayInfo("DISPLAY_INFO_DETECTED", telephonyDisplayInfo);
    }

    @Override
    public void onServiceStateDetected2(InternalServiceState internalServiceState) {
        String message = "onServiceStateDetected() called with: internalServiceState = [" + internalServiceState + "]";
        reportServiceState("SERVICE_STATE_DETECTED", internalServiceState);
    }

    @Override
    public void onServiceStateChanged2(InternalServiceState internalServiceState) {
        String message = "onServiceStateChanged() called with: internalServiceState = [" + internalServiceState + "]";
        reportServiceState("SERVICE_STATE_CHANGED", internalServiceState);
    }

    /**
     * The display-info methods need API 30 or above. Display-info callbacks are only requested on
     * those versions, so this method is reached only there.
     */
    @SuppressLint("NewApi")
    public final void reportDisplayInfo(String eventName, TelephonyDisplayInfo telephonyDisplayInfo) {
        PlayerController.Attribute[] attributes = {
                new PlayerController.Attribute("NETWORK_TYPE", telephonyDisplayInfo.getNetworkType()),
                new PlayerController.Attribute("OVERRIDE_NETWORK_TYPE", telephonyDisplayInfo.getOverrideNetworkType())
        };

        long time = getTimestamp();
        analytics.trackEvent(eventName, attributes, time);
    }

    /**
     * The NR values may be null and are passed to Attribute as they are. The STATE value is never
     * null.
     */
    public final void reportServiceState(String eventName, InternalServiceState internalServiceState) {
        PlayerController.Attribute[] attributes = {
                new PlayerController.Attribute("STATE", internalServiceState.state),
                new PlayerController.Attribute("NR_STATUS", internalServiceState.nrStatus),
                new PlayerController.Attribute("NR_BEARER", internalServiceState.nrBearer),
                new PlayerController.Attribute("NR_STATE", internalServiceState.nrState),
                new PlayerController.Attribute("NR_FREQUENCY_RANGE", internalServiceState.nrFrequencyRange)
        };

        long time = getTimestamp();
        analytics.trackEvent(eventName, attributes, time);

    }

    public abstract long getTimestamp();
}
