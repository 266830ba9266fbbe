/*
 * Callers pass an event name, an attribute array and a timestamp they choose.
 */
package sdk.core.data.collection.telemetry;

/**
 * The sink that network, telephony and player events are tracked into, each with its attributes
 * and a timestamp.
 */
public interface EventTracker {
    void trackEvent(String eventName, TrackedEvent.Attribute[] attributes, long timestamp);
}
