/*
 * Stand-in for Firebase Remote Config (firebase-config is served by no registry): only the members the app
 * calls. Values come from the defaults until fetchAndActivate() reads a flat JSON object of keys and values
 * from the URL named by the system property "remoteconfig.source" (or the environment variable
 * REMOTE_CONFIG_SOURCE) and activates it. With no source set, or an unreadable one, the fetch fails and the
 * values stay as they were.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile Map<String, String> activated = Collections.emptyMap();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> lastFetched;
    private long lastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            strings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        defaults = strings;
        return Tasks.forResult(null);
    }

    /** Fetches on a background thread; the result is true when the activated values changed. */
    public Task<Boolean> fetchAndActivate() {
        // A failed fetch fails the task with an IOException in this stub, where the SDK fails it
        // with a FirebaseRemoteConfigException.
        return Tasks.call(executor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                Map<String, String> fetched = fetch();
                boolean changed = !fetched.equals(activated);
                activated = fetched;
                return changed;
            }
        });
    }

    public long getLong(String key) {
        String value = getValue(key);
        return value == null ? 0L : Long.parseLong(value.trim());
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        // Only "true" in any case and "1" count as true in this stub; the SDK also reads values
        // such as "yes", "y", "t" and "on" as true.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private String getValue(String key) {
        String value = activated.get(key);
        return value != null ? value : defaults.get(key);
    }

    /** A fetch within the minimum interval of the last successful one gives that fetch's values again. */
    private synchronized Map<String, String> fetch() throws IOException {
        long now = System.currentTimeMillis();
        if (lastFetched != null && now - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000L) {
            return lastFetched;
        }
        String source = System.getProperty("remoteconfig.source", System.getenv("REMOTE_CONFIG_SOURCE"));
        if (source == null || source.isEmpty()) {
            throw new IOException("No remote config source set (system property remoteconfig.source)");
        }
        URLConnection connection = new URL(source).openConnection();
        int timeoutMillis = (int) (settings.fetchTimeoutInSeconds * 1000L);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> values = new HashMap<>();
        try {
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
        } catch (org.json.JSONException e) {
            throw new IOException("Remote config source is not a JSON object: " + source, e);
        }
        lastFetched = values;
        lastFetchMillis = now;
        return values;
    }
}
