/*
 * Sends the app's requests to its server and turns the replies into database writes, screen
 * changes and messages shown through MessageHelper. Most request methods follow one pattern: read
 * the endpoint url from AppDatabaseHelper, fill params through addCommonParams plus their own
 * keys, assign a ResponseListener to the shared callback field, then call execute, which resets
 * params and callback. Because url, params and callback are instance fields, one method must
 * finish its setup and reach execute before another starts on the same instance. Startup runs
 * checkSplash, whose SplashCallback saves the endpoint and later re-enters fetchSplash through
 * RetryRunnable.
 */
package app.api;

import app.adapter.DetailListAdapter;
import app.db.AppDatabaseHelper;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import app.personal.BirthInfo;
import app.personal.DateUtils;
import app.util.MessageHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrizo.verikode.R;
import com.cyrizo.verikode.activity.fragments.home.HomeFragment;
import com.cyrizo.verikode.activity.fragments.riwayat.RiwayatDetail;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds requests to the app's server and handles the replies. Each method sets the shared url,
 * params and callback fields and then calls execute, which hands them on to the request.
 */
public class ServerApi {
    /**
     * Used for dialogs, strings and startActivity; fetchSplash and SplashCallback also cast it to
     * Activity to finish it, so callers reaching those paths must pass an Activity or the cast
     * throws ClassCastException.
     */
    Context context;
    /**
     * Source of endpoint urls, API paths, voucher and sign data, and target of each reply that
     * gets stored; SplashCallback reads and writes it directly too.
     */
    AppDatabaseHelper database;
    /**
     * Rebuilt by each request method before execute. SplashCallback reads it when the splash reply
     * arrives and saves it with the endpoint, so a different call set up in between would change
     * what is saved.
     */
    String url;
    /**
     * Read by addCommonParams for the loc key; while it is null the key carries "-".
     */
    private String location;
    /**
     * Set by addCommonParams from the installed versionName. It keeps its earlier value when the
     * package lookup fails, and is sent as "release" while still null.
     */
    private String buildType;
    /**
     * registerFcm reads the token from session, and addCommonParams reads appInfo for the sha,
     * sha256, vn, vc and pn keys.
     */
    HashMap headers, session, appInfo;
    /**
     * Each onSuccess overwrites this before reading Status and Data, so its contents only belong
     * to the callback that last parsed a reply.
     */
    JSONObject response;
    /**
     * Shared by the list replies: pos codes, vouchers and voucher prices each overwrite it.
     */
    JSONArray dataArray = null;
    /**
     * Reassigned for each voucher entry while its detail rows are saved.
     */
    JSONArray detailArray = null;
    /**
     * Holds the parameters for whichever call runs next. execute hands this map on and starts a
     * new one, so no call sends the keys of an earlier one. Hashtable rejects null keys and
     * values, so every put must pass a non-null value.
     */
    Map params = new Hashtable();
    /**
     * Captured by addCommonParams for the lgc and ctc keys.
     */
    Locale locale;
    /**
     * execute reads this when it builds the HttpRequester and then clears it, so a method must
     * assign it before calling execute. A method that does not assign it sends with no listener.
     */
    HttpRequester.ResponseListener callback = null;
    /**
     * Turns now into a year-month-day stamp, so the search-limit check and save group searches by
     * calendar day rather than by exact time.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set again when a NIK or NPWP check starts. The search-limit date stamps use this moment,
     * not the time of the reply.
     */
    Date now = new Date();

    // Define an interface for the callback
    public interface ResultCallback {
        /**
         * Receives the raw reply text of the fetchSplash request.
         */
        void onSuccess(String result);
        /**
         * Receives the VolleyError when the fetchSplash request fails.
         */
        void onError(Throwable throwable);
    }

    /**
     * Each ServerApi builds its own AppDatabaseHelper over the given context.
     */
    public ServerApi(Context context) {
        this.context = context;
        this.database = new AppDatabaseHelper(context);
    }

    /**
     * Hands the current url, params and callback to a new HttpRequester, then starts an empty
     * params map and clears the callback for the next call. The method, timeout and replace are
     * passed through unchanged.
     */
    private void execute(int method, ProgressDialog progressDialog, String timeout, String replace) {
        // The listener is bound here, so assigning callback again afterwards cannot change which
        // listener this request uses.
        HttpRequester httpRequester = new HttpRequester(this.callback, this.context);
        httpRequester.request(this.context, method, this.url, this.params, progressDialog, timeout, replace);
        params = new Hashtable();
        callback = null;
    }

    // SEND FCM TOKEN
    public void registerFcm() {
        // Only the token entry is read; a missing token is sent as "-".
        session = database.getFcmToken();
        // The address joins the stored splash endpoint base with the splash_set_fid path, so the
        // splash endpoint must already be saved, as SplashCallback does.
        url = (String) database.getEndpoint().get("splash") + (String) database.getApi("splash_set_fid").get("url");
        // No location key, but the device ids ssaid and a fresh uuid are included.
        addCommonParams(false, true);

        params.put("fcm_id", session.get("token") == null ? "-" : (String) session.get("token"));

        // No listener is assigned, so the reply to this PUT is not handled.
        execute(Request.Method.PUT, null, null, null);
    }

    // CHECK NIK
    public void checkKtp(String vc, String nik, String nm, Button button, HomeFragment homeFragment) {
        now = new Date();
        // SET CALL API
        url = (String) database.getApi("cekktp").get("url");
        // Sends loc and the device ids with the shared keys; the typed NIK and name follow.
        addCommonParams(true, true);
        params.put("nik_data", nik);
        params.put("nama_data", nm);
        // Only the exact text "OK" sends the stored voucher code; any other vc sends the literal
        // string "null" as token_data.
        if (vc.equals("OK")) {
            HashMap voucher = database.getVoucher();
            params.put("token_data", voucher.get("voucher"));
        } else {
            params.put("token_data", "null");
        }

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // A missing key or a non-JSON body throws JSONException here and lands in the
                // catch, which shows the general error.
                try {
                    ServerApi.this.response = new JSONObject(response);

                    // Status is compared as text, so only "true" passes; anything else shows the
                    // server error message and skips the search-limit stamp.
                    if(ServerApi.this.response.getString("Status").equals("true")) {
                        JSONObject Data = ServerApi.this.response.getJSONObject("Data");
                        // Both 200 and 201 count as success; any other status shows the message
                        // text the server sent.
                        if(Data.getString("status").equals("200") || Data.getString("status").equals("201")) {
                            DateUtils dt = new DateUtils();
                            BirthInfo bi = new BirthInfo();

                            // The record sits two levels down, at Data.message.data.
                            JSONObject obj = Data.getJSONObject("message").getJSONObject("data");
                            // Counted on every successful reply, even when the NIK is already
                            // stored.
                            homeFragment.incrementScanCount();
                            // Saves only when no row exists for this NIK, so repeated checks add
                            // no duplicates. The stored name is the one typed, not one from the
                            // reply.
                            if(database.getKtp(obj.getString("nik")).size() < 1) {
                                String installer = context.getString(R.string.pilihan_nik);
                                // Age, generation and zodiac sign are all derived from the tgl
                                // field; a pos holding the text "null" is stored as "-".
                                database.saveKtp(obj.getString("nik"), nm, obj.getString("jk"),
                                        obj.getString("tgl"), obj.getString("prov"),
                                        obj.getString("kab"), obj.getString("kec"),
                                        obj.getString("kel"), (obj.getString("pos").equals("null") ? "-" : obj.getString("pos")),
                                        installer, dt.getAge(obj.getString("tgl"), context)+" Tahun",
                                        bi.getGeneration(obj.getString("tgl")), bi.getZodiacSign(obj.getString("tgl")));
                            }
                            // Opens the detail screen keyed by the NIK from the reply, whether its
                            // row was just saved or already there.
                            Intent intent = new Intent(context, RiwayatDetail.class);
                            intent.putExtra("id", obj.getString("nik"));
                            intent.putExtra("show_ads", "-");

                            context.startActivity(intent);
                        } else {
                            MessageHelper.makeText(context, Data.getString("message"), 0, 3, false).show();
                        }

                        // Runs after both success and non-success statuses, but not when Status
                        // fails or parsing throws. The key is the NIK as typed, stamped with the
                        // day the check started, and a second check on the same day adds no new
                        // row.
                        if(!database.hasSearchLimit(dateFormat.format(now), nik)) {
                            database.saveLimitSearch(nik, dateFormat.format(now), "NIK");
                        }
                    } else {
                        MessageHelper.makeText(context, context.getString(R.string.error_server), 0, 2, false).show();
                    }
                } catch (JSONException e) {
                    Log.e("TAG", "An error occurred", e);
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
                // Re-enabled after a parse failure as well as after a reply, so the caller can
                // disable it before starting the check.
                button.setEnabled(true);
            }

            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
                // NetworkError gets its own message; every other VolleyError shares the
                // generic one.
                if(e instanceof NetworkError) {
                    MessageHelper.makeText(context, context.getString(R.string.error_network), 0, 3, false).show();
                } else {
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
                // Also re-enabled on request errors, so a failed network call does not leave the
                // button locked.
                button.setEnabled(true);
            }
        };

        // SHOW LOADING
        ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));

        // The dialog is shown before execute and handed to it with the request.
        execute(Request.Method.GET, progressDialog, null, null);
    }

    // CHECK NPWP
    public void checkNpwp(String vc, String npwp, String nm, Button button, HomeFragment homeFragment) {
        now = new Date();
        // SET CALL API
        url = (String) database.getApi("ceknpwp").get("url");
        addCommonParams(true, true);
        params.put("npwp_data", npwp);
        params.put("nama_data", nm);
        // Same voucher rule as the NIK check: only "OK" sends the stored code.
        if (vc.equals("OK")) {
            HashMap voucher = database.getVoucher();
            params.put("token_data", voucher.get("voucher"));
        } else {
            params.put("token_data", "null");
        }

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ServerApi.this.response = new JSONObject(response);

                    if(ServerApi.this.response.getString("Status").equals("true")) {
                        JSONObject Data = ServerApi.this.response.getJSONObject("Data");
                        if(Data.getString("status").equals("200") || Data.getString("status").equals("201")) {
                            // Same nesting as the NIK reply, at Data.message.data, but with
                            // upper-case field names.
                            JSONObject obj = Data.getJSONObject("message").getJSONObject("data");
                            homeFragment.incrementScanCount();
                            // Keyed by the NPWP number, it reuses the NIK row layout: NAMA goes
                            // where the NIK check puts jk, KODE_KLU where it puts pos, and
                            // STATUS_PKP, BADAN_HUKUM and JENIS_WP fill the age, generation and
                            // zodiac slots.
                            if(database.getKtp(obj.getString("NPWP")).size() < 1) {
                                database.saveKtp(obj.getString("NPWP"), nm,
                                        obj.getString("NAMA"), obj.getString("TTL"),
                                        obj.getString("PROVINSI"), obj.getString("KABKOT"),
                                        obj.getString("KECAMATAN"), obj.getString("KELURAHAN"),
                                        obj.getString("KODE_KLU"), context.getString(R.string.pilihan_npwp),
                                        obj.getString("STATUS_PKP"), obj.getString("BADAN_HUKUM"),
                                        obj.getString("JENIS_WP"));
                            }
                            // Opens the same detail screen as the NIK check, keyed by the NPWP
                            // number.
                            Intent intent = new Intent(context, RiwayatDetail.class);
                            intent.putExtra("id", obj.getString("NPWP"));
                            intent.putExtra("show_ads", "-");
                            context.startActivity(intent);
                        } else {
                            MessageHelper.makeText(context, Data.getString("message"), 0, 3, false).show();
                        }

                        // Logged under type NPWP with the number as typed and the day the check
                        // started.
                        if(!database.hasSearchLimit(dateFormat.format(now), npwp)) {
                            database.saveLimitSearch(npwp, dateFormat.format(now), "NPWP");
                        }
                    } else {
                        MessageHelper.makeText(context, context.getString(R.string.error_server), 0, 2, false).show();
                    }
                } catch (JSONException e) {
                    Log.e("TAG", "An error occurred", e);
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
                // Re-enabled after a reply or a parse failure, as in the NIK check.
                button.setEnabled(true);
            }

            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
                if(e instanceof NetworkError) {
                    MessageHelper.makeText(context, context.getString(R.string.error_network), 0, 3, false).show();
                } else {
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
                button.setEnabled(true);
            }
        };

        // SHOW LOADING
        ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));

        execute(Request.Method.GET, progressDialog, null, null);
    }

    // SHOW POS CODE
    public void loadPosCodes(Dialog dialog, RecyclerView recyclerView, String pos_code, String voucher, ArrayList itemList) {
        url = (String) database.getApi("cekpos").get("url");
        // Sends loc and the device ids with the shared keys.
        addCommonParams(true, true);

        params.put("pos_data", pos_code);
        // The voucher argument travels under the nama_data key.
        params.put("nama_data", voucher);

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
                if(e instanceof NetworkError) {
                    MessageHelper.makeText(context, context.getString(R.string.error_network), 0, 3, false).show();
                } else {
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ServerApi.this.response = new JSONObject(response);

                    if(ServerApi.this.response.getString("Status").equals("true")) {
                        JSONObject Data = ServerApi.this.response.getJSONObject("Data");
                        if(Data.getString("status").equals("200") || Data.getString("status").equals("201")) {
                            // Every entry is appended to the caller's itemList, so rows from an
                            // earlier search stay unless the caller empties the list first.
                            dataArray = Data.getJSONObject("message").getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                HashMap<String, String> pos = new HashMap<>();
                                pos.put("kel", obj.getString("nama_kelurahan"));
                                pos.put("kec", obj.getString("nama_kecamatan"));
                                pos.put("kot", obj.getString("nama_kota"));
                                pos.put("prov", obj.getString("nama_provinsi"));
                                pos.put("pos", obj.getString("kode_pos"));
                                itemList.add(pos);

                                // The adapter is rebuilt over the whole itemList after each
                                // append, so the last one set shows every entry.
                                DetailListAdapter detailListAdapter = new DetailListAdapter(context, itemList);
                                recyclerView.setAdapter(detailListAdapter);
                            }
                            // Opens on a 200 or 201 status even when the data array is empty.
                            dialog.show();
                        } else {
                            MessageHelper.makeText(context, Data.getString("message"), 0, 3, false).show();
                        }
                    } else {
                        MessageHelper.makeText(context, context.getString(R.string.error_server), 0, 2, false).show();
                    }
                } catch (JSONException e) {
                    Log.e("TAG", "An error occurred", e);
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }
        };

        // SHOW LOADING
        ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));

        execute(Request.Method.GET, progressDialog, null, null);
    }

    // CHECK VOUCHER
    public void loadVouchers() {
        // The stored voucher code goes out as voucher_data; no location or device ids are added.
        HashMap voucher = database.getVoucher();
        url = (String) database.getApi("usrvcr").get("url");
        addCommonParams(false, false);

        params.put("voucher_data", voucher.get("voucher"));

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
                if(e instanceof NetworkError) {
                    MessageHelper.makeText(context, context.getString(R.string.error_network), 0, 3, false).show();
                } else {
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ServerApi.this.response = new JSONObject(response);

                    if(ServerApi.this.response.getString("Status").equals("true")) {
                        // Data is first read as text: the string "NULL" means no voucher matched,
                        // and the stored vouchers are cleared.
                        if(!ServerApi.this.response.getString("Data").equals("NULL")) {
                            // Cleared before the saves so that they replace what was stored rather
                            // than add to it.
                            database.clearVoucher();
                            dataArray = ServerApi.this.response.getJSONArray("Data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                database.saveVoucher(obj.getString("usr_voucher"), obj.getString("usr_status"), obj.getString("usr_akses"), obj.getString("usr_end"));
                                // Each detail row is saved with the usr_voucher code it carries
                                // itself.
                                detailArray = obj.getJSONArray("detail");
                                for (int j = 0; j < detailArray.length(); j++) {
                                    JSONObject objDetail = detailArray.getJSONObject(j);
                                    database.saveVoucherDetail(objDetail.getString("usr_voucher"), objDetail.getString("jenis_voucher"));
                                }
                            }
                        } else {
                            database.clearVoucher();
                        }
                    } else {
                        MessageHelper.makeText(context, context.getString(R.string.error_server), 0, 2, false).show();
                    }
                } catch (JSONException e) {
                    Log.e("TAG", "An error occurred", e);
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }
        };

        // Runs with no progress dialog.
        execute(Request.Method.GET, null, null, null);
    }

    // GET Voucher Status
    public void loadVoucherStatus(String voucher, TextView statusText, TextView aksesText, TextView endText) {
        // Same request as loadVouchers but with a code from the caller, and the reply also drives
        // the three status views.
        url = (String) database.getApi("usrvcr").get("url");
        addCommonParams(false, false);

        params.put("voucher_data", voucher);

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
                if(e instanceof NetworkError) {
                    MessageHelper.makeText(context, context.getString(R.string.error_network), 0, 3, false).show();
                } else {
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ServerApi.this.response = new JSONObject(response);

                    if(ServerApi.this.response.getString("Status").equals("true")) {
                        if(!ServerApi.this.response.getString("Data").equals("NULL")) {
                            database.clearVoucher();
                            dataArray = ServerApi.this.response.getJSONArray("Data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                database.saveVoucher(obj.getString("usr_voucher"), obj.getString("usr_status"), obj.getString("usr_akses"), obj.getString("usr_end"));
                                detailArray = obj.getJSONArray("detail");
                                for (int j = 0; j < detailArray.length(); j++) {
                                    JSONObject objDetail = detailArray.getJSONObject(j);
                                    database.saveVoucherDetail(objDetail.getString("usr_voucher"), objDetail.getString("jenis_voucher"));
                                }

                                // Status E shows the inactive text and hides the limit and end
                                // views; any other status fills them from usr_akses and usr_end
                                // and shows all three. With several entries each one rewrites the
                                // views, so the last entry decides what stays shown.
                                if(obj.getString("usr_status").equals("E")) {
                                    statusText.setText(context.getString(R.string.voucher_tidak_aktif));
                                    aksesText.setVisibility(View.GONE);
                                    endText.setVisibility(View.GONE);
                                } else {
                                    DateUtils dt = new DateUtils();

                                    statusText.setText(context.getString(R.string.voucher_aktif));
                                    aksesText.setText(context.getString(R.string.title_limit, obj.getString("usr_akses")));
                                    endText.setText(context.getString(R.string.title_life, dt.getDayName(obj.getString("usr_end"))));
                                    database.showVoucherDetail(endText, context);
                                    statusText.setVisibility(View.VISIBLE);
                                    aksesText.setVisibility(View.VISIBLE);
                                    endText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // The "NULL" reply shows the not-found text, hides the other two views
                            // and clears the stored vouchers.
                            statusText.setText(context.getString(R.string.voucher_not_found));
                            statusText.setVisibility(View.VISIBLE);
                            aksesText.setVisibility(View.GONE);
                            endText.setVisibility(View.GONE);

                            database.clearVoucher();
                        }
                    } else {
                        MessageHelper.makeText(context, context.getString(R.string.error_server), 0, 2, false).show();
                    }
                } catch (JSONException e) {
                    Log.e("TAG", "An error occurred", e);
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }
        };

        // SHOW LOADING
        ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));

        execute(Request.Method.GET, progressDialog, null, null);
    }

    // SEND GOOGLE ACCOUNT
    public void sendGoogleAccount() {
        session = database.getFcmToken();
        // Sent to the splash endpoint base itself, with no path added.
        url = (String) database.getEndpoint().get("splash");
        addCommonParams(false, true);

        // The last account signed in on this device; without one only the shared keys and device
        // ids go out.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
        if (acct != null) {
            // Missing profile fields are sent as "-"; the photo Uri is sent as text.
            params.put("personName", acct.getDisplayName() == null ? "-" : acct.getDisplayName());
            params.put("personGivenName", acct.getGivenName() == null ? "-" : acct.getGivenName());
            params.put("personFamilyName", acct.getFamilyName() == null ? "-" : acct.getFamilyName());
            params.put("personEmail", acct.getEmail() == null ? "-" : acct.getEmail());
            params.put("personId", acct.getId() == null ? "-" : acct.getId());
            params.put("personPhoto", acct.getPhotoUrl() == null ? "-" : String.valueOf(acct.getPhotoUrl()));
        }

        // No listener is assigned, so the reply is not handled.
        execute(Request.Method.GET, null, null, null);
    }

    // GET HARGA VOUCHER
    public void loadHrgaPrices(Button button) {
        // No location and no device ids are sent, only the shared keys.
        url = (String) database.getApi("usrvcr_hrga").get("url");
        addCommonParams(false, false);

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
                if(e instanceof NetworkError) {
                    MessageHelper.makeText(context, context.getString(R.string.error_network), 0, 3, false).show();
                } else {
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ServerApi.this.response = new JSONObject(response);

                    if(ServerApi.this.response.getString("Status").equals("true")) {
                        // Each price is saved under its jenis type.
                        dataArray = ServerApi.this.response.getJSONArray("Data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            database.saveVoucherPrice(obj.getString("jenis"), obj.getString("harga"));
                        }
                        // The button is shown and enabled only when Status_Pembayaran is "A";
                        // otherwise it keeps whatever state the caller gave it.
                        if(ServerApi.this.response.getString("Status_Pembayaran").equals("A")) {
                            button.setVisibility(View.VISIBLE);
                            button.setEnabled(true);
                        }
                    } else {
                        MessageHelper.makeText(context, context.getString(R.string.error_server), 0, 2, false).show();
                    }
                } catch (JSONException e) {
                    // A parse failure here is only logged, with no message on screen.
                    Log.e("TAG", "An error occurred", e);
                }
            }
        };

        execute(Request.Method.GET, null, null, null);
    }

    // SHOW HISTORICAL
    public void updateEmptyView(RecyclerView recyclerView, TextView textView) {
        // The size of the list loadKtpList returns decides the hint: any row makes textView
        // INVISIBLE, which keeps its layout space, and none makes it VISIBLE.
        if(database.loadKtpList(context, recyclerView).size() > 0) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the shared keys for build type, sign data, brand and locale, plus loc when loc is true
     * and ssaid with a fresh uuid when id is true. It writes into the current params map, so it
     * must run before execute, which replaces that map.
     */
    public void addCommonParams(Boolean loc, Boolean id) {
        appInfo = database.getSign();
        PackageManager packageManager = context.getPackageManager();
        try {
            locale = Locale.getDefault();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Release needs both "-A" and "-B" somewhere in versionName; a name holding only "-A"
            // counts as dev.
            if(packageInfo.versionName.indexOf("-A")!=-1 && packageInfo.versionName.indexOf("-B")!=-1) {
                buildType = "release";
            } else {
                buildType = "dev";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup buildType keeps the value an earlier call set.
            Log.e("TAG", "An error occurred", e);
        }

        if(loc) params.put("loc", location == null ? "-" : location);
        if(id) {
            // Read on each call; a null result is sent as "-".
            String ssaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A new random uuid is made for each request, unlike ssaid, which stays the same
            // across calls.
            String uuid = UUID.randomUUID().toString();
            params.put("ssaid", ssaid == null ? "-" : ssaid);
            params.put("uuid", uuid == null ? "-" : uuid);
        }
        params.put("build", buildType == null ? "release" : buildType);
        // Empty sign data sends "-" for all five keys; otherwise each value is read from the map
        // by name.
        params.put("sha", appInfo.size() < 1 ? "-" : (String) appInfo.get("sha1"));
        params.put("sha256", appInfo.size() < 1 ? "-" : (String) appInfo.get("sha256"));
        params.put("vn", appInfo.size() < 1 ? "-" : (String) appInfo.get("versionName"));
        params.put("vc", appInfo.size() < 1 ? "-" : (String) appInfo.get("versionCode"));
        params.put("pn", appInfo.size() < 1 ? "-" : (String) appInfo.get("packageName"));
        params.put("brand", Build.BRAND == null ? "-" :Build.BRAND);
        // Language and country of the captured locale, for example en and US.
        params.put("lgc", locale.getLanguage());
        params.put("ctc", locale.getCountry());
    }

    /**
     * Submits the limit choices, month, quantity and email as a PUT with a sending progress
     * dialog; the caller's dialog closes only when the server answers status 200.
     */
    public void submitBill(String nikLimit, String npwpLimit, String rekLimit, String bulan, String qty, String email, Dialog dialog) {
        url = (String) database.getApi("usrvcr_bill_prosess").get("url");
        addCommonParams(false, false);

        params.put("nik_status_data", nikLimit);
        params.put("npwp_status_data", npwpLimit);
        params.put("ads_status_data", rekLimit);
        params.put("bln_data", bulan);
        params.put("qty_data", qty);
        params.put("email_data", email);

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
                if(e instanceof NetworkError) {
                    MessageHelper.makeText(context, context.getString(R.string.error_network), 0, 3, false).show();
                } else {
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ServerApi.this.response = new JSONObject(response);

                    if(ServerApi.this.response.getString("Status").equals("true")) {
                        JSONObject Data = ServerApi.this.response.getJSONObject("Data");
                        // Only 200 counts here, unlike the checks that also accept 201; any other
                        // status keeps the dialog open and shows the server's message.
                        if(Data.getString("status").equals("200")) {
                            MessageHelper.makeText(context, Data.getString("message"), 1, 1, false).show();
                            dialog.cancel();
                        } else {
                            MessageHelper.makeText(context, Data.getString("message"), 1, 3, false).show();
                        }
                    } else {
                        MessageHelper.makeText(context, context.getString(R.string.error_server), 0, 2, false).show();
                    }
                } catch (JSONException e) {
                    Log.e("TAG", "An error occurred", e);
                    MessageHelper.makeText(context, context.getString(R.string.error_general), 0, 3, false).show();
                }
            }
        };

        // SHOW LOADING
        ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.sending_bill));

        execute(Request.Method.PUT, progressDialog, null, null);
    }

    // CEK DATA DARI SERVER
    public void checkUpdate(String id_log) {
        // Joins the splash endpoint base with the splash_upd_srv path.
        url = (String) database.getEndpoint().get("splash") + (String) database.getApi("splash_upd_srv").get("url");
        // Includes the device ids with the shared keys; the Google profile fields follow when an
        // account is signed in.
        addCommonParams(false, true);

        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
        if (acct != null) {
            params.put("personName", acct.getDisplayName() == null ? "-" : acct.getDisplayName());
            params.put("personGivenName", acct.getGivenName() == null ? "-" : acct.getGivenName());
            params.put("personFamilyName", acct.getFamilyName() == null ? "-" : acct.getFamilyName());
            params.put("personEmail", acct.getEmail() == null ? "-" : acct.getEmail());
            params.put("personId", acct.getId() == null ? "-" : acct.getId());
            params.put("personPhoto", acct.getPhotoUrl() == null ? "-" : String.valueOf(acct.getPhotoUrl()));
        }
        // id_log is sent as given.
        params.put("id_log", id_log);

        // CALLBACK
        callback = new HttpRequester.ResponseListener() {
            // Failures are only logged and the reply body is ignored, so nothing on screen depends
            // on this call.
            @Override
            public void onError(VolleyError e) {
                // Handle request errors
                Log.e("TAG", "An error occurred", e);
            }

            @Override
            public void onSuccess(String response) {}
        };

        execute(Request.Method.PUT, null, null, null);
    }

    // CHECK SPLASH
    public void checkSplash(boolean loop, ResultCallback callback) {
        // headers is filled from the account data, but params carry only alt=json, with none of
        // the shared keys.
        headers = database.getAkun();
        url = (String) database.getEndpoint().get("url");
        params.put("alt", "json");

        // CALLBACK
        this.callback = new SplashCallback(this, loop, callback);

        // The only call that passes "splash" as the replace argument; its reply goes to
        // SplashCallback.
        execute(Request.Method.GET, null, null, "splash");
    }

    // FETCH SPLASH
    public void fetchSplash(Boolean loop, ResultCallback callback) {
        // With loop false this starts at checkSplash with loop true; once SplashCallback saves the
        // endpoint, RetryRunnable calls here with that true and takes the else branch.
        if(!loop) {
            checkSplash(true, callback);
        } else {
            headers = database.getAkun();
            // This second request goes to the saved splash endpoint with the shared keys.
            url = (String) database.getEndpoint().get("splash");
            addCommonParams(false, false);

            // CALLBACK
            this.callback = new HttpRequester.ResponseListener() {
                @Override
                public void onError(VolleyError e) {
                    // Handle request errors
                    Log.e("TAG", "An error occurred", e);
                    // Failures go straight back to the caller's ResultCallback after logging.
                    callback.onError(e);
                }

                @Override
                public void onSuccess(String response) {
                    // Handle successful response
                    callback.onSuccess(response);
                }
            };

            // SHOW LOADING
            if(database.getEndpoint().get("link") != null) {
                // Runs only when a link was saved; otherwise the server-not-found message shows
                // and the Activity finishes.
                ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading_config));
                execute(Request.Method.GET, progressDialog, null, null);
            } else {
                MessageHelper.makeText(context, context.getString(R.string.server_not_found), 0, 3, false).show();
                ((Activity)context).finish();
            }
        }
    }

    // Login to server
    public void loginOauth(String oauth) {
        session = database.getFcmToken();
        // Sent to the splash endpoint with only the oauth key, none of the shared keys and no
        // listener.
        url = (String) database.getEndpoint().get("splash");

        params.put("oauth", oauth);

        execute(Request.Method.GET, null, null, null);
    }
}
