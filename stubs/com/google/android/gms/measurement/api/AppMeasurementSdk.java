// Stand-in for the measurement SDK: an analytics service in memory. It keeps user properties and conditional user
// properties (bundles with at least "origin" and "name") and answers from them; each logged event goes to the log,
// tag "FA", and to the event listeners. With data collection off nothing is recorded. getInstance gives the
// process's one SDK, made with the options of the first call ("dataCollectionDefaultEnabled", true when absent).
package com.google.android.gms.measurement.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class AppMeasurementSdk {
    private static AppMeasurementSdk instance;
    private final boolean collectionEnabled;
    private final Map<String, Object> userProperties = new HashMap<>();
    private final Map<String, String> userPropertyOrigins = new HashMap<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final List<BiConsumer<String, Bundle>> eventListeners = new CopyOnWriteArrayList<>();

    private AppMeasurementSdk(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    public static synchronized AppMeasurementSdk getInstance(Context context, String origin, String appId, String tag, Bundle options) {
        if (instance == null) {
            instance = new AppMeasurementSdk(options.getBoolean("dataCollectionDefaultEnabled", true));
        }
        return instance;
    }

    public synchronized void logEvent(String origin, String name, Bundle params) {
        if (collectionEnabled) {
            Log.i("FA", "Logging event: origin=" + origin + ", name=" + name + ", params=" + params);
            for (BiConsumer<String, Bundle> listener : eventListeners) {
                listener.accept(name, params);
            }
        }
    }

    /** The listener hears the name and params of each event logged from now on. */
    public void addEventListener(BiConsumer<String, Bundle> listener) {
        eventListeners.add(listener);
    }

    /** A null value removes the property. */
    public synchronized void setUserProperty(String origin, String name, Object value) {
        if (!collectionEnabled) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
            userPropertyOrigins.remove(name);
        } else {
            userProperties.put(name, value);
            userPropertyOrigins.put(name, origin);
        }
    }

    /** Null origin or prefix matches all; names starting with "_" are internal. */
    public synchronized Map<String, Object> getUserProperties(String origin, String prefix, boolean includeInternal) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            String name = entry.getKey();
            if ((origin == null || origin.equals(userPropertyOrigins.get(name)))
                    && (prefix == null || name.startsWith(prefix))
                    && (includeInternal || !name.startsWith("_"))) {
                result.put(name, entry.getValue());
            }
        }
        return result;
    }

    /**
     * A fixed value here; the real service reports its own limit.
     */
    public int getMaxUserProperties(String origin) {
        return 25;
    }

    /** Replaces a conditional property of the same name. */
    public synchronized void setConditionalUserProperty(Bundle property) {
        if (collectionEnabled) {
            removeConditional(property.getString("name"));
            // The property counts as set at once here: trigger event, timeouts and time to live in
            // the bundle are never evaluated, unlike the real service, which waits for the
            // trigger.
            conditionalProperties.add(new Bundle(property));
        }
    }

    /** Null origin or prefix matches all. */
    public synchronized List<Bundle> getConditionalUserProperties(String origin, String prefix) {
        List<Bundle> result = new ArrayList<>();
        for (Bundle property : conditionalProperties) {
            String name = property.getString("name", "");
            if ((origin == null || origin.equals(property.getString("origin")))
                    && (prefix == null || name.startsWith(prefix))) {
                result.add(new Bundle(property));
            }
        }
        return result;
    }

    /** The clear event, when named, is logged once for the origin of a property it cleared. */
    public synchronized void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams) {
        String origin = removeConditional(name);
        if (origin != null && clearEventName != null) {
            logEvent(origin, clearEventName, clearEventParams);
        }
    }

    private String removeConditional(String name) {
        String origin = null;
        for (Iterator<Bundle> it = conditionalProperties.iterator(); it.hasNext(); ) {
            Bundle property = it.next();
            if (property.getString("name", "").equals(name)) {
                origin = property.getString("origin", "");
                it.remove();
            }
        }
        return origin;
    }
}
