// Stand-in for the Firebase app: an app of a name; the default one is "[DEFAULT]". Its data collection
// is on unless the manifest's meta-data "firebase_data_collection_default_enabled" says false.
package com.google.firebase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private final Context context;
    private final String name;

    public FirebaseApp(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
    }

    public boolean isDefaultApp() {
        return DEFAULT_APP_NAME.equals(name);
    }

    public boolean isDataCollectionDefaultEnabled() {
        try {
            // Only the manifest is read here, while the library first checks a value saved through
            // setDataCollectionDefaultEnabled.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.getBoolean("firebase_data_collection_default_enabled", true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
