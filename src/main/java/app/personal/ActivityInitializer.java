/*
 * Sets the Indonesian locale both as the process default, which default-locale formatting created
 * after the call uses, and in the activity's resource configuration, which only resources loaded
 * after the call pick up.
 */
package app.personal;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts an activity in the app's language, Indonesian, so the weekday and month names that
 * DateUtils formats match the Indonesian texts.
 */
public class ActivityInitializer {

    public void initialize(Activity activity) {
        Locale locale = new Locale("in", "ID");
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
