/*
 * Robolectric tests of the start-up flow against a fresh AppServer booted before each test.
 * SplashActivity shows the data-disclosure dialog, and agreeing stores the server config and opens
 * LoginActivity. Sign-in leads to MainActivity, which handles the open-ad registration and the
 * weekly silent sign-in. The helpers build activities, press the dialog's positive button, and
 * read the next started activity or the kept ViewModel; each step calls AppHost.settle() so queued
 * work and server replies finish before any assertion.
 */
package com.cyrizo.verikode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.ads.AppStartViewModel;
import app.ads.LoginViewModel;
import app.ads.StartupViewModel;
import app.db.AppDatabaseHelper;
import app.db.SessionManager;

import com.cyrizo.verikode.activity.LoginActivity;
import com.cyrizo.verikode.activity.MainActivity;
import com.cyrizo.verikode.activity.SplashActivity;
import com.cyrizo.verikode.tools.adaptor.ads.admob.AppOpenAdManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * The system property holding the Remote Config address; one test clears it and restores it in
     * a finally block so later tests still see it.
     */
    private static final String REMOTE = "verikode.remoteconfig.url";
    private AppServer server;

    @Before
    public void setUp() {
        server = AppHost.boot();
    }

    @Test
    public void firstStartAgreesToTheDisclosureStoresTheConfigAndOpensLogin() {
        Activity splash = splash();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pemberitahuan Data", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        agree();

        assertEquals(LoginActivity.class.getName(), next(splash));
        AppDatabaseHelper db = new AppDatabaseHelper(splash);
        assertEquals("1", db.getServer().get("chose"));
        assertNotNull(db.getApi("cekktp").get("url"));
    }

    @Test
    public void laterStartWithoutRemoteConfigReadsTheStoredEndpointList() {
        Activity first = splash();
        agree();
        // Robolectric keeps started activities in one queue for the whole app. Clearing the first
        // splash's Login start lets next(again) see only the second splash's starts.
        shadowOf(first).clearNextStartedActivities();
        // clearProperty returns the old value, which the finally block puts back. Without the
        // property, the splash falls back to the stored endpoint list and fetches "endpoints" with
        // alt=json.
        String remote = System.clearProperty(REMOTE);
        try {
            Activity again = splash();
            assertEquals("json", server.lastRequest("endpoints").get("alt"));
            assertEquals(LoginActivity.class.getName(), next(again));
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            System.setProperty(REMOTE, remote);
        }
    }

    @Test
    public void aTurnOfThePhoneHandsTheKeptModelsToTheNewScreen() {
        // recreate() stands in for a rotation. The ViewModel outlives it, and its context field
        // must now point at the new activity, not the destroyed one.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
        AppHost.settle();
        assertSame(splash, ReflectionHelpers.getField(model(splash, StartupViewModel.class), "context"));
        agree();
        assertEquals(LoginActivity.class.getName(), next(splash));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
        AppHost.settle();
        assertSame(login, ReflectionHelpers.getField(model(login, LoginViewModel.class), "context"));
        login.findViewById(R.id.signInButton).performClick();
        AppHost.settle();
        // 9001 is the request code the login screen uses to start sign-in for a result.
        assertEquals(9001, shadowOf(login).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void agreeingToAConfigThatLacksAPartReportsAnError() throws Exception {
        Activity splash = splash();
        JSONObject config = config("1", "1");
        // Without the "About" part, agreeing shows the general error toast and starts no activity.
        config.remove("About");
        model(splash, StartupViewModel.class).showDisclosureDialog(config);
        agree();
        assertEquals(splash.getString(R.string.error_general), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signInCancelledShowsItsMessageThenSignInOpensMain() {
        Activity splash = splash();
        agree();
        Activity login = AppHost.follow(splash);
        shadowOf(login).receiveResult(signIn(login), Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertEquals(login.getString(R.string.canceled_from_user), ShadowToast.getTextOfLatestToast());
        // A RESULT_OK carrying an email and a name is treated as a finished sign-in and leads to
        // MainActivity.
        shadowOf(login).receiveResult(signIn(login), Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "budi@example.com").putExtra(GoogleSignIn.EXTRA_NAME, "Budi"));
        Activity main = AppHost.follow(login);
        assertEquals(MainActivity.class, main.getClass());
        // the config's Chose_Status "1" offers both NIK and NPWP
        assertEquals(View.VISIBLE, main.findViewById(R.id.typeGroup).getVisibility());
    }

    @Test
    public void mainStartRegistersTheOpenAdStoresTheWeeklyTimeAndSignsInSilentlyAWeekLater() {
        long before = System.currentTimeMillis();
        Activity main = AppHost.startMain();
        Application app = main.getApplication();
        long first = SessionManager.getLastShowTime(app);
        assertTrue(first >= before && first <= System.currentTimeMillis());
        // On the first start the sign-in state stays null because no silent sign-in runs.
        assertNull(model(main, AppStartViewModel.class).getSignInState().getValue());
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        // Exactly one AppOpenAdManager is registered in the Application's private callback list,
        // so starting Main does not add duplicates.
        assertEquals(1, callbacks.stream().filter(c -> c instanceof AppOpenAdManager).count());

        // 8 × 86,400,000 ms is 691,200,000 ms, or eight days, which is more than a week. The next
        // start therefore tries a silent sign-in, whose state ends as FALSE here.
        SessionManager.setLastShowTime(app, first - 8 * 86_400_000L);
        Activity later = AppHost.launch(new Intent(app, MainActivity.class));
        AppHost.settle();
        assertEquals(Boolean.FALSE, model(later, AppStartViewModel.class).getSignInState().getValue());
        assertTrue(SessionManager.getLastShowTime(app) >= first);

        // ads off, with the login ad on AppLovin: the main screen still starts
        AppDatabaseHelper db = new AppDatabaseHelper(app);
        db.saveAdsStatus("0");
        String a = "applovin", t = "true";
        // This part has no assertion: the test passes as long as launching Main with these
        // settings throws nothing.
        db.saveFirstAds(a, a, a, a, a, a, a, a, a, a, t, t, t, t, t, t, t, t, t, t);
        AppHost.launch(new Intent(app, MainActivity.class));
        AppHost.settle();
    }

    @Test
    public void serverVersionNewerThanTheAppAppliesItsLimit() throws Exception {
        Activity splash = splash();
        StartupViewModel vm = model(splash, StartupViewModel.class);
        AppDatabaseHelper db = new AppDatabaseHelper(splash);
        db.saveVoucher("VKNIK2020", "A", "0", "2020-12-31");

        // Code_Name "2" is newer than the app and Limit "1" applies the limit: a toast appears,
        // the splash finishes, nothing starts and the voucher stays.
        vm.applyConfig(config("2", "1"));
        AppHost.settle();
        assertEquals(splash.getString(R.string.voucher_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("VKNIK2020", db.getVoucher().get("voucher"));

        int toasts = ShadowToast.shownToastCount();
        // A matching Code_Name opens Login and shows no further toast.
        vm.applyConfig(config("1", "1"));
        AppHost.settle();
        assertEquals(LoginActivity.class.getName(), next(splash));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With Limit "0" the newer version forces its choice instead: the voucher is deleted, and
        // Login still opens.
        vm.applyConfig(config("2", "0"));
        AppHost.settle();
        assertEquals(splash.getString(R.string.voucher_forced), ShadowToast.getTextOfLatestToast());
        assertNull(db.getVoucher().get("voucher"));
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    private static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.settle();
        return splash;
    }

    private static void agree() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    private static String next(Activity activity) {
        // When no activity was started, getNextStartedActivity gives null and this throws
        // NullPointerException, which fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static Intent signIn(Activity login) {
        login.findViewById(R.id.signInButton).performClick();
        AppHost.settle();
        return shadowOf(login).getNextStartedActivityForResult().intent;
    }

    private static <T extends ViewModel> T model(Activity activity, Class<T> type) {
        // The activity's ViewModelStore holds the instance the screen itself uses, so get returns
        // that object rather than a new one.
        return new ViewModelProvider((ViewModelStoreOwner) activity).get(type);
    }

    /** The server's config file with the first Server entry's Code_Name and Limit replaced. */
    private JSONObject config(String code, String limit) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/server/data/config.json")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            config.getJSONArray("Server").getJSONObject(0).put("Code_Name", code).put("Limit", limit);
            // Voucher is always replaced with a Status of "false", whatever the file holds.
            return config.put("Voucher", new JSONObject().put("Status", "false"));
        }
    }
}
