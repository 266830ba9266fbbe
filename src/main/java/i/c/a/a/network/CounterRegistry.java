/*
 * Holds one process-wide map of string keys to integer counts, created when the holder class is
 * first accessed.
 */
package i.c.a.a.network;

import java.util.HashMap;
import java.util.Map;

public class CounterRegistry {

    public static class SingletonHolder {
        public static final CounterRegistry instance = new CounterRegistry();
    }

    public final Map<String, Integer> counters;

    private CounterRegistry() {
        counters = new HashMap<>();
    }
}
