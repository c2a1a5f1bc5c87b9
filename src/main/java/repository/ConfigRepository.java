/*
 * Holds one Context and one AppDatabaseHelper built from it. Every save, clear and get method
 * forwards its arguments unchanged and in the same order to a helper method, so meaning and
 * validation are the helper's. fetchConfig builds a new ServerApi on the same context for each
 * call, and isNetworkAvailable asks the system connectivity service.
 */
package repository;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.api.ServerApi;
import app.db.AppDatabaseHelper;

import java.util.HashMap;

/**
 * What StartupViewModel stores and reads while the app starts: a thin layer over
 * AppDatabaseHelper, plus the config request of ServerApi.
 */
public class ConfigRepository {
    /**
     * Shared by the database helper and each ServerApi, so whether it is an Activity or the
     * Application matters to fetchConfig.
     */
    private final Context context;
    private final AppDatabaseHelper database;

    /**
     * Receives the raw config reply or the request's error.
     */
    public interface ConfigCallback extends ServerApi.ResultCallback {
    }

    public ConfigRepository(Context context) {
        this.context = context;
        this.database = new AppDatabaseHelper(context);
    }

    /**
     * With isUseRemote false the stored endpoint list is looked up first (ServerApi.checkSplash).
     * ServerApi may finish the context, so it must be the Activity when no endpoint is stored.
     */
    public void fetchConfig(boolean isUseRemote, ConfigCallback callback) {
        // The result arrives only through the callback, never as a return value, and each call
        // makes its own ServerApi.
        new ServerApi(context).fetchSplash(isUseRemote, callback);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network that exists but is not connected all
        // return false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void saveAdsStatus(String status) {
        database.saveAdsStatus(status);
    }

    public void saveServerUrl(String loc, String url) {
        database.saveEndpointUrl(loc, url);
    }

    public void clearAds() {
        // clearAds empties what saveAd fills (clearAdsContain against saveAdsContain), and
        // clearServerUrls empties what saveServerUrl fills.
        database.clearAdsContain();
    }

    public void clearServerUrls() {
        database.clearEndpointUrl();
    }

    public HashMap getVoucherData() {
        return database.getVoucher();
    }

    public void saveAbout(String about) {
        database.saveAbout(about);
    }

    public void saveAd(String jenis, String source, String ads, String unit, String loc) {
        database.saveAdsContain(jenis, source, ads, unit, loc);
    }

    public void saveSplash(String endpoint, String url, String splash, String uriSec) {
        database.saveEndpoint(endpoint, url, splash, uriSec);
    }

    /**
     * Twenty strings are passed by position: ten ad values, then their ten statuses in the same
     * order. Swapping two of them still compiles but stores the wrong pairing.
     */
    public void saveFirstAds(String search, String save, String direction, String login, String history, String choice, String banner, String reward, String open, String nativeAds,
                             String searchStatus, String saveStatus, String directionStatus, String loginStatus, String historyStatus, String choiceStatus, String bannerStatus, String rewardStatus, String openStatus, String nativeStatus) {
        database.saveFirstAds(search, save, direction, login, history, choice, banner, reward, open, nativeAds,
                searchStatus, saveStatus, directionStatus, loginStatus, historyStatus, choiceStatus, bannerStatus, rewardStatus, openStatus, nativeStatus);
    }

    public void saveStatuses(String chose, String review, String voucher) {
        database.saveServer(chose, review, voucher);
    }

    public void saveAppInfo(String sha1, String sha256, String versionCode, String versionName, String packageName) {
        // The five values written through saveSign come back together from getAppInfo through
        // getSign.
        database.saveSign(sha1, sha256, versionCode, versionName, packageName);
    }

    /**
     * saveUserVoucher reaches the helper's saveVoucher, while this class's saveVoucher reaches
     * saveVoucherDetail, so the names do not line up one to one.
     */
    public void saveUserVoucher(String voucher, String status, String limit, String life) {
        database.saveVoucher(voucher, status, limit, life);
    }

    public void saveVoucher(String voucher, String jenis) {
        database.saveVoucherDetail(voucher, jenis);
    }

    public void clearVoucher() {
        database.clearVoucher();
    }

    public HashMap getAppInfo() {
        return database.getSign();
    }
}
