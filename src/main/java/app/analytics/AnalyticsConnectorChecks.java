/*
 * Validates analytics origins, event names, parameters and user properties against fixed length
 * and character rules, and converts conditional user properties to and from a Bundle. The
 * validators are checks that return false on any breach rather than throwing, and addOrigin is the
 * only method that changes its argument. The name rules share isName, which applies the length
 * cap, the NAME pattern and the reserved prefixes, while the value rules share isValue. toBundle
 * and toConditionalUserProperty use the same key names, so one undoes the other for the fields
 * that survive.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.regex.Pattern;

/**
 * The checks and conversions that AnalyticsConnectorImpl applies before a call reaches the SDK.
 */
public final class AnalyticsConnectorChecks {
    /**
     * A letter followed by letters, digits or underscores, which also rules out the empty string:
     * "a_1" passes, while "1a" and "a-b" fail.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    private AnalyticsConnectorChecks() {}

    // An origin is 1 to 40 letters, digits or underscores.
    public static boolean isValidOrigin(String origin) {
        // Unlike an event name, an origin may start with a digit or an underscore, so "_x" and
        // "9x" both pass.
        return origin != null && origin.matches("[A-Za-z0-9_]{1,40}");
    }

    // An event name is 1 to 40 characters, starts with a letter and has no reserved "firebase_"
    // or "google_" prefix; so is every parameter key.
    public static boolean isValidEvent(String name, Bundle params) {
        if (!isName(name, 40)) {
            return false;
        }
        // Null params counts as valid, and only the keys are checked here; the parameter count and
        // value types are checked by areValidParams.
        if (params != null) {
            for (String key : params.keySet()) {
                if (!isName(key, 40)) {
                    return false;
                }
            }
        }
        return true;
    }

    // An event carries at most 25 parameters, each a String, Long, Double or Boolean.
    public static boolean areValidParams(String origin, String name, Bundle params) {
        // params must not be null, since its size is read first; 25 parameters pass and 26 fail.
        if (params.size() > 25) {
            return false;
        }
        for (String key : params.keySet()) {
            // The value type must match exactly: an Integer 5 fails where a Long 5 passes, and a
            // nested Bundle or an array fails.
            if (!isValue(params.get(key))) {
                return false;
            }
        }
        return true;
    }

    // Marks the event with its origin under the key "_o".
    public static void addOrigin(String origin, String name, Bundle params) {
        // Writes into the caller's Bundle and replaces any value already stored under "_o".
        params.putString("_o", origin);
    }

    // A user property name is 1 to 24 characters, starts with a letter and has no reserved prefix.
    public static boolean isValidUserProperty(String origin, String name) {
        return isName(name, 24);
    }

    // A conditional property needs a valid origin and name, a plain value and, when it has a
    // trigger event, a valid trigger event name.
    public static boolean isValidConditionalUserProperty(AnalyticsConnector.ConditionalUserProperty property) {
        // The checks run in order and stop at the first failure; the trigger name goes through
        // isValidEvent with null params, so only the name rules apply to it.
        return property != null && isValidOrigin(property.origin) && isValidUserProperty(property.origin, property.name)
                && property.value != null && isValue(property.value)
                && (property.triggerEventName == null || isValidEvent(property.triggerEventName, null));
    }

    // The property's fields go into a Bundle under their own names.
    public static Bundle toBundle(AnalyticsConnector.ConditionalUserProperty property) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", property.origin);
        bundle.putString("name", property.name);
        // putValue writes nothing for a value that is not a String, Long, Double or Boolean, so
        // such a value comes back as null from toConditionalUserProperty.
        putValue(bundle, "value", property.value);
        bundle.putString("triggerEventName", property.triggerEventName);
        bundle.putLong("triggerTimeout", property.triggerTimeout);
        bundle.putString("timedOutEventName", property.timedOutEventName);
        bundle.putBundle("timedOutEventParams", property.timedOutEventParams);
        bundle.putString("triggeredEventName", property.triggeredEventName);
        bundle.putBundle("triggeredEventParams", property.triggeredEventParams);
        bundle.putLong("timeToLive", property.timeToLive);
        bundle.putString("expiredEventName", property.expiredEventName);
        bundle.putBundle("expiredEventParams", property.expiredEventParams);
        bundle.putLong("creationTimestamp", property.creationTimestamp);
        bundle.putBoolean("active", property.active);
        bundle.putLong("triggeredTimestamp", property.triggeredTimestamp);
        return bundle;
    }

    // The Bundle that toBundle builds turns back into the same property.
    public static AnalyticsConnector.ConditionalUserProperty toConditionalUserProperty(Bundle bundle) {
        AnalyticsConnector.ConditionalUserProperty property = new AnalyticsConnector.ConditionalUserProperty();
        property.origin = bundle.getString("origin");
        property.name = bundle.getString("name");
        // bundle.get returns the value with the type it was stored under, so a Long stays a Long;
        // long and boolean keys that are absent read as 0 and false.
        property.value = bundle.get("value");
        property.triggerEventName = bundle.getString("triggerEventName");
        property.triggerTimeout = bundle.getLong("triggerTimeout");
        property.timedOutEventName = bundle.getString("timedOutEventName");
        property.timedOutEventParams = bundle.getBundle("timedOutEventParams");
        property.triggeredEventName = bundle.getString("triggeredEventName");
        property.triggeredEventParams = bundle.getBundle("triggeredEventParams");
        property.timeToLive = bundle.getLong("timeToLive");
        property.expiredEventName = bundle.getString("expiredEventName");
        property.expiredEventParams = bundle.getBundle("expiredEventParams");
        property.creationTimestamp = bundle.getLong("creationTimestamp");
        property.active = bundle.getBoolean("active");
        property.triggeredTimestamp = bundle.getLong("triggeredTimestamp");
        return property;
    }

    private static boolean isName(String name, int maxLength) {
        // The length cap is checked before the pattern, and the prefix test is case-sensitive:
        // "firebase_x" fails but "Firebase_x" passes.
        return name != null && name.length() <= maxLength && NAME.matcher(name).matches()
                && !name.startsWith("firebase_") && !name.startsWith("google_");
    }

    private static boolean isValue(Object value) {
        return value instanceof String || value instanceof Long || value instanceof Double || value instanceof Boolean;
    }

    private static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        }
    }
}
