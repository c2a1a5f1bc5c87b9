// Stand-in for the measurement service's entry point (shrunk name): g(...) gives the process's one service, made with
// the options of the first call ("dataCollectionDefaultEnabled", true when absent); v() is its MeasurementSdk.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import api.MeasurementSdk;

public class d1_2 {
    private static d1_2 instance;
    private final MeasurementSdk sdk;

    private d1_2(MeasurementSdk sdk) {
        this.sdk = sdk;
    }

    public static synchronized d1_2 g(Context context, String origin, String appId, String tag, Bundle options) {
        if (instance == null) {
            instance = new d1_2(new MeasurementSdk(options.getBoolean("dataCollectionDefaultEnabled", true)));
        }
        return instance;
    }

    public MeasurementSdk v() {
        return sdk;
    }
}
