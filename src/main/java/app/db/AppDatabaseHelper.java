/*
 * Keeps the app's local SQLite database "VeriKode_apps" (schema version 1): it creates eighteen
 * tables, almost all with TEXT columns, and offers save, clear, count and get methods over them.
 * Each method reassigns the shared database field from getReadableDatabase, runs one or a few
 * statements, and in most cases closes it again. Tables that hold one row are rewritten by a clear
 * followed by an insert. The endpoint and FCM token are upserted under a fixed key, while list
 * tables only append. Getters copy the first matching row into a HashMap, and a few methods write
 * straight into a TextView or RecyclerView instead.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrizo.verikode.R;
import app.adapter.KtpListAdapter;
import app.util.CipherUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Extending SQLiteOpenHelper lets the framework call onCreate the first time the file is opened
 * and onUpgrade or onDowngrade when the version passed to super differs from the stored one.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Label of the last matched voucher detail type, kept between rows and between calls, so a row
     * whose type matches none of the three known values repeats the previous label.
     */
    String featureLabel;

    /**
     * Field initializers run after super(...) returns, so the database is opened, and created
     * through onCreate if needed, as soon as the helper is built; every method then reassigns this
     * field before use.
     */
    private SQLiteDatabase database = this.getReadableDatabase();

    public AppDatabaseHelper(Context context) {
        // Database name, default cursor factory, version 1; raising the version makes the next
        // open run onUpgrade, which drops all stored data.
        super(context, "VeriKode_apps", null, 1);
    }

    // bound values are stored as text, null as "null", like values written straight into the SQL
    private static String[] bindArgs(String... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets dropAllTables call this again safely; no table except tb_fcm has a
        // key or unique column, so duplicate rows are possible and the upsert methods check for an
        // existing row themselves.
        db.execSQL("create table IF NOT EXISTS tb_endpoint_url (" +
                "url_loc TEXT, " +
                "url TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_akun (" +
                "id TEXT, " +
                "username TEXT, " +
                "email TEXT, " +
                "nama_lengkap TEXT, " +
                "tlp TEXT, " +
                "status_akun TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_ktp (" +
                "nik TEXT, " +
                "nama TEXT, " +
                "jk TEXT, " +
                "tgl TEXT, " +
                "prov TEXT, " +
                "kab TEXT, " +
                "kec TEXT, " +
                "kel TEXT, " +
                "pos TEXT, " +
                "pilihan TEXT, " +
                "umur TEXT, " +
                "generasi TEXT, " +
                "zodiak TEXT" +
                ")");
        // The only table with a generated id in column 0, which is why getFcmToken reads the token
        // from column 1.
        db.execSQL("create table IF NOT EXISTS tb_fcm (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "token TEXT, " +
                "status_token TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_limit_cari (" +
                "id TEXT, " +
                "tanggal TEXT, " +
                "status TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_rate (" +
                "tanggal TEXT, " +
                "status TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_reward (" +
                "tanggal TEXT, " +
                "status TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_reward_cek (" +
                "tanggal TEXT, " +
                "status TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_voucher (" +
                "voucher TEXT, " +
                "status TEXT, " +
                "limit_ TEXT, " +
                "life TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_voucher_harga (" +
                "jenis TEXT, " +
                "harga TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_voucher_detail (" +
                "voucher TEXT, " +
                "jenis TEXT" +
                ")");
        // saveEndpoint and getEndpoint both address the single row whose id is the text '1'.
        db.execSQL("create table IF NOT EXISTS tb_endpoint (" +
                "id TEXT, " +
                "endpoint TEXT, " +
                "url TEXT, " +
                "splash TEXT, " +
                "uri_sec TEXT" +
                ")");
        // Column order matters: saveFirstAds inserts its twenty values by position and getFirstAds
        // reads them back by index 0 to 19.
        db.execSQL("create table IF NOT EXISTS tb_first_ads (" +
                "search TEXT, " +
                "save TEXT, " +
                "direction TEXT, " +
                "login TEXT, " +
                "history TEXT, " +
                "choice TEXT, " +
                "banner TEXT, " +
                "reward TEXT, " +
                "open TEXT, " +
                "native TEXT, " +
                "search_status TEXT, " +
                "save_status TEXT, " +
                "direction_status TEXT, " +
                "login_status TEXT, " +
                "history_status TEXT, " +
                "choice_status TEXT, " +
                "banner_status TEXT, " +
                "reward_status TEXT, " +
                "open_status TEXT, " +
                "native_status TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_sign (" +
                "sha1 TEXT, " +
                "sha256 TEXT, " +
                "versionCode TEXT, " +
                "versionName TEXT, " +
                "packageName TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_ads_contain (" +
                "jenis TEXT, " +
                "source TEXT, " +
                "ads TEXT, " +
                "unit TEXT, " +
                "loc TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_about (" +
                "about TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_server (" +
                "chose_status TEXT, " +
                "review_status TEXT, " +
                "voucher_status TEXT" +
                ")");
        db.execSQL("create table IF NOT EXISTS tb_ads_status (" +
                "ads_status TEXT" +
                ")");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, therefore ends in the same full reset.
        dropAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
    }

    /**
     * Drops every table and rebuilds the schema, losing all stored rows; a new table has to be
     * added both here and in onCreate or it survives a version change with its old layout.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS tb_endpoint_url ");
        db.execSQL("DROP TABLE IF EXISTS tb_akun ");
        db.execSQL("DROP TABLE IF EXISTS tb_fcm ");
        db.execSQL("DROP TABLE IF EXISTS tb_ktp ");
        db.execSQL("DROP TABLE IF EXISTS tb_limit_cari ");
        db.execSQL("DROP TABLE IF EXISTS tb_rate ");
        db.execSQL("DROP TABLE IF EXISTS tb_reward ");
        db.execSQL("DROP TABLE IF EXISTS tb_reward_cek ");
        db.execSQL("DROP TABLE IF EXISTS tb_voucher ");
        db.execSQL("DROP TABLE IF EXISTS tb_voucher_harga ");
        db.execSQL("DROP TABLE IF EXISTS tb_voucher_detail ");
        db.execSQL("DROP TABLE IF EXISTS tb_endpoint ");
        db.execSQL("DROP TABLE IF EXISTS tb_first_ads ");
        db.execSQL("DROP TABLE IF EXISTS tb_sign ");
        db.execSQL("DROP TABLE IF EXISTS tb_ads_contain ");
        db.execSQL("DROP TABLE IF EXISTS tb_about ");
        db.execSQL("DROP TABLE IF EXISTS tb_server ");
        db.execSQL("DROP TABLE IF EXISTS tb_ads_status ");
        onCreate(db);
    }

    public Boolean saveEndpoint(String endpoint, String url, String splash, String uriSec) {
        database = this.getReadableDatabase();
        // Counts the row with id '1' to decide between update and insert, so the table holds at
        // most one endpoint row.
        Cursor cursor = database.rawQuery("SELECT * FROM  tb_endpoint WHERE id='1'", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            //terupdate
            ContentValues values = new ContentValues();
            values.put("endpoint", endpoint);
            values.put("url", url);
            values.put("splash", splash);
            values.put("uri_sec", uriSec);
            // Only the four value columns change; id stays '1'.
            database.update("tb_endpoint", values, "id='1'", null);
        } else {
            //tersimpan
            String sql = "insert into tb_endpoint(id, endpoint, url, splash, uri_sec)";
            sql += " values( '1', ?, ?, ?, ?)";
            // Inserting with id '1' makes the next call take the update branch; a null argument is
            // stored as the text "null".
            database.execSQL(sql, bindArgs(endpoint, url, splash, uriSec));
        }
        cursor.close();
        database.close();
        // Returns true on every path that does not throw; a database error surfaces as an
        // exception, not as false.
        return true;
    }

    public void saveFcmToken(String token) {
        database = this.getReadableDatabase();
        // The row is found by the fixed status_token 'FCM', not by its generated id, so repeated
        // calls keep a single token row.
        Cursor cursor = database.rawQuery("SELECT * FROM  tb_fcm WHERE status_token='FCM'", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            //terupdate
            ContentValues values = new ContentValues();
            values.put("token", token);
            values.put("status_token", "FCM");
            database.update("tb_fcm", values, "status_token='FCM'", null);
        } else {
            //tersimpan
            String sql = "insert into tb_fcm(token, status_token)";
            sql += " values( ?,'FCM')";
            database.execSQL(sql, bindArgs(token));
        }
        cursor.close();
        database.close();
    }

    public void saveLimitSearch(String id, String tgl, String status) {
        database = this.getReadableDatabase();
        // Values go in column order id, tanggal, status; every call adds a row, and
        // isSearchLimitReached and hasSearchLimit count these rows.
        String sql = "insert into tb_limit_cari values( ?,?,?)";
        database.execSQL(sql, bindArgs(id, tgl, status));
    }

    public void saveEndpointUrl(String url_loc, String url) {
        database = this.getReadableDatabase();
        // Appends without checking for an existing url_loc; getApi reads the first match, so
        // clearEndpointUrl is needed before reloading a changed list.
        String sql = "insert into tb_endpoint_url values( ?, ?)";
        database.execSQL(sql, bindArgs(url_loc, url));
    }

    public void saveRate(String tgl, String status) {
        database = this.getReadableDatabase();
        String sql = "insert into tb_rate values( ?,?)";
        // Appends one row per call in column order tanggal, status.
        database.execSQL(sql, bindArgs(tgl, status));
    }

    public void saveReward() {
        // Gives a 14-digit text such as yyyyMMddHHmmss. cleanOldRewards sorts on this text.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();

        database = this.getReadableDatabase();
        // The formatted timestamp holds only digits, so it is concatenated into the SQL directly;
        // the status is always 'OK', which countRewards and cleanOldRewards filter on.
        String sql = "insert into tb_reward values( '" + dateFormat.format(date) + "','OK')";
        database.execSQL(sql);
    }

    /**
     * Removes the newest rewards two at a time: it selects up to two 'OK' rows by descending
     * timestamp and deletes every row sharing each selected timestamp. Because the timestamps are
     * fixed-width digit text, the text sort matches time order. With three reward rows the two
     * newest go and one remains; with one row it goes alone.
     */
    public void cleanOldRewards() {
        database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM  tb_reward WHERE status='OK' " +
                "ORDER BY tanggal DESC LIMIT 2", null);
        cursor.moveToFirst();
        int loops = 0;
        if (cursor.getCount() > 0) {
            do {
                // The delete matches on tanggal only, so rows written within the same second are
                // removed together, whatever their status.
                database.delete("tb_reward", "tanggal='" + cursor.getString(0) + "'", null);
                loops++;
            } while (cursor.moveToNext());
        }
        // Counts the cursor rows, not deleted rows: a check row is written only when two rewards
        // were selected, so a single leftover reward is deleted without one.
        if (loops > 1) {
            // Day-only format, unlike saveReward, so countRewardChecks can match every check row
            // written on the current day with one equality.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();

            String sql = "insert into tb_reward_cek values( '" + dateFormat.format(date) + "','OK')";
            database.execSQL(sql);
        }
        cursor.close();
        database.close();
    }

    /**
     * Appends the feature list of the stored voucher to the TextView, one label per
     * tb_voucher_detail row sorted by type text; the returned map stays empty.
     */
    public HashMap showVoucherDetail(TextView textView, Context context) {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();

        //menampilkan voucher detail
        String query_detail_voucher = "SELECT  * FROM  tb_voucher_detail ORDER BY jenis";
        Cursor cursor_detail_voucher = database.rawQuery(query_detail_voucher, null);
        cursor_detail_voucher.moveToFirst();
        if (cursor_detail_voucher.getCount() > 0) {
            //cari field voucher
            int i = 0;
            do {
                // Column 1 is jenis; NIK, NPWP and ADS map to the string resources feature_1,
                // feature_2 and feature_9.
                if (cursor_detail_voucher.getString(1).equals("NIK")) {
                    featureLabel = context.getString(R.string.feature_1);
                } else if (cursor_detail_voucher.getString(1).equals("NPWP")) {
                    featureLabel = context.getString(R.string.feature_2);
                } else if (cursor_detail_voucher.getString(1).equals("ADS")) {
                    featureLabel = context.getString(R.string.feature_9);
                }
                //menampilkan field voucher ke TextView
                if (i < 1) {
                    // The first-row test comes before the last-row test, so a single detail row
                    // gives only "\nFitur :\n" plus its label. With three rows sorted ADS, NIK,
                    // NPWP the text gains "\nFitur :\n" + label9 + ", " + label1 + " dan " +
                    // label2.
                    textView.setText(textView.getText() + "\nFitur :\n" + featureLabel);
                } else if (cursor_detail_voucher.getCount() - 1 == i) {
                    textView.setText(textView.getText() + " dan " + featureLabel);
                } else if (i > 0) {
                    textView.setText(textView.getText() + ", " + featureLabel);
                }
                i++;
            } while (cursor_detail_voucher.moveToNext());
        }
        cursor_detail_voucher.close();

        database.close();
        return map;
    }

    public void clearVoucher() {
        database = this.getReadableDatabase();
        // Detail rows are removed together with the voucher, so a stale feature list cannot
        // outlive its voucher.
        database.delete("tb_voucher", null, null);
        database.delete("tb_voucher_detail", null, null);
        database.close();
    }

    public void clearVoucherPrice() {
        database = this.getReadableDatabase();
        database.delete("tb_voucher_harga", null, null);
        database.close();
    }

    public void clearEndpointUrl() {
        database = this.getReadableDatabase();
        database.delete("tb_endpoint_url", null, null);
        database.close();
    }

    public void clearFirstAds() {
        database = this.getReadableDatabase();
        database.delete("tb_first_ads", null, null);
        database.close();
    }

    public void clearSign() {
        database = this.getReadableDatabase();
        database.delete("tb_sign", null, null);
        database.close();
    }

    public void clearAdsContain() {
        database = this.getReadableDatabase();
        database.delete("tb_ads_contain", null, null);
        database.close();
    }

    public void clearAbout() {
        database = this.getReadableDatabase();
        database.delete("tb_about", null, null);
        database.close();
    }

    public void clearServer() {
        database = this.getReadableDatabase();
        database.delete("tb_server", null, null);
        database.close();
    }

    public void clearAdsStatus() {
        database = this.getReadableDatabase();
        database.delete("tb_ads_status", null, null);
        database.close();
    }

    public void saveVoucher(String voucher, String status, String limit_, String life) {
        // Clearing also empties tb_voucher_detail, so saveVoucherDetail must be called after
        // saveVoucher, or the details are lost.
        clearVoucher();

        database = this.getReadableDatabase();
        String sql = "insert into tb_voucher values( ?,?,?,?)";
        database.execSQL(sql, bindArgs(voucher, status, limit_, life));
    }

    public void saveServer(String chose, String review, String voucher) {
        // Clear-then-insert keeps exactly one server row for getServer to read.
        clearServer();

        database = this.getReadableDatabase();
        String sql = "insert into tb_server values( ?, ?, ?)";
        database.execSQL(sql, bindArgs(chose, review, voucher));
    }

    public void saveAdsStatus(String status) {
        // Same single-row rule as saveServer; getAdsStatus reads column 0.
        clearAdsStatus();

        database = this.getReadableDatabase();
        String sql = "insert into tb_ads_status values( ?)";
        database.execSQL(sql, bindArgs(status));
    }

    /**
     * Appends; several rows per voucher give several labels in showVoucherDetail, and
     * hasVoucherDetail looks them up by jenis.
     */
    public void saveVoucherDetail(String voucher, String jenis) {
        database = this.getReadableDatabase();
        String sql = "insert into tb_voucher_detail values( ?,?)";
        database.execSQL(sql, bindArgs(voucher, jenis));
    }

    /**
     * Appends without replacing; getVoucherPrice has no ORDER BY, so after duplicate jenis rows
     * the one returned is left to SQLite unless clearVoucherPrice runs first.
     */
    public void saveVoucherPrice(String jenis, String harga) {
        database = this.getReadableDatabase();
        String sql = "insert into tb_voucher_harga values( ?,?)";
        database.execSQL(sql, bindArgs(jenis, harga));
    }

    public void saveFirstAds(String search, String save, String direction, String login, String history, String choice, String banner, String reward, String open, String nativeAds,
                             String search_status, String save_status, String direction_status, String login_status, String history_status, String choice_status, String banner_status, String reward_status, String open_status, String nativeAds_status) {
        // Keeps a single row of twenty values, given here in the same order as the table's
        // columns.
        clearFirstAds();

        database = this.getReadableDatabase();
        String sql = "insert into tb_first_ads values( ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?)";
        database.execSQL(sql, bindArgs(search, save, direction, login, history, choice, banner, reward, open, nativeAds,
                search_status, save_status, direction_status, login_status, history_status, choice_status, banner_status, reward_status, open_status, nativeAds_status));
    }

    public void saveSign(String sha1, String sha256, String versionCode,
                         String versionName, String packageName) {
        // Clear-then-insert, so getSign always sees only the latest values.
        clearSign();

        database = this.getReadableDatabase();
        String sql = "insert into tb_sign values( ?,?,?,?,?)";
        database.execSQL(sql, bindArgs(sha1, sha256, versionCode, versionName, packageName));
    }

    public void saveAdsContain(String jenis, String source, String ads, String unit, String loc) {
        // Appends; getAdsContain returns the first row matching both source and loc.
        database = this.getReadableDatabase();
        String sql = "insert into tb_ads_contain values( ?,?,?,?,?)";
        database.execSQL(sql, bindArgs(jenis, source, ads, unit, loc));
    }

    public void saveAbout(String about) {
        // Clear-then-insert keeps one about text.
        clearAbout();

        database = this.getReadableDatabase();
        String sql = "insert into tb_about values( ?)";
        database.execSQL(sql, bindArgs(about));
    }

    public void deleteKtp(String nik) {
        database = this.getReadableDatabase();
        // Removes every row with this nik, including duplicates made by repeated saveKtp calls.
        database.delete("tb_ktp", "nik=?", bindArgs(nik));
        database.close();
    }

    public void saveKtp(String nik, String nama, String jk, String tgl, String prov, String kab, String kec, String kel, String pos, String pilihan, String umur, String generasi, String zodiak) {
        // Thirteen positional values in column order; an existing nik is not replaced, so the same
        // nik can appear in several rows.
        database = this.getReadableDatabase();
        String sql = "insert into tb_ktp " +
                "values( ?,?,?,?,?,?,?,?,?,?,?,?,?)";
        database.execSQL(sql, bindArgs(nik, nama, jk, tgl, prov, kab, kec, kel, pos, pilihan, umur, generasi, zodiak));
    }

    public HashMap getFcmToken() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_fcm WHERE status_token='FCM'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Column 1 is the token because column 0 is the generated id.
            map.put("token", cursor.getString(1));
        } else {
            // The key is present even with no row, so callers must test the value for null rather
            // than the key.
            map.put("token", null);
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getEndpoint() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query2 = "SELECT  * FROM  tb_endpoint WHERE id='1'";
        Cursor cursor2 = database.rawQuery(query2, null);
        cursor2.moveToFirst();

        if (cursor2.getCount() > 0) {
            // Stored under the key "link", not "endpoint", and passed through CipherUtil.decrypt;
            // the other three columns are returned as stored.
            map.put("link", CipherUtil.decrypt(cursor2.getString(1)));
            map.put("url", cursor2.getString(2));
            map.put("splash", cursor2.getString(3));
            map.put("uri_sec", cursor2.getString(4));
        } else {
            map.put("link", null);
            map.put("url", null);
            map.put("splash", null);
            map.put("uri_sec", null);
        }
        cursor2.close();
        database.close();

        return map;
    }

    public HashMap getApi(String url_loc) {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query2 = "SELECT  * FROM  tb_endpoint_url WHERE url_loc = ?";
        // Unlike bindArgs, the argument is passed as given; with no match the map stays empty,
        // with no null entries.
        Cursor cursor2 = database.rawQuery(query2, new String[]{url_loc});
        cursor2.moveToFirst();
        if (cursor2.getCount() > 0) {
            map.put("loc", cursor2.getString(0));
            map.put("url", cursor2.getString(1));
        }
        cursor2.close();
        database.close();
        return map;
    }

    public HashMap getAdsStatus() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query2 = "SELECT  * FROM  tb_ads_status ";
        Cursor cursor2 = database.rawQuery(query2, null);
        cursor2.moveToFirst();
        if (cursor2.getCount() > 0) {
            // Only column 0 of the first row; an empty map means no status was saved.
            map.put("status", cursor2.getString(0));
        }
        cursor2.close();
        database.close();
        return map;
    }

    public Boolean isSearchLimitReached(String tgl, String status) {
        database = this.getReadableDatabase();

        String query = "SELECT  * FROM  tb_limit_cari WHERE tanggal=? AND status=?";
        Cursor cursor = database.rawQuery(query, bindArgs(tgl, status));
        cursor.moveToFirst();
        // More than four rows means five or more: four saves for the same date and status still
        // return false, the fifth makes this true.
        if (cursor.getCount() > 4) {
            cursor.close();
            database.close();
            return true;
        }
        cursor.close();
        database.close();
        return false;
    }

    public Boolean hasSearchLimit(String tgl, String id) {
        database = this.getReadableDatabase();

        String query = "SELECT  * FROM  tb_limit_cari WHERE id=? AND tanggal=?";
        Cursor cursor = database.rawQuery(query, bindArgs(id, tgl));
        cursor.moveToFirst();
        // True as soon as at least one row has this id on this date.
        if (cursor.getCount() > 0) {
            cursor.close();
            database.close();
            return true;
        }
        cursor.close();
        database.close();
        return false;
    }

    /**
     * True when any voucher row exists; saveVoucher keeps at most one.
     */
    public boolean hasVoucher() {
        database = this.getReadableDatabase();
        String query = "SELECT  * FROM  tb_voucher";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            cursor.close();
            database.close();
            return true;
        }

        cursor.close();
        database.close();
        return false;
    }

    public boolean hasVoucherDetail(String jenis) {
        database = this.getReadableDatabase();
        String query = "SELECT  * FROM  tb_voucher_detail WHERE jenis=?";
        Cursor cursor = database.rawQuery(query, bindArgs(jenis));
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            cursor.close();
            database.close();
            return true;
        }

        cursor.close();
        database.close();
        return false;
    }

    /**
     * Column 0, id, is not copied; values come from the first row in table order.
     */
    public HashMap getAkun() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_akun";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            map.put("username", cursor.getString(1));
            map.put("email", cursor.getString(2));
            map.put("nama_lengkap", cursor.getString(3));
            map.put("tlp", cursor.getString(4));
            map.put("status_akun", cursor.getString(5));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getVoucher() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_voucher";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            map.put("voucher", cursor.getString(0));
            map.put("status", cursor.getString(1));
            // The key is "limit" although the column is limit_.
            map.put("limit", cursor.getString(2));
            map.put("life", cursor.getString(3));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getVoucherPrice(String jenis) {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_voucher_harga WHERE jenis=?";
        Cursor cursor = database.rawQuery(query, bindArgs(jenis));
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            map.put("jenis", cursor.getString(0));
            // Only the first row with this jenis is read.
            map.put("harga", cursor.getString(1));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getSign() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_sign ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Keys use the column names; the map is empty until saveSign has run.
            map.put("sha1", cursor.getString(0));
            map.put("sha256", cursor.getString(1));
            map.put("versionCode", cursor.getString(2));
            map.put("versionName", cursor.getString(3));
            map.put("packageName", cursor.getString(4));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getFirstAds() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_first_ads ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Indexes follow the create order of tb_first_ads; the keys use "native", not the
            // parameter name nativeAds.
            map.put("search", cursor.getString(0));
            map.put("save", cursor.getString(1));
            map.put("direction", cursor.getString(2));
            map.put("login", cursor.getString(3));
            map.put("history", cursor.getString(4));
            map.put("choice", cursor.getString(5));
            map.put("banner", cursor.getString(6));
            map.put("reward", cursor.getString(7));
            map.put("open", cursor.getString(8));
            map.put("native", cursor.getString(9));
            map.put("search_status", cursor.getString(10));
            map.put("save_status", cursor.getString(11));
            map.put("direction_status", cursor.getString(12));
            map.put("login_status", cursor.getString(13));
            map.put("history_status", cursor.getString(14));
            map.put("choice_status", cursor.getString(15));
            map.put("banner_status", cursor.getString(16));
            map.put("reward_status", cursor.getString(17));
            map.put("open_status", cursor.getString(18));
            map.put("native_status", cursor.getString(19));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getServer() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_server ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Keys are shortened from the column names (chose_status becomes "chose").
            map.put("chose", cursor.getString(0));
            map.put("review", cursor.getString(1));
            map.put("voucher", cursor.getString(2));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getAdsContain(String source, String loc) {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_ads_contain WHERE source = ? and loc = ?";
        Cursor cursor = database.rawQuery(query, new String[]{source, loc});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // All five columns of the first row matching both source and loc.
            map.put("jenis", cursor.getString(0));
            map.put("source", cursor.getString(1));
            map.put("ads", cursor.getString(2));
            map.put("unit", cursor.getString(3));
            map.put("loc", cursor.getString(4));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getAbout() {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_about ";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // One text value; empty map when nothing is saved.
            map.put("about", cursor.getString(0));
        }

        cursor.close();
        database.close();
        return map;
    }

    public HashMap getKtp(String nik) {
        database = this.getReadableDatabase();
        HashMap<String, String> map = new HashMap<String, String>();
        String query = "SELECT  * FROM  tb_ktp WHERE nik=?";
        Cursor cursor = database.rawQuery(query, bindArgs(nik));
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // First row with this nik; with duplicate rows the others are not visible through this
            // method.
            map.put("nik", cursor.getString(0));
            map.put("nama", cursor.getString(1));
            map.put("jk", cursor.getString(2));
            map.put("tgl", cursor.getString(3));
            map.put("prov", cursor.getString(4));
            map.put("kab", cursor.getString(5));
            map.put("kec", cursor.getString(6));
            map.put("kel", cursor.getString(7));
            map.put("pos", cursor.getString(8));
            map.put("pilihan", cursor.getString(9));
            map.put("umur", cursor.getString(10));
            map.put("generasi", cursor.getString(11));
            map.put("zodiak", cursor.getString(12));
        }
        cursor.close();
        database.close();
        return map;
    }

    /**
     * Fills the RecyclerView with every stored row, sorted by nik text in descending order, and
     * returns a map holding only the nik of the last row read, or an empty map when the table is
     * empty.
     */
    public HashMap loadKtpList(Context context, RecyclerView recyclerView) {
        database = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> listMap = new ArrayList<>();
        listMap.clear();
        // An adapter over an empty list is set first, so the view is cleared even when the query
        // returns nothing.
        recyclerView.setAdapter(new KtpListAdapter(context, listMap));

        HashMap<String, String> ktpMap = new HashMap<String, String>();
        ArrayList<HashMap<String, String>> ktps = new ArrayList<>();
        //menampilkan riwayat e-ktp
        String query_ktp = "SELECT  * FROM  tb_ktp ORDER BY nik DESC";
        Cursor cursor_ktp = database.rawQuery(query_ktp, null);
        cursor_ktp.moveToFirst();
        if (cursor_ktp.getCount() > 0) {
            //cari ktp
            do {
                // Overwritten on every row, so after the loop it holds the nik of the last row in
                // descending order.
                ktpMap.put("nik", cursor_ktp.getString(0));

                //menampilkan riwayat ktp ke RecyclerView
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("nik", cursor_ktp.getString(0));
                map.put("nama", cursor_ktp.getString(1));
                // Column 9 is pilihan; only nik, nama and pilihan reach the list rows.
                map.put("pilihan", cursor_ktp.getString(9));

                ktps.add(map);
                // A new adapter over the growing list is set for each row; after the loop it shows
                // all rows.
                recyclerView.setAdapter(new KtpListAdapter(context, ktps));
            } while (cursor_ktp.moveToNext());
        }

        cursor_ktp.close();
        database.close();
        return ktpMap;
    }

    public int countRewards() {
        database = this.getReadableDatabase();

        String query = "SELECT  * FROM  tb_reward WHERE status='OK'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // The count of every 'OK' reward row; the branch returns 0 for an empty result as
            // well.
            int count = cursor.getCount();
            cursor.close();
            database.close();
            return count;
        }
        cursor.close();
        database.close();
        return 0;
    }

    /**
     * Counts today's tb_reward_cek rows but reports the count only when there are more than three;
     * zero to three rows all return 0, four rows return 4.
     */
    public int countRewardChecks() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();

        database = this.getReadableDatabase();
        // The date comes from the same day-only format cleanOldRewards writes, so only checks made
        // on the current day are counted.
        String query = "SELECT  * FROM  tb_reward_cek WHERE tanggal='" + dateFormat.format(date) + "'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 3) {
            int count = cursor.getCount();
            cursor.close();
            database.close();
            return count;
        }
        cursor.close();
        database.close();
        return 0;
    }
}
