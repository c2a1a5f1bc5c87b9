/*
 * Exercises the history tab and the detail screen against the local server, after a fresh boot and
 * a signed-in main screen. check fills the home form and returns the intent it started, which
 * later steps either launch or inspect. tab switches the bottom navigation and settles. The first
 * test builds a history from two checks and deletes rows by long press. The second opens a
 * record's detail, the postal-code dialog, the maps link, an NPWP record, and the review layout
 * that follows a saved server setting.
 */
package com.cyrizo.verikode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.AppDatabaseHelper;

import com.cyrizo.verikode.activity.fragments.riwayat.RiwayatDetail;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Two sixteen-digit NIK numbers that the server accepts.
     */
    static final String SARI = "3171015708900001", BUDI = "3273011205850002";
    AppServer server;
    Activity main;

    /**
     * Each test starts from a new boot and a main screen reached through the splash.
     */
    @Before
    public void setUp() {
        server = AppHost.boot();
        main = AppHost.startMain();
    }


    /** Checks a number from the home screen; returns the intent the check starts. */
    static Intent check(Activity main, String number, String name) {
        ((EditText) main.findViewById(R.id.firstField)).setText(number);
        ((EditText) main.findViewById(R.id.secondField)).setText(name);
        main.findViewById(R.id.nikSubmit).performClick();
        AppHost.settle();
        // Returns null when the check started nothing, which is how a caller sees a rejection.
        return shadowOf(main).getNextStartedActivity();
    }

    static void tab(Activity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        AppHost.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsOpensAndDeletesRecords() {
        tab(main, R.id.nav_riwayat);
        TextView empty = main.findViewById(R.id.tvRiwayatKosong);
        assertEquals(View.VISIBLE, empty.getVisibility());

        tab(main, R.id.nav_home);
        check(main, SARI, "Sari");
        check(main, BUDI, "Budi");
        tab(main, R.id.nav_riwayat);
        empty = main.findViewById(R.id.tvRiwayatKosong);
        RecyclerView list = main.findViewById(R.id.rvRiwayat);
        // Once records exist, the empty-state text is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        // Newest first: the second number checked is the first row, showing its number, its name
        // and the type NIK.
        assertEquals(BUDI + "|Budi|NIK", rowText(first, R.id.item_ktp_nik) + "|" + rowText(first, R.id.item_ktp_nama) + "|" + rowText(first, R.id.item_ktp_pilihan));

        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RiwayatDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(BUDI, open.getStringExtra("id"));
        // Opening from history tags the intent with history, whereas a fresh check tags it with a
        // dash.
        assertEquals("history", open.getStringExtra("show_ads"));

        // A long press deletes at once, with no confirmation, from both the database and the list.
        first.performLongClick();
        AppHost.settle();
        assertTrue(new AppDatabaseHelper(main).getKtp(BUDI).isEmpty());
        assertEquals(1, list.getChildCount());
        assertEquals(SARI, rowText(list.getChildAt(0), R.id.item_ktp_nik));
        list.getChildAt(0).performLongClick();
        AppHost.settle();
        assertEquals(0, list.getChildCount());
        // The empty TextView found earlier becomes visible again once the list is empty.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void detailShowsComputedValuesPostalCodesMapsNpwpAndReview() {
        Intent nik = check(main, SARI, "Sari");
        assertEquals("-", nik.getStringExtra("show_ads"));
        Activity detail = AppHost.launch(nik);
        AppHost.settle();
        // The age is computed at run time with Period, so the expected text stays correct on any
        // day.
        Period age = Period.between(LocalDate.of(1990, 8, 17), LocalDate.now());
        // Gender, province, weekday, zodiac, generation, validation and numerology all follow from
        // the number; the numerology line is read from resources, so it tracks the app's text.
        assertEquals(SARI + "|PEREMPUAN|DKI JAKARTA|Jumat, 17 Agustus 1990|" + age.getYears() + " Tahun " + age.getMonths() + " Bulan " + age.getDays() + " Hari|"
                        + "Leo (23 Juli - 22 Agustus)|Milenial (1981-1994)|AB (+)|" + detail.getString(R.string.numerology_7),
                String.join("|", text(detail, R.id.nik_text), text(detail, R.id.gender_text), text(detail, R.id.province_text),
                        text(detail, R.id.day_text), text(detail, R.id.age_text), text(detail, R.id.sign_text),
                        text(detail, R.id.generation_text), text(detail, R.id.validation_text), text(detail, R.id.market_text)));
        assertEquals(View.GONE, detail.findViewById(R.id.pos_code_text).getVisibility());

        detail.findViewById(R.id.detail_button).performClick();
        AppHost.settle();
        // The postal lookup sends the first six digits of the number: 3171015708900001 gives
        // 317101.
        assertEquals("317101", server.lastRequest("cekpos").get("pos_data"));
        Dialog codes = ShadowDialog.getLatestDialog();
        assertTrue(codes.isShowing());
        RecyclerView rows = codes.findViewById(R.id.dialog_list);
        // The dialog lists six postal rows; only the first is read.
        assertEquals(6, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        // readable rows: the list takes more than half the screen's width, not the close image's
        assertTrue(rows.getWidth() * 2 > detail.getResources().getDisplayMetrics().widthPixels);
        assertEquals("JAGAKARSA|12620|JAGAKARSA|KOTA ADM. JAKARTA SELATAN|DKI JAKARTA", String.join("|", rowText(row, R.id.item_detail_kel),
                rowText(row, R.id.item_detail_pos), rowText(row, R.id.item_detail_kec), rowText(row, R.id.item_detail_kot), rowText(row, R.id.item_detail_prov)));
        codes.findViewById(R.id.dialog_img).performClick();
        // Tapping the close image dismisses the dialog immediately, with no settle needed.
        assertTrue(!codes.isShowing());

        detail.findViewById(R.id.back).performClick();
        AppHost.settle();
        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The maps are opened with a view intent whose query is a dash followed by the city name.
        assertEquals("http://maps.google.co.in/maps?q=-, KOTA ADM. JAKARTA SELATAN", maps.getDataString());

        // Switches the home form to NPWP before checking a fifteen-digit NPWP.
        main.findViewById(R.id.typeNpwp).performClick();
        Activity npwp = AppHost.launch(check(main, "086731245017000", "Siti"));
        AppHost.settle();
        // The NPWP record is shown in the same text views as a NIK record, so each view here holds
        // an NPWP field.
        assertEquals("NPWP|086731245017000|SITI RAHMAWATI|JAKARTA, 17-08-1990|NON PKP|ORANG PRIBADI|-|47111|SRENGSENG SAWAH",
                String.join("|", text(npwp, R.id.label_nik_front), text(npwp, R.id.nik_text), text(npwp, R.id.gender_text),
                        text(npwp, R.id.day_text), text(npwp, R.id.age_text), text(npwp, R.id.sign_text),
                        text(npwp, R.id.generation_text), text(npwp, R.id.pos_code_text), text(npwp, R.id.area_text)));
        assertEquals(View.GONE, npwp.findViewById(R.id.detail_option_one).getVisibility());

        // After a server setting of three ones is saved, the same NIK intent opens a layout where
        // each value carries a code from the number: 31, 71 and 01 are its first three digit
        // pairs.
        new AppDatabaseHelper(main).saveServer("1", "1", "1");
        Activity review = AppHost.launch(nik);
        AppHost.settle();
        assertEquals("31 - DKI JAKARTA|71 - KOTA ADM. JAKARTA SELATAN|01 - JAGAKARSA|1708 - Leo (23 Juli - 22 Agustus)|90 - Milenial (1981-1994)",
                String.join("|", text(review, R.id.province_text), text(review, R.id.city_text), text(review, R.id.district_text),
                        text(review, R.id.sign_text), text(review, R.id.generation_text)));
    }
}
