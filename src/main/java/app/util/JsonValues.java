/*
 * Static helpers for JSON and map fields that may be missing. The numeric readers accept a JSON
 * number or a numeric string and narrow it to the asked type. booleanOrNull accepts a boolean, or
 * "true" or "false" in any case. Anything else reads as null.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reads and writes of values that may be absent: a missing or JSON null value reads as null, and a null value
 * is not written.
 */
public final class JsonValues {

    private JsonValues() {
    }

    /** Puts the value only if it is not null. */
    public static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** Puts the value only if it is not null. */
    public static void putIfNotNull(JSONObject json, String key, Object value) {
        try {
            // putOpt skips a null key or value. It throws JSONException for a non-finite number,
            // which is rethrown unchecked here.
            json.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The value as text, a nested value as JSON text; null when absent or JSON null. */
    public static String stringOrNull(JSONObject json, String key) {
        Object value = json.opt(key);
        // opt returns JSONObject.NULL for an explicit JSON null, and that is a non-null object, so
        // it is checked separately.
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public static Integer intOrNull(JSONObject json, String key) {
        Number n = number(json, key);
        // Narrowing truncates: 3.9, or the string "3.9", becomes 3.
        return n == null ? null : n.intValue();
    }

    public static Long longOrNull(JSONObject json, String key) {
        Number n = number(json, key);
        return n == null ? null : n.longValue();
    }

    public static Double doubleOrNull(JSONObject json, String key) {
        Number n = number(json, key);
        return n == null ? null : n.doubleValue();
    }

    public static Float floatOrNull(JSONObject json, String key) {
        Number n = number(json, key);
        return n == null ? null : n.floatValue();
    }

    public static Boolean booleanOrNull(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Other strings, and numbers such as 1, read as null.
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return null;
    }

    private static Number number(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // Strings parse as double, so "42" and "4.2e1" both read as 42.0. Text that is not
                // a number reads as null.
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
