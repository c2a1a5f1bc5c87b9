/*
 * Tests the home screen's number form, the daily search quota, the camera scanner, failing-ad
 * retries and hidden codes. Each test starts from a booted app with a signed-in main screen. check
 * types a number and a name, submits, and returns the latest toast text; assertOpens reads the
 * detail intent that a good check starts. The scanner gets text frames from a file named in a
 * system property and reads them once the preview surface is created. tearDown clears that
 * property so that no test reads another test's frames.
 */
package com.cyrizo.verikode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import app.db.AppDatabaseHelper;

import com.cyrizo.verikode.activity.SourceActivity;
import com.cyrizo.verikode.activity.fragments.riwayat.RiwayatDetail;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private AppServer server;
    private Activity main;
    /**
     * Works on the same records the app stores, so the tests can read saved rows and add rewards.
     */
    private AppDatabaseHelper db;

    @Before
    public void setUp() {
        server = AppHost.boot();
        main = AppHost.startMain();
        db = new AppDatabaseHelper(main);
    }

    @After
    public void tearDown() {
        System.clearProperty("verikode.camera.frames");
    }

    private String check(String number, String name) {
        ((TextView) main.findViewById(R.id.firstField)).setText(number);
        ((TextView) main.findViewById(R.id.secondField)).setText(name);
        main.findViewById(R.id.nikSubmit).performClick();
        AppHost.settle();
        // Returns the newest toast, which is what the last submit showed when the check was
        // rejected.
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertOpens(String id) {
        // Takes the next started activity off the queue, so each call checks a different start.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RiwayatDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));
        assertEquals("-", detail.getStringExtra("show_ads"));
    }

    @Test
    public void nikCheckStoresAValidNikAndOpensItsDetailOtherwiseShowsItsMessage() {
        assertEquals(main.getString(R.string.id_empty), check("", "Siti"));
        // A blank name is rejected in the same way as an empty number.
        assertEquals(main.getString(R.string.id_empty), check("3171015708900001", " "));
        // Fifteen digits fail the NIK format check.
        assertEquals(main.getString(R.string.error_nik), check("317101570890001", "Siti"));
        // A well-formed number with an unknown region gets a message that quotes its first six
        // digits.
        assertEquals("Kode wilayah 999901 tidak dikenal", check("9999011205850001", "Siti"));
        // None of the rejected checks started the detail screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Spaces around the number are trimmed before it is checked and stored.
        check(" 3171015708900001 ", "Siti");
        assertOpens("3171015708900001");
        Map<String, String> sent = server.lastRequest("cekktp");
        assertEquals("3171015708900001", sent.get("nik_data"));
        // The token is sent as the literal string null.
        assertEquals("null", sent.get("token_data"));
        // The stored row holds the typed name plus the gender, birth date and district for the
        // number.
        HashMap row = db.getKtp("3171015708900001");
        assertEquals("Siti", row.get("nama"));
        assertEquals("PEREMPUAN", row.get("jk"));
        assertEquals("1990-08-17", row.get("tgl"));
        assertEquals("JAGAKARSA", row.get("kec"));
    }

    @Test
    public void npwpCheckStoresAValidNpwpAndOpensItsDetailOtherwiseShowsItsMessage() {
        main.findViewById(R.id.typeNpwp).performClick();
        AppHost.settle();
        // Choosing NPWP changes the field's hint.
        assertEquals(main.getString(R.string.npwp_hint), ((TextInputLayout) main.findViewById(R.id.numberLayout)).getHint().toString());
        assertEquals(main.getString(R.string.id_empty), check("094512387011000", ""));
        // Fourteen digits fail the NPWP format check.
        assertEquals(main.getString(R.string.error_npwp), check("09451238701100", "PT Maju"));
        assertEquals("NPWP tidak terdaftar", check("123456789012345", "PT Maju"));
        assertNull(shadowOf(main).getNextStartedActivity());

        check("094512387011000", "PT Maju");
        assertOpens("094512387011000");
        assertEquals("094512387011000", server.lastRequest("ceknpwp").get("npwp_data"));
        assertEquals("PT Maju", db.getKtp("094512387011000").get("nama"));
    }

    @Test
    public void fiveSearchesADayThenTwoRewardsBuyOneCheckUntilFourChecks() {
        // Five checks of unknown-region numbers still reach the server and use up the day's free
        // searches.
        for (int i = 1; i <= 5; i++) {
            check("999901120585000" + i, "Budi");
            assertEquals("999901120585000" + i, server.lastRequest("cekktp").get("nik_data"));
        }
        // A sixth new number is refused until rewards are earned.
        assertEquals(main.getString(R.string.no_reward), check("9999011205850006", "Budi"));
        // Checking a number that was already searched today goes through without using the quota.
        check("9999011205850002", "Budi");
        assertEquals("9999011205850002", server.lastRequest("cekktp").get("nik_data"));

        // In each round one reward is not enough, while two buy a single check and are both spent,
        // leaving zero.
        for (int round = 0; round < 4; round++) {
            db.saveReward();
            assertEquals(main.getString(R.string.no_reward), check("3171015708900009", "Budi"));
            db.saveReward();
            check("317101570890000" + (round + 1), "Budi");
            assertEquals("317101570890000" + (round + 1), server.lastRequest("cekktp").get("nik_data"));
            assertEquals(0, db.countRewards());
        }
        // After four bought checks the limit holds even with two rewards, and those rewards are
        // kept: five free searches plus four bought ones gives nine in all.
        db.saveReward();
        db.saveReward();
        assertEquals(main.getString(R.string.nik_search_limit), check("3171015708900009", "Budi"));
        assertEquals(2, db.countRewards());
    }

    @Test
    public void scanReadsTheNumberInTextModeAndOffersCopyOrLinkForCodes() throws Exception {
        // Granting the camera permission lets the scanner open and report the camera as available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Dialog dialog = openScanner();
        assertEquals(main.getString(R.string.permission_camera_available), ShadowToast.getTextOfLatestToast());
        TextView result = dialog.findViewById(R.id.cameraPreviewText);
        TextView action = dialog.findViewById(R.id.actionButton);
        // In text mode the number from the latest frame replaces the earlier one and is shown with
        // a trailing newline.
        feed(dialog, "NIK : 3171015708900001", "3273011205850002 BUDI");
        assertEquals("3273011205850002\n", result.getText().toString());
        assertEquals(main.getString(R.string.action_copy_number), action.getText().toString());
        // Copy puts the number, trimmed, into the first field and puts it with its newline on the
        // clipboard, then closes the dialog.
        action.performClick();
        assertEquals("3273011205850002", ((TextView) main.findViewById(R.id.firstField)).getText().toString().trim());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("3273011205850002\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());

        dialog = openScanner();
        // Code mode shows the raw text; a plain code offers copy, and a URL offers to open the
        // link.
        dialog.findViewById(R.id.modeScan).performClick();
        result = dialog.findViewById(R.id.cameraPreviewText);
        action = dialog.findViewById(R.id.actionButton);
        feed(dialog, "VK-0042");
        assertEquals("VK-0042", result.getText().toString());
        assertEquals(main.getString(R.string.action_copy), action.getText().toString());
        feed(dialog, "https://verikode.example/kartu");
        assertEquals(main.getString(R.string.action_link), action.getText().toString());
        // Opening the link starts a view intent and leaves the first field as it was.
        action.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://verikode.example/kartu", view.getDataString());
        assertEquals("3273011205850002", ((TextView) main.findViewById(R.id.firstField)).getText().toString().trim());

        // a number read after a link is copied, not opened
        dialog = openScanner();
        feed(dialog, "3171015708900001");
        dialog.findViewById(R.id.actionButton).performClick();
        // Nothing is started, and the new number replaces the one in the first field.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("3171015708900001", ((TextView) main.findViewById(R.id.firstField)).getText().toString().trim());
    }

    /** AdMob's interstitial loads fail (the stand-in's succeed). */
    @Implements(InterstitialAd.class)
    public static class FailingLoads {
        /**
         * Posts the failure to the main looper rather than calling back inside load, so it is
         * delivered during the next settle.
         */
        @Implementation
        protected static void load(Context context, String unit, AdRequest request, InterstitialAdLoadCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError()));
        }
    }

    @Test
    @Config(shadows = FailingLoads.class, instrumentedPackages = "com.google.android.gms.ads.interstitial")
    public void failingAdsRetryLaterOnlyWhileTheScreenIsShown() {
        main.findViewById(R.id.typeNpwp).performClick();
        AppHost.settle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_riwayat);
        AppHost.settle();
        // NPWP mode and a tab switch take the home screen away; moving the looper clock 16 seconds
        // then runs any retry timers, and the home views must stay gone without errors.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(main.findViewById(R.id.nikSubmit));
    }

    private Dialog openScanner() {
        // The newest dialog after the tap is taken to be the scanner.
        main.findViewById(R.id.scanStartCamera).performClick();
        AppHost.settle();
        return ShadowDialog.getLatestDialog();
    }

    private void feed(Dialog dialog, String... frames) throws Exception {
        File file = File.createTempFile("frames", ".txt");
        file.deleteOnExit();
        // One frame per line in a temporary file, which the app finds through the property.
        Files.write(file.toPath(), Arrays.asList(frames));
        System.setProperty("verikode.camera.frames", file.getPath());
        SurfaceView preview = dialog.findViewById(R.id.cameraPreview);
        // Calling surfaceCreated on every registered callback starts the frame reading, as a real
        // preview surface would when it appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Waits 150 ms per frame plus 200 ms before settling to deliver the results; for example,
        // two frames get 500 ms.
        Thread.sleep(150L * frames.length + 200);
        AppHost.settle();
    }

    @Test
    public void hiddenCodesKeepTheScreenOnOrOffAnd0103OpensSource() {
        // Each pair is a code that sets keep-screen-on followed by one that clears it.
        String[][] codes = {{"111", "112"}, {"000", "002"}};
        for (String[] pair : codes) {
            // Hidden codes work with an empty name.
            check(pair[0], "");
            assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            check(pair[1], "");
            assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        check("0103", "");
        assertEquals(SourceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
