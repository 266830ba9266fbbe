/*
 * Turns ServiceStateCallback readings into tracked events, with one event name per callback:
 * detected and changed variants for display info and for service state. Display info is reported
 * as its network type and override network type. Service state is reported as its state code and
 * four NR values, which may be null. Subclasses supply only the timestamp, read once per event.
 */
package i.c.a.a.network;

import android.annotation.SuppressLint;
import android.telephony.TelephonyDisplayInfo;

import sdk.core.data.collection.telemetry.EventTracker;
import sdk.core.data.collection.telemetry.TrackedEvent;

public abstract class TelephonyCallbackReporter implements ServiceStateCallback {
    public EventTracker analytics;

    public TelephonyCallbackReporter(EventTracker analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        reportDisplayInfo("DISPLAY_INFO_CHANGED", telephonyDisplayInfo);
    }

    @Override
    public void onDisplayInfoDetected(TelephonyDisplayInfo telephonyDisplayInfo) {
        reportDisplayInfo("DISPLAY_INFO_DETECTED", telephonyDisplayInfo);
    }

    @Override
    public void onServiceStateDetected(InternalServiceState internalServiceState) {
        reportServiceState("SERVICE_STATE_DETECTED", internalServiceState);
    }

    @Override
    public void onServiceStateChanged(InternalServiceState internalServiceState) {
        reportServiceState("SERVICE_STATE_CHANGED", internalServiceState);
    }

    /**
     * TelephonyDisplayInfo exists only from API 30. It reaches this method only through the
     * listener, which registers for display info only on API 30 and above.
     */
    @SuppressLint("NewApi")
    public final void reportDisplayInfo(String eventName, TelephonyDisplayInfo telephonyDisplayInfo) {
        TrackedEvent.Attribute[] attributes = {
                new TrackedEvent.Attribute("NETWORK_TYPE", telephonyDisplayInfo.getNetworkType()),
                new TrackedEvent.Attribute("OVERRIDE_NETWORK_TYPE", telephonyDisplayInfo.getOverrideNetworkType())
        };

        analytics.trackEvent(eventName, attributes, getTimestamp());
    }

    /**
     * The attributes cover the same five fields InternalServiceState compares for equality, so
     * every change that triggers onServiceStateChanged shows in at least one attribute.
     */
    public final void reportServiceState(String eventName, InternalServiceState internalServiceState) {
        TrackedEvent.Attribute[] attributes = {
                new TrackedEvent.Attribute("STATE", internalServiceState.state),
                new TrackedEvent.Attribute("NR_STATUS", internalServiceState.nrStatus),
                new TrackedEvent.Attribute("NR_BEARER", internalServiceState.nrBearer),
                new TrackedEvent.Attribute("NR_STATE", internalServiceState.nrState),
                new TrackedEvent.Attribute("NR_FREQUENCY_RANGE", internalServiceState.nrFrequencyRange)
        };

        analytics.trackEvent(eventName, attributes, getTimestamp());

    }

    public abstract long getTimestamp();
}
