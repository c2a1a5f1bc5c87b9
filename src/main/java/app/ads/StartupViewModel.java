/*
 * Runs the app's startup sequence and reports each outcome through LiveData that a screen
 * observes. loadAppInfo reads the package's version and signing fingerprints, stores them, then
 * calls fetchRemoteConfig. That fetches Firebase Remote Config and looks for an entry matching
 * this package before calling fetchConfig. fetchConfig parses the server response, may first show
 * a consent dialog, and passes the JSON to applyConfig, which stores ads, server URLs, statuses
 * and vouchers and then chooses a navigation target. The model holds the current Context, its
 * repository and the last parsed config, and every path ends by posting to completedEvent.
 */
package app.ads;

import com.android.volley.NetworkError;

import repository.ConfigRepository;
import app.util.CipherUtil;
import com.cyrizo.verikode.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps results in LiveData fields so an observer can read them after a screen rotation. postValue
 * is used throughout because some of the callbacks may run off the main thread.
 */
public class StartupViewModel extends ViewModel {
    /**
     * Replaced by setContext whenever the host Activity changes, so every storage call goes
     * through the current Context.
     */
    private ConfigRepository configRepository;
    /**
     * Posted true at the end of each startup path, errors included, so the screen can stop
     * waiting.
     */
    private final MutableLiveData<Boolean> completedEvent = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> limitData = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<String> voucherMessage = new MutableLiveData<>();
    private final MutableLiveData<String> pendingEvent = new MutableLiveData<>();
    private final MutableLiveData<String> versionMessage = new MutableLiveData<>();
    private final MutableLiveData<String> navigationTarget = new MutableLiveData<>();

    /**
     * Holds the last parsed server response. saveAndNavigate persists it, and handleLimit reads
     * its "Voucher" object, so both must run after fetchConfig has set it.
     */
    JSONObject configJson;
    JSONObject voucherDetail;
    JSONObject firstAdsJson;
    JSONObject disclosureJson;
    JSONArray serverArray = null;
    JSONArray voucherArray = null;
    JSONObject aboutJson;
    JSONArray urlDataArray = null;
    /**
     * Set by fetchConfig just before the dialog is shown, then read at the end of the same
     * callback to decide whether the callback or a dialog button posts completion.
     */
    boolean showingDisclosure = false;
    /**
     * Becomes true once a remote entry for this package has been decrypted and saved, and is
     * passed to fetchConfig as isUseRemote.
     */
    boolean splashFound = false;
    private Context context;
    /**
     * These static fields hold "-" until loadAppInfo overwrites them, and the values are shared by
     * every instance of the model.
     */
    public static String versionName = "-";
    public static String versionCode = "-";
    public static String packageName = "-";
    public static String sha1Fingerprint = "-";
    public static String sha256Fingerprint = "-";

    public StartupViewModel(Context context) {
        this.configRepository = new ConfigRepository(context);
        this.context = context;
    }

    /**
     * Points the model and its repository at the Activity that shows it now. A turned screen is a
     * new Activity, which calls this so that the destroyed one is neither kept nor used. The
     * Activity that made the model keeps the repository it has.
     */
    public void setContext(Context context) {
        // Compares by reference, so passing the same Activity again keeps the existing repository.
        if (context == this.context) return;
        this.configRepository = new ConfigRepository(context);
        this.context = context;
    }

    /**
     * A Volley NetworkError gets the network message and any other Throwable gets the general one.
     * Completion is posted either way.
     */
    private void showError(Throwable e) {
        if (e instanceof NetworkError) {
            errorMessage.postValue(context.getString(R.string.error_network));
        } else {
            errorMessage.postValue(context.getString(R.string.error_general));
        }
        completedEvent.postValue(true);
    }

    /**
     * Writes the whole config as "json_data" in "MyPrefs", then picks a target. With google equal
     * to "A", a signed-in Google account goes to "Main" and no account goes to "Login". Any other
     * value goes straight to "Main". apply() writes in the background, so the target may be posted
     * before the write reaches disk.
     */
    private void saveAndNavigate(String google) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("json_data", configJson.toString());
        editor.apply();

        if (google.equals("A")) {
            if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                navigationTarget.postValue("Main");
            } else {
                navigationTarget.postValue("Login");
            }
        } else {
            navigationTarget.postValue("Main");
        }
    }

    /**
     * Limit is parsed as an integer, and a non-numeric value throws NumberFormatException, which
     * is not caught here. A value of 0 applies vouchers and navigates. A value of 1 posts an error
     * plus the server object and does not navigate. Any other number posts nothing from this
     * method.
     */
    private void handleLimit(JSONObject server) throws JSONException {
        if (Integer.parseInt(server.getString("Limit")) == 0) {
            voucherMessage.postValue(context.getString(R.string.voucher_forced));
            // The voucher list comes from the stored configJson, not from the server object that
            // was passed in.
            applyVouchers(configJson.getJSONObject("Voucher"));
            saveAndNavigate(server.getString("google"));
        } else if (Integer.parseInt(server.getString("Limit")) == 1) {
            errorMessage.postValue(context.getString(R.string.voucher_limit));
            limitData.postValue(server);
        }
    }

    /**
     * Does nothing unless Status is "true". Each entry is checked against the saved voucher, which
     * is read again on every pass. If saved is "X" and the entries are [X with status "B", Y with
     * status "A"], X clears the voucher cache and Y is saved as the new voucher.
     */
    private void applyVouchers(JSONObject voucherData) throws JSONException {
        if (voucherData.getString("Status").equals("true")) {
            voucherArray = voucherData.getJSONArray("Data");

            for (int i = 0; i < voucherArray.length(); i++) {
                JSONObject dataObject = voucherArray.getJSONObject(i);
                if (Objects.equals(getSavedValues().get("voucher"), dataObject.getString("usr_voucher"))) {
                    if (!dataObject.getString("usr_status").equals("A")) {
                        clearVoucherCache();
                    }
                } else {
                    if (dataObject.getString("usr_status").equals("A")) {
                        // The key and type passed to saveVoucher come from the nested "detail"
                        // object. saveUrl takes the outer entry's fields.
                        voucherDetail = dataObject.getJSONObject("detail");
                        saveUrl(dataObject.getString("usr_voucher"), dataObject.getString("usr_status"), dataObject.getString("usr_akses"), dataObject.getString("usr_end"));
                        saveVoucher(voucherDetail.getString("usr_voucher"), voucherDetail.getString("jenis_voucher"));
                    }
                }
            }
        }
    }

    /**
     * Reads the "source" parameter as a JSON array and stops at the first entry whose package
     * matches and whose endpoint decrypts. If decryption fails for a matching entry, the failure
     * is logged and later entries are still tried. fetchConfig is called whether or not the task
     * succeeded.
     */
    private void onRemoteConfigFetched(FirebaseRemoteConfig mFirebaseRemoteConfig, String packageName, Task task) {
        if (task.isSuccessful()) {
            String jsonData = mFirebaseRemoteConfig.getString("source");
            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String packageJson = jsonObject.getString("package");

                    if (packageJson.equals(packageName)) {
                        String endpointDecrypted = null;
                        try {
                            endpointDecrypted = CipherUtil.decrypt(jsonObject.getString("endpoint"));
                        } catch (Exception e) {
                            Log.e("Decryption Error", "Failed to decrypt endpoint", e);
                        }

                        if (endpointDecrypted != null) {
                            // Joins the decrypted endpoint, the "part" value and a trailing slash,
                            // then decrypts the joined string as a whole. The result is saved as
                            // the splash base.
                            String apiUrl = endpointDecrypted + jsonObject.getString("part") + "/";
                            String decryptedUrl = CipherUtil.decryptUrl(apiUrl);
                            saveSplash(decryptedUrl, jsonObject.getString("url"), jsonObject.getString("splash"), jsonObject.getString("header_value"));
                            splashFound = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed array stops the search here, but fetchConfig below still runs with
                // the current value of splashFound.
                Log.e("TAG", "An error occurred", e);
            }
            fetchConfig(splashFound);
        } else {
            // On a failed fetch, splashFound keeps whatever value it already had, which is false
            // on a fresh model.
            fetchConfig(splashFound);
        }
    }

    private void onFetchFailed(Exception e) {
        Log.e("TAG", "An error occurred", e);
    }

    /**
     * Consent lives in "app_preferences", a separate file from the "MyPrefs" file used for the
     * config. hasUserConsent reads the same key.
     */
    private void saveConsent(boolean isAccepted) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("user_consent", isAccepted);
        editor.apply();
    }

    private void saveAdsStatus(String key) {
        configRepository.saveAdsStatus(key);
    }

    private void saveServerUrl(String key, String value) {
        configRepository.saveServerUrl(key, value);
    }

    /**
     * Formats each byte as two lowercase hex digits. Java's %x treats a negative byte as unsigned,
     * so -1 becomes "ff" and the output is always twice the input length.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void resetAdsCache() {
        configRepository.clearAds();
    }

    private void clearServerCache() {
        configRepository.clearServerUrls();
    }

    // Groups the hex string into byte pairs joined by the separator, e.g. "ab:cd:ef".
    private String formatFingerprint(String fingerprint, String separator) {
        // Steps two characters at a time, so the input needs an even length. toHex always produces
        // one.
        StringBuilder formattedFingerprint = new StringBuilder();
        for (int i = 0; i < fingerprint.length(); i += 2) {
            if (i > 0) {
                formattedFingerprint.append(separator);
            }
            formattedFingerprint.append(fingerprint, i, i + 2);
        }
        return formattedFingerprint.toString();
    }

    public LiveData<JSONObject> getLimitData() {
        return limitData;
    }

    public LiveData<String> getVersionMessage() {
        return versionMessage;
    }

    /**
     * Returns the repository's raw voucher map. applyVouchers compares its "voucher" entry with
     * each server voucher code.
     */
    public HashMap getSavedValues() {
        return configRepository.getVoucherData();
    }

    /**
     * Reads the stored app info first, then saves First_ads, About, optional ad sources, server
     * URLs and statuses before branching. A missing First_ads, About, Server or Url_data key
     * throws JSONException back to the caller. A problem inside Ads_contain is only logged, and
     * the remaining steps still run.
     */
    public void applyConfig(JSONObject data) throws JSONException {
        // These values were saved by loadAppInfo through saveVersionInfo, and the version
        // comparison below depends on them.
        HashMap dataSet = getStoredValues();

        firstAdsJson = data.getJSONObject("First_ads");
        // Passes ten ad values and then ten status values, in the same order as the saveFirstAds
        // parameters.
        saveFirstAds(firstAdsJson.getString("Search_ads"), firstAdsJson.getString("Save_ads"), firstAdsJson.getString("Direction_ads"), firstAdsJson.getString("Login_ads"), firstAdsJson.getString("History_ads"), firstAdsJson.getString("Choice_ads"), firstAdsJson.getString("Banner_ads"), firstAdsJson.getString("Reward_ads"), firstAdsJson.getString("Open_ads"), firstAdsJson.getString("Native_ads"), firstAdsJson.getString("Search_status"), firstAdsJson.getString("Save_status"), firstAdsJson.getString("Direction_status"), firstAdsJson.getString("Login_status"), firstAdsJson.getString("History_status"), firstAdsJson.getString("Choice_status"), firstAdsJson.getString("Banner_status"), firstAdsJson.getString("Reward_status"), firstAdsJson.getString("Open_status"), firstAdsJson.getString("Native_status"));

        aboutJson = data.getJSONObject("About");
        saveAbout(aboutJson.getString("Des"));

        try {
            JSONObject adContain = data.getJSONObject("Ads_contain");
            if (adContain.getString("Status").equals("true")) {
                JSONArray adData = adContain.getJSONArray("Data");
                // The ad cache is cleared only when Status is "true", just before refilling it.
                // With any other status the earlier ads stay.
                resetAdsCache();
                for (int i = 0; i < adData.length(); i++) {
                    JSONObject sourceObject = adData.getJSONObject(i);
                    saveAd(sourceObject.getString("jenis_ads"), sourceObject.getString("source_ads"), sourceObject.getString("ads_id"), sourceObject.getString("ads_unit"), sourceObject.getString("location"));
                }
            }
        } catch (JSONException e) {
            Log.e("TAG", "An error occurred", e);
        }

        serverArray = data.getJSONArray("Server");
        // Only the first Server entry is used, and an empty array throws JSONException.
        JSONObject mainObject = serverArray.getJSONObject(0);

        urlDataArray = data.getJSONArray("Url_data");
        // Cleared before the loop, so locations that no longer appear in Url_data are removed. A
        // duplicate Server_loc ends up holding the last URL listed for it.
        clearServerCache();
        for (int i = 0; i < urlDataArray.length(); i++) {
            JSONObject sourceObject = urlDataArray.getJSONObject(i);
            saveServerUrl(sourceObject.getString("Server_loc"), sourceObject.getString("Server_url"));
        }

        // Code_Name must be a numeric string. Otherwise NumberFormatException escapes this method.
        int codeServer = Integer.parseInt(mainObject.getString("Code_Name"));

        saveStatuses(mainObject.getString("Chose_Status"), mainObject.getString("Review_status"), mainObject.getString("Voucher_status"));
        saveAdsStatus(mainObject.getString("Ads_status"));

        String versionCodeStored = dataSet.size() < 1 ? "-" : (String) dataSet.get("versionCode");
        String versionCodeCurrent = dataSet.size() < 1 ? "-" : (String) dataSet.get("versionCode");

        // The server's code is newer than the installed version: apply the limit rules.
        if (codeServer != Integer.parseInt(versionCodeStored) && codeServer >= Integer.parseInt(versionCodeCurrent)) {
            handleLimit(mainObject);
        } else {
            // When the limit branch is not taken, vouchers are applied from the data passed in and
            // navigation follows the first server's "google" flag.
            applyVouchers(data.getJSONObject("Voucher"));
            saveAndNavigate(mainObject.getString("google"));
        }
    }

    public void saveAbout(String des) {
        configRepository.saveAbout(des);
    }

    public void saveAd(String jenisAds, String sourceAds, String adsId, String adsUnit, String locationAds) {
        configRepository.saveAd(jenisAds, sourceAds, adsId, adsUnit, locationAds);
    }

    public void saveSplash(String base, String time, String color, String day) {
        configRepository.saveSplash(base, time, color, day);
    }

    public void saveFirstAds(String jsonSearchAds, String jsonSaveAds, String jsonDirectionAds, String jsonLoginAds, String jsonHistoryAds, String jsonChoiceAds, String jsonBannerAds, String jsonRewardAds, String jsonOpenAds, String jsonNativeAds, String statusSearch, String statusSaveAds, String statusDirectionAds, String statusLoginAds, String statusHistoryAds, String statusChoiceAds, String statusBannerAds, String statusRewardAds, String statusOpenAds, String statusNativeAds) {
        configRepository.saveFirstAds(jsonSearchAds, jsonSaveAds, jsonDirectionAds, jsonLoginAds, jsonHistoryAds, jsonChoiceAds, jsonBannerAds, jsonRewardAds, jsonOpenAds, jsonNativeAds, statusSearch, statusSaveAds, statusDirectionAds, statusLoginAds, statusHistoryAds, statusChoiceAds, statusBannerAds, statusRewardAds, statusOpenAds, statusNativeAds);
    }

    public void saveStatuses(String choseStatus, String reviewStatus, String voucherStatus) {
        configRepository.saveStatuses(choseStatus, reviewStatus, voucherStatus);
    }

    public void saveVersionInfo(String sha1, String sha256, String code, String name, String packageName) {
        configRepository.saveAppInfo(sha1, sha256, code, name, packageName);
    }

    public void saveUrl(String userVoucher, String userStatus, String userAkses, String userEnd) {
        configRepository.saveUserVoucher(userVoucher, userStatus, userAkses, userEnd);
    }

    public void saveVoucher(String key, String jenisVoucher) {
        configRepository.saveVoucher(key, jenisVoucher);
    }

    /**
     * Receives the whole config and reads its "disclosure" Title and Msg. Newlines become <br> so
     * that Html.fromHtml keeps the line breaks, and web URLs in the message are made clickable.
     */
    public void showDisclosureDialog(JSONObject disclosure) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_dialog, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_message = view.findViewById(R.id.dialog_message);

        try {
            dialog_title.setText(Html.fromHtml(disclosure.getJSONObject("disclosure").getString("Title").replace("\n", "<br>")));
            dialog_message.setText(Html.fromHtml(disclosure.getJSONObject("disclosure").getString("Msg").replace("\n", "<br>")));
            Linkify.addLinks(dialog_message, Linkify.WEB_URLS);
            dialog_message.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (JSONException e) {
            Log.e("TAG", "An error occurred", e);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With setCancelable(false), back and outside taps do not close the dialog, so only the
        // two buttons end it.
        builder.setCancelable(false)
                .setView(view)
                .setPositiveButton(context.getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Consent is stored before the config is applied and before completion is
                        // posted. A config that applyConfig can't read is reported as a general
                        // error, as in fetchConfig.
                        saveConsent(true);
                        try {
                            applyConfig(disclosure);
                        } catch (JSONException e) {
                            Log.e("TAG", "An error occurred", e);
                            errorMessage.postValue(context.getString(R.string.error_general));
                        }
                        completedEvent.postValue(true);
                    }
                })
                .setNegativeButton(context.getString(R.string.disagree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining stores false and posts completion without applying the config,
                        // so no navigation target is posted.
                        saveConsent(false);
                        completedEvent.postValue(true);
                    }
                });

        AlertDialog mDialog = builder.create();
        mDialog.show();

        // getButton returns the buttons only once the dialog exists, which is why the colours are
        // set after show().
        TextView btnPositive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(ContextCompat.getColor(context, R.color.green700));
        }

        TextView btnNegative = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setTextColor(ContextCompat.getColor(context, R.color.green700));
        }
    }

    public boolean hasUserConsent() {
        // Returns false when no choice has ever been stored, so a first run shows the dialog.
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean("user_consent", false);
    }

    public void clearVoucherCache() {
        configRepository.clearVoucher();
    }

    /**
     * On success the response is parsed, and a top-level Status other than "true" posts the server
     * error. With the disclosure's Status "true" and no stored consent, the dialog is shown and
     * completion is left to its buttons. Otherwise the config is applied directly. Network and
     * other failures go through showError.
     */
    public void fetchConfig(boolean isUseRemote) {
        configRepository.fetchConfig(isUseRemote, new ConfigRepository.ConfigCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // If the response is null, String.valueOf gives "null", which JSONObject
                    // rejects, so the general error is posted.
                    configJson = new JSONObject(String.valueOf(response));
                    if (configJson.getString("Status").equals("true")) {
                        disclosureJson = configJson.getJSONObject("disclosure");
                        if (disclosureJson.getString("Status").equals("true")) {
                            if (!hasUserConsent()) {
                                showingDisclosure = true;
                                showDisclosureDialog(configJson);
                            } else {
                                applyConfig(configJson);
                            }
                        } else {
                            applyConfig(configJson);
                        }
                    } else {
                        errorMessage.postValue(context.getString(R.string.error_server));
                        completedEvent.postValue(true);
                    }
                } catch (JSONException e) {
                    Log.e("TAG", "An error occurred", e);
                    errorMessage.postValue(context.getString(R.string.error_general));
                    completedEvent.postValue(true);
                }
                // While the disclosure dialog is open, completion is signalled by its buttons.
                if (showingDisclosure) {
                    // This covers the case where the flag is still set on this model but consent
                    // has already been given. The callback then posts completion itself.
                    if (hasUserConsent()) {
                        completedEvent.postValue(true);
                    }
                } else {
                    completedEvent.postValue(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showError(throwable);
            }
        });
    }

    /**
     * Checks connectivity first. When the network is unavailable, the no-internet message and
     * completion are posted and Remote Config is never fetched.
     */
    public void fetchRemoteConfig(FirebaseRemoteConfig mFirebaseRemoteConfig, String packageName) {
        if (configRepository.isNetworkAvailable()) {
            // Both listeners take the host as an Activity, so the context given to the constructor
            // and to setContext must be one or this cast throws ClassCastException. A failed task
            // reaches both listeners: the complete listener calls fetchConfig, the failure
            // listener only logs.
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener((Activity) context, task -> onRemoteConfigFetched(mFirebaseRemoteConfig, packageName, task))
                    .addOnFailureListener((Activity) context, e -> onFetchFailed(e));
        } else {
            errorMessage.postValue(context.getString(R.string.no_internet));
            completedEvent.postValue(true);
        }
    }

    public void loadAppInfo(FirebaseRemoteConfig mFirebaseRemoteConfig) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_SIGNATURES fills packageInfo.signatures, which the loop below hashes.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            versionCode = String.valueOf(packageInfo.versionCode);
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
            // Publishes the version name with a "v" prefix, for example "v1.2" for version name
            // "1.2".
            versionMessage.postValue("v" + versionName);

            Signature[] signatures = packageInfo.signatures;
            // Reset to empty before hashing, so a package that reports no signatures stores empty
            // fingerprints. With several signatures, each pass overwrites the last, so the final
            // signature's fingerprints are the ones kept.
            sha1Fingerprint = "";
            sha256Fingerprint = "";

            for (Signature signature : signatures) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                sha1.update(signature.toByteArray());
                byte[] sha1Bytes = sha1.digest();
                sha1Fingerprint = formatFingerprint(toHex(sha1Bytes), ":");

                MessageDigest sha256 = MessageDigest.getInstance("SHA256");
                sha256.update(signature.toByteArray());
                byte[] sha256Bytes = sha256.digest();
                sha256Fingerprint = formatFingerprint(toHex(sha256Bytes), ":");
            }

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e("TAG", "An error occurred", e);
            // Even after this error, the values gathered so far are saved and the remote fetch
            // still runs below.
            errorMessage.postValue(context.getString(R.string.unknown));
        }
        saveVersionInfo(sha1Fingerprint, sha256Fingerprint, versionCode, versionName, packageName);
        // Passes the static packageName, which keeps "-" if the package lookup failed.
        fetchRemoteConfig(mFirebaseRemoteConfig, packageName);
    }

    public LiveData<String> getNavigationTarget() {
        return navigationTarget;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<String> getVoucherMessage() {
        return voucherMessage;
    }

    public LiveData<Boolean> getCompletedEvent() {
        return completedEvent;
    }

    /**
     * Returns the app info map saved by saveVersionInfo. applyConfig reads its "versionCode"
     * entry.
     */
    public HashMap getStoredValues() {
        return configRepository.getAppInfo();
    }
}
