// Stand-in for the Firebase app (shrunk name): an app of a name; the default one is "[DEFAULT]". Its data collection
// is on unless the manifest's meta-data "firebase_data_collection_default_enabled" says false.
package core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NikAreaHelper {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private final Context context;
    private final String name;

    public NikAreaHelper(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
    }

    public boolean isDefaultApp() {
        return DEFAULT_APP_NAME.equals(name);
    }

    public boolean isDataCollectionDefaultEnabled() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.getBoolean("firebase_data_collection_default_enabled", true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
