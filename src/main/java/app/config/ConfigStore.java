/*
 * Gathers the checks that the login and start screens need: premium status and ad rows from
 * AppDatabaseHelper, network state from ConnectivityManager, and two values from the server config
 * cached in shared preferences. It builds its own AppDatabaseHelper in the constructor and keeps
 * no other state. reset works through SessionManager. Both server-config getters return null
 * rather than throwing when the cache is absent or malformed.
 */
package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.db.AppDatabaseHelper;
import app.db.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Objects;

/**
 * The ad settings and saved config that the login and start screens read.
 */
public class ConfigStore {
    private static final String TAG = "ConfigStore";
    private final Context context;
    private final AppDatabaseHelper database;

    public ConfigStore(Context context) {
        this.context = context;
        this.database = new AppDatabaseHelper(context);
    }

    /**
     * True for an active ("A") voucher that has the ADS feature, the same gate the fragments use.
     */
    public boolean isPremium() {
        // The && chain stops at the first false, so getVoucher is read only when a voucher exists,
        // and Objects.equals treats a null status as not active.
        return database.hasVoucher() &&
                Objects.equals(database.getVoucher().get("status"), "A") &&
                database.hasVoucherDetail("ADS");
    }

    public HashMap getAdsSettings() {
        return database.getFirstAds();
    }

    public HashMap getAdsUnit(String source, String loc) {
        return database.getAdsContain(source, loc);
    }

    public HashMap getAdsStatus() {
        return database.getAdsStatus();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and the lack of an active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * Forgets the weekly-ad time, so the 7-day wait starts again on the next start.
     */
    public void reset() {
        SessionManager.setLastShowTime(context, 0);
    }

    /**
     * The "Limit" of the first Server entry in the config StartupViewModel saved, or null.
     */
    public String getMaintenanceConfig() {
        return readServerValue("Limit");
    }

    /**
     * The "Code_Name" of the first Server entry in the config StartupViewModel saved, or null.
     */
    public String getVersionConfig() {
        return readServerValue("Code_Name");
    }

    private String readServerValue(String key) {
        String json = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("json_data", null);
        if (json == null) {
            return null;
        }
        try {
            // Expects {"Server":[{...}]}; a missing Server array, an empty array or a missing key
            // each throw JSONException and end as null.
            return new JSONObject(json).getJSONArray("Server").getJSONObject(0).getString(key);
        } catch (JSONException e) {
            Log.e(TAG, "An error occurred", e);
            return null;
        }
    }
}
