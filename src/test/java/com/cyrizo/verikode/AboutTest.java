/*
 * Drives the about tab of the running app against a local AppServer booted by AppHost, with two
 * vouchers added, and checks both screen text and the app database. One test covers the about text
 * and version, the reward counter, the purchase dialog and the order it sends, and the voucher
 * lookup results. The other checks which ad containers each voucher holds back on the home,
 * history and about tabs and on a record screen. The voucher helper types a code, taps check and
 * settles before anything is asserted.
 */
package com.cyrizo.verikode;

import static com.cyrizo.verikode.HistoryTest.check;
import static com.cyrizo.verikode.HistoryTest.tab;
import static com.cyrizo.verikode.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.AppDatabaseHelper;
import app.personal.DateUtils;


import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    AppServer server;
    Activity main;
    AppDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
        // The later asserts read the second argument as the access count, the third as the expiry
        // and the rest as the features.
        server.addVoucher("VKPREMIUM2099", "500", "2099-12-31", "NIK", "NPWP", "ADS");
        server.addVoucher("LIMIT2099", "3", "2099-12-31", "ADS");
        main = AppHost.startMain();
        db = new AppDatabaseHelper(main);
    }

    private void voucher(String code) {
        ((EditText) main.findViewById(R.id.inputVoucher)).setText(code);
        main.findViewById(R.id.vyrButton).performClick();
        AppHost.settle();
    }

    private static String shown(Activity activity, int id) {
        // Reduces visibility to + for VISIBLE and - otherwise, so several views compare as one
        // string.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
    }

    @Test
    public void aboutShowsTextVersionRewardBillAndVouchers() {
        tab(main, R.id.nav_about);
        assertEquals("VeriKode memeriksa NIK dan NPWP, menyimpan riwayat pemeriksaan dan mencari kode pos.\nData wilayah dari server aplikasi.",
                text(main, R.id.txtTentang));
        assertEquals("v1.0", text(main, R.id.txtVersion));

        assertEquals("0\nToken", text(main, R.id.txtToken));
        main.findViewById(R.id.rwdButton).performClick();
        AppHost.settle();
        assertEquals("1\nToken", text(main, R.id.txtToken));
        assertEquals(1, db.countRewards());

        assertEquals(View.VISIBLE, main.findViewById(R.id.rwButton).getVisibility());
        main.findViewById(R.id.rwButton).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        // Ticks check1 and check3, sets quantity 2 and spinner position 2. The order then carries
        // OK for NIK and ads, - for NPWP, bln_data 3, qty_data 2 and total 90000.
        buy.findViewById(R.id.check1).performClick();
        buy.findViewById(R.id.check3).performClick();
        ((EditText) buy.findViewById(R.id.unitNumber)).setText("2");
        ((Spinner) buy.findViewById(R.id.spinner)).setSelection(2);
        AppHost.settle();
        assertEquals("Rp90000,-", ((TextView) buy.findViewById(R.id.txtTotal)).getText().toString());
        ((EditText) buy.findViewById(R.id.nama)).setText("budi@example.com");
        buy.findViewById(R.id.saveVoucher).performClick();
        AppHost.settle();
        Map<String, String> order = server.orders().get(0);
        assertEquals("OK|-|OK|3|2|budi@example.com|90000", String.join("|", order.get("nik_status_data"), order.get("npwp_status_data"),
                order.get("ads_status_data"), order.get("bln_data"), order.get("qty_data"), order.get("email_data"), order.get("total")));
        // A placed order closes the dialog and toasts the bill text naming the server's invoice.
        assertFalse(buy.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tagihan INV-0001"));
        // a new dialog with nothing ticked bills nothing of the earlier choice; its field asks for the e-mail
        main.findViewById(R.id.rwButton).performClick();
        buy = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.email_hint), ((EditText) buy.findViewById(R.id.nama)).getHint().toString());
        ((EditText) buy.findViewById(R.id.unitNumber)).setText("1");
        ((EditText) buy.findViewById(R.id.nama)).setText("dodi@example.com");
        buy.findViewById(R.id.saveVoucher).performClick();
        AppHost.settle();
        // With nothing ticked no total is found, and the server still holds only the first order.
        assertEquals(main.getString(R.string.total_price_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.orders().size());

        voucher("VKPREMIUM2099");
        assertEquals("Voucher aktif|Akses: 500|Berlaku sampai: " + DateUtils.getDayName("2099-12-31") + "\nFitur :\nBebas Iklan, Cek NIK dan Cek NPWP",
                String.join("|", text(main, R.id.txtVoucher), text(main, R.id.txtLimit), text(main, R.id.txtLife)));
        // A found active voucher is stored with status A, and an unknown code leaves none stored.
        // An inactive one is stored with status E and hides the limit and life rows, and a blank
        // code stores nothing.
        assertEquals("A", db.getVoucher().get("status"));
        voucher("NOSUCHCODE");
        assertEquals("Voucher tidak ditemukan", text(main, R.id.txtVoucher));
        assertFalse(db.hasVoucher());
        voucher("VKNIK2020");
        assertEquals("Voucher tidak aktif--", text(main, R.id.txtVoucher) + shown(main, R.id.txtLimit) + shown(main, R.id.txtLife));
        assertEquals("E", db.getVoucher().get("status"));
        voucher("  ");
        assertFalse(db.hasVoucher());
    }

    /** The AppLovin banner of each screen (home, history, about, record) and the record's native ad, "+" shown. */
    private String ads(Intent record) {
        StringBuilder s = new StringBuilder();
        // Pairs each tab with its screen's AppLovin banner container. The main looper is idled six
        // seconds per tab before visibility is read.
        int[][] screens = {{R.id.nav_home, R.id.applovin_container}, {R.id.nav_riwayat, R.id.maxAdViewLayout}, {R.id.nav_about, R.id.adContainerApplovin}};
        for (int[] screen : screens) {
            tab(main, screen[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            s.append(shown(main, screen[1]));
        }
        // The record screen is launched anew on each call, so it reflects the voucher state of
        // that moment.
        Activity detail = AppHost.launch(record);
        AppHost.settle();
        for (int id : new int[] {R.id.ads_applovin_banner_frame, R.id.fl_adplaceholder}) {
            s.append(shown(detail, id));
        }
        return s.toString();
    }

    @Test
    public void activeAdsVoucherHoldsBackTheScreensAds() {
        Intent record = check(main, HistoryTest.SARI, "Sari");
        // banners through AppLovin, whose container shows only when a banner loads
        db.saveFirstAds("admob", "admob", "admob", "admob", "admob", "admob", "applovin", "admob", "admob", "admob",
                "true", "true", "true", "true", "true", "true", "true", "true", "true", "true");
        // Banners go through AppLovin with every status true, so without a voucher all five places
        // show.
        assertEquals("+++++", ads(record));
        voucher("VKPREMIUM2099");
        // The premium voucher lists ADS among its features and hides all five.
        assertEquals("-----", ads(record));
        // the rewarded ad the voucher holds back on AdMob comes through AppLovin
        main.findViewById(R.id.rwdButton).performClick();
        AppHost.settle();
        assertEquals("1\nToken", text(main, R.id.txtToken));
        voucher("LIMIT2099");
        // With LIMIT2099 only the history tab's banner is hidden, and the other four show.
        assertEquals("+-+++", ads(record));
        voucher("VKNIK2020");
        // An inactive voucher holds no ad back.
        assertEquals("+++++", ads(record));
    }
}
