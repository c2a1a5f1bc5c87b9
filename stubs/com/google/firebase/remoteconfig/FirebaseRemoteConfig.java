// Stand-in for Firebase Remote Config: fetchAndActivate() reads a JSON object of key -> string values over
// HTTP, on a background thread, from the address in the system property "verikode.remoteconfig.url". No address,
// no answer or a bad one fails the task and keeps the values active before.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private volatile Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        // Every call fetches here, while the library reuses a fetch younger than its minimum fetch
        // interval, twelve hours by default.
        new Thread(() -> {
            try {
                String address = System.getProperty("verikode.remoteconfig.url");
                if (address == null) {
                    throw new IOException("verikode.remoteconfig.url is not set");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                Map<String, String> fetched = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, json.getString(key));
                }
                values = fetched;
                // The result is always true here, while the library gives false when the fetched
                // values were already active.
                source.setResult(true);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config").start();
        return source.getTask();
    }

    /** The active value, "" for a key it does not have. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
