/*
 * Only a holder for the nested Attribute type, with no members of its own.
 */
package sdk.core.data.collection.telemetry;

public final class TrackedEvent {

    /**
     * One key and value of a tracked event. The value may be null.
     */
    public static final class Attribute {
        public final String key;
        public final Object value;

        public Attribute(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            // A null value prints as "null", e.g. key=null.
            return key + "=" + value;
        }
    }
}
