package app.analytics;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;

import com.google.firebase.events.Subscriber;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps one AppMeasurementSdk and forwards calls to it only when the AnalyticsConnectorChecks on
 * the call pass; calls that fail a check are dropped without an error.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile because of the double-checked lock in getInstance, so other threads never see a
     * partly built instance.
     */
    private static volatile AnalyticsConnector instance = null;
    private final AppMeasurementSdk measurement;
    final Map listeners;

    private AnalyticsConnectorImpl(AppMeasurementSdk measurementSdk) {
        Preconditions.checkNotNull(measurementSdk);
        this.measurement = measurementSdk;
        this.listeners = new ConcurrentHashMap();
        // Each logged event reaches every registered listener as id 1 with extras "name" (the
        // event's name) and "params" (its params, the origin under "_o").
        measurementSdk.addEventListener((name, params) -> {
            Bundle extras = new Bundle();
            extras.putString("name", name);
            extras.putBundle("params", params);
            for (Object listener : this.listeners.values()) {
                ((AnalyticsConnector.AnalyticsConnectorListener) listener).onMessageTriggered(1, extras);
            }
        });
    }

    /**
     * Every argument is null-checked on every call, but only the first call builds the instance;
     * later calls ignore their arguments and return it.
     */
    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber publisher) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(publisher);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized(AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only the default app subscribes and passes its data-collection flag; any
                    // other app sends an empty bundle.
                    if (firebaseApp.isDefaultApp()) {
                        publisher.subscribe(DataCollectionDefaultChange.class, Runnable::run, (error) -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }

                    instance = new AnalyticsConnectorImpl(AppMeasurementSdk.getInstance(context, null, null, null, bundle));
                }
            }
        }

        return instance;
    }

    @Override
    public Map getUserProperties(boolean includeInternal) {
        return this.measurement.getUserProperties(null, null, includeInternal);
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null bundle becomes an empty one, so the checks and the SDK never receive null params.
        if (params == null) {
            params = new Bundle();
        }

        // All three checks must pass, and addOrigin runs on params before they reach logEvent.
        if (AnalyticsConnectorChecks.isValidOrigin(origin)) {
            if (AnalyticsConnectorChecks.isValidEvent(name, params)) {
                if (AnalyticsConnectorChecks.areValidParams(origin, name, params)) {
                    AnalyticsConnectorChecks.addOrigin(origin, name, params);
                    this.measurement.logEvent(origin, name, params);
                }
            }
        }
    }

    /**
     * One listener per valid origin, kept in listeners until its handle unregisters it; a second
     * listener for the same origin is refused with null. It hears every event until its handle
     * registers event names, then only those.
     */
    @Override
    public AnalyticsConnector.AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnector.AnalyticsConnectorListener listener) {
        Preconditions.checkNotNull(listener);
        if (!AnalyticsConnectorChecks.isValidOrigin(origin) || this.listeners.containsKey(origin)) {
            return null;
        }
        Set<String> names = ConcurrentHashMap.newKeySet();
        this.listeners.put(origin, (AnalyticsConnector.AnalyticsConnectorListener) (id, extras) -> {
            if (names.isEmpty() || names.contains(extras.getString("name"))) {
                listener.onMessageTriggered(id, extras);
            }
        });
        return new AnalyticsConnector.AnalyticsConnectorHandle() {
            @Override
            public void registerEventNames(Set<String> eventNames) {
                names.clear();
                names.addAll(eventNames);
            }

            @Override
            public void unregister() {
                listeners.remove(origin);
            }

            @Override
            public void unregisterEventNames() {
                names.clear();
            }
        };
    }

    @Override
    public int getMaxUserProperties(String origin) {
        return this.measurement.getMaxUserProperties(origin);
    }

    @Override
    public void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams) {
        // A null clear event name skips the event check, and the property is still cleared.
        if (clearEventName == null || AnalyticsConnectorChecks.isValidEvent(clearEventName, clearEventParams)) {
            this.measurement.clearConditionalUserProperty(userPropertyName, clearEventName, clearEventParams);
        }
    }

    @Override
    public List getConditionalUserProperties(String origin, String propertyNamePrefix) {
        // Each bundle from the SDK is converted by toConditionalUserProperty, in the SDK's order;
        // no properties give an empty list.
        List list = new ArrayList();
        Iterator iterator = this.measurement.getConditionalUserProperties(origin, propertyNamePrefix).iterator();

        while(iterator.hasNext()) {
            Bundle bundle = (Bundle)iterator.next();
            list.add(AnalyticsConnectorChecks.toConditionalUserProperty(bundle));
        }

        return list;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (AnalyticsConnectorChecks.isValidOrigin(origin)) {
            if (AnalyticsConnectorChecks.isValidUserProperty(origin, name)) {
                this.measurement.setUserProperty(origin, name, value);
            }
        }
    }

    @Override
    public void setConditionalUserProperty(AnalyticsConnector.ConditionalUserProperty property) {
        // The property reaches the SDK only after isValidConditionalUserProperty accepts it, and it
        // goes in the form toBundle builds.
        if (AnalyticsConnectorChecks.isValidConditionalUserProperty(property)) {
            this.measurement.setConditionalUserProperty(AnalyticsConnectorChecks.toBundle(property));
        }
    }
}
