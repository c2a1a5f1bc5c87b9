/*
 * Stores one timestamp in its own preferences file, where 0 means never shown; apply saves it in
 * the background, while later reads in the same process already see the new value.
 */
package app.db;

import android.content.Context;

/**
 * Remembers when the weekly start ad was last shown.
 */
public class SessionManager {
    private static final String PREFS = "SessionPrefs";
    private static final String KEY_LAST_SHOW = "last_show_time";

    /**
     * Milliseconds since the epoch, or 0 when never set.
     */
    public static long getLastShowTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_SHOW, 0);
    }

    public static void setLastShowTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_SHOW, time).apply();
    }
}
