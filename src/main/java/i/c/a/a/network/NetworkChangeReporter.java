/*
 * Turns network listener callbacks into tracked events: a first reading becomes NETWORK_DETECTED
 * and a later change becomes NETWORK_CHANGED, each carrying the connection type and subtype.
 * Subclasses supply only the timestamp attached to each event.
 */
package i.c.a.a.network;

import sdk.core.data.collection.telemetry.EventTracker;
import sdk.core.data.collection.telemetry.TrackedEvent;

public abstract class NetworkChangeReporter implements NetworkChangeListener {
    public EventTracker reporter;

    public NetworkChangeReporter(EventTracker reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onNetworkChanged(NetworkTypeInfo networkType) {
        reportNetwork("NETWORK_CHANGED", networkType);
    }

    @Override
    public void onNetworkDetected(NetworkTypeInfo networkType) {
        reportNetwork("NETWORK_DETECTED", networkType);
    }

    /**
     * Final, so both callbacks share one attribute layout; a reading with no active network from
     * NetworkStateProvider arrives as type and subtype -1.
     */
    public final void reportNetwork(String eventName, NetworkTypeInfo networkType) {
        TrackedEvent.Attribute[] attributes = {
                new TrackedEvent.Attribute("TYPE", networkType.type),
                new TrackedEvent.Attribute("SUBTYPE", networkType.subtype)
        };
        reporter.trackEvent(eventName, attributes, getTimestamp());
    }

    public abstract long getTimestamp();
}
