package i.c.a.a.network;

import sdk.core.data.collection.telemetry.Clock2;
import sdk.core.data.collection.telemetry.PlayerController;

/**
 * Turns network callbacks into tracked events with TYPE and SUBTYPE attributes. Subclasses supply
 * the timestamp.
 */
public abstract class NetworkChangeReporter implements NetworkChangeListener {
    public Clock2 reporter;

    public NetworkChangeReporter(Clock2 reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onNetworkChanged2(NetworkTypeInfo networkType) {
        String message = "onNetworkChanged() called with: networkType = [" + networkType + "]";
        String name = "NETWORK_CHANGED";
        reportNetwork(name, networkType);
    }

    @Override
    public void onNetworkDetected2(NetworkTypeInfo networkType) {
        String message = "onNetworkDetected() called with: networkType = [" + networkType + "]";
        String name = "NETWORK_DETECTED";
        reportNetwork(name, networkType);
    }

    /**
     * The values are sent as read, so (-1, -1) from the provider is tracked unchanged.
     * getTimestamp() is called once per event.
     */
    public final void reportNetwork(String eventName, NetworkTypeInfo networkType) {
        PlayerController.Attribute[] attributes = {
                new PlayerController.Attribute("TYPE", networkType.type),
                new PlayerController.Attribute("SUBTYPE", networkType.subtype)
        };
        reporter.trackEvent(eventName, attributes, getTimestamp());
    }

    public abstract long getTimestamp();
}
