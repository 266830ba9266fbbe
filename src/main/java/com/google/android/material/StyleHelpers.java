package com.google.android.material;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The project's helpers that the files call through {@code com.google.android.material.R.style}; the generated
 * {@code R.style} extends this class (see build/resources.sh).
 */
public class StyleHelpers {

    /** Puts the value only if it is not null. */
    public static void T(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** Puts the value only if it is not null. */
    public static void U(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The value as text, a nested value as JSON text; null when absent or JSON null. */
    public static String z(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public static Integer u(JSONObject json, String key) {
        Number n = number(json, key);
        return n == null ? null : n.intValue();
    }

    public static Long x(JSONObject json, String key) {
        Number n = number(json, key);
        return n == null ? null : n.longValue();
    }

    public static Double q(JSONObject json, String key) {
        Number n = number(json, key);
        return n == null ? null : n.doubleValue();
    }

    public static Float r(JSONObject json, String key) {
        Number n = number(json, key);
        return n == null ? null : n.floatValue();
    }

    public static Boolean o(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return null;
    }

    public static void j(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    /** Sleeps as {@code SystemClock.sleep} does: the whole time, an interrupt kept for the caller to see. */
    public static void e0(long ms) {
        long end = System.nanoTime() + ms * 1_000_000L;
        boolean interrupted = false;
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1_000_000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** The carrier's name, never null, from getters that need no permission. */
    public static String y(TelephonyManager tm) {
        String name = tm.getNetworkOperatorName();
        if (TextUtils.isEmpty(name)) {
            name = tm.getSimOperatorName();
        }
        return name == null ? "" : name;
    }

    private static Number number(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
