package sdk.core.data.collection.telemetry;

/**
 * The sink that network, telephony and player events are tracked into, each with its attributes
 * and a timestamp.
 */
public interface Clock2 {
    void trackEvent(String eventName, PlayerController.Attribute[] attributes, long timestamp);
}
