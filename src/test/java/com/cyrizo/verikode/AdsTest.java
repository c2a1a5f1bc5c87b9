/*
 * Drives the app's ad paths under Robolectric and checks which full-screen ads appear. Shadows add
 * each ad type's name to SHOWN and then run the real show. The helpers return the process to the
 * foreground, open a record's detail screen and tap its maps button twice. Each helper clears
 * SHOWN first, so a test sees only the shows of the step it is checking. Between steps the tests
 * rewrite the stored ad settings to switch networks. They read SHOWN only after AppHost.settle has
 * let the main looper and the server finish.
 */
package com.cyrizo.verikode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.db.AppDatabaseHelper;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cyrizo.verikode.activity.MainActivity;
import com.cyrizo.verikode.activity.SplashActivity;
import com.cyrizo.verikode.activity.fragments.riwayat.RiwayatDetail;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The ad services' shows are recorded (then run as usual) by the shadows below. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.OpenAdShows.class, AdsTest.MaxOpenAdShows.class, AdsTest.MaxInterstitialShows.class},
        instrumentedPackages = {"com.google.android.gms.ads.appopen", "com.applovin.mediation.ads"})
public class AdsTest {
    // Shared by every shadow and helper and never reset by JUnit, so each step clears it first;
    // entries keep the order in which the shows happened.
    static final List<String> SHOWN = new ArrayList<>();
    static final String NIK = "3171015708900001";

    // Replaces AppOpenAd.show with a version that records the show and then runs the real method,
    // so the ad still behaves as it would without the shadow.
    @Implements(AppOpenAd.class)
    public static class OpenAdShows {
        @RealObject AppOpenAd ad;

        @Implementation
        protected void show(Activity activity) {
            SHOWN.add("AppOpenAd");
            // The @Direct reflector reaches the real show and skips this shadow; calling ad.show
            // here would re-enter this method.
            reflector(Real.class, ad).show(activity);
        }

        @ForType(AppOpenAd.class)
        interface Real {
            @Direct void show(Activity activity);
        }
    }

    // Same pattern for the AppLovin app-open ad; its placement argument is passed through
    // unchanged.
    @Implements(MaxAppOpenAd.class)
    public static class MaxOpenAdShows {
        @RealObject MaxAppOpenAd ad;

        @Implementation
        protected void showAd(String placement) {
            SHOWN.add("MaxAppOpenAd");
            reflector(Real.class, ad).showAd(placement);
        }

        @ForType(MaxAppOpenAd.class)
        interface Real {
            @Direct void showAd(String placement);
        }
    }

    @Implements(MaxInterstitialAd.class)
    public static class MaxInterstitialShows {
        @RealObject MaxInterstitialAd ad;

        @Implementation
        protected void showAd() {
            SHOWN.add("MaxInterstitialAd");
            reflector(Real.class, ad).showAd();
        }

        @ForType(MaxInterstitialAd.class)
        interface Real {
            @Direct void showAd();
        }
    }

    /** The process goes to the background and back twice (a start loads the app-open ad, the next shows it); returns the second's shows. */
    private static List<String> backToForeground() {
        // The process lifecycle is cast so that stop and start events can be fed in directly, as
        // when the user leaves the app and comes back.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Two rounds are needed because one return loads the app-open ad and only a later return
        // shows it; clearing at the top of each round leaves just the second round's shows.
        for (int i = 0; i < 2; i++) {
            SHOWN.clear();
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            AppHost.settle();
        }
        // Returns a copy, so later clears of SHOWN do not empty the caller's list.
        return new ArrayList<>(SHOWN);
    }

    private static Activity detail(Activity main) {
        // A show_ads extra of a dash matches what the home screen's check puts on the intent it
        // starts.
        Activity detail = AppHost.launch(new Intent(main, RiwayatDetail.class).putExtra("id", NIK).putExtra("show_ads", "-"));
        AppHost.settle();
        return detail;
    }

    /** Taps the maps button twice (the first tap loads the direction ad); returns the maps opened after the second. */
    private static int mapsOpenedBySecondTap(Activity detail) {
        // The first tap loads the direction ad; the empty loop below drains whatever that tap
        // started, so only the second tap's starts are counted.
        detail.findViewById(R.id.back).performClick();
        AppHost.settle();
        while (shadowOf(detail).getNextStartedActivity() != null) { }
        SHOWN.clear();
        detail.findViewById(R.id.back).performClick();
        AppHost.settle();
        int opened = 0;
        while (shadowOf(detail).getNextStartedActivity() != null) opened++;
        return opened;
    }

    // Stores the ad settings: the seventh of the first ten values gets banner, the other nine get
    // others, and the last ten are all true.
    private static void firstAds(Activity main, String banner, String others) {
        String o = others, t = "true";
        new AppDatabaseHelper(main).saveFirstAds(o, o, o, o, o, o, banner, o, o, o, t, t, t, t, t, t, t, t, t, t);
    }

    @Test
    public void aPremiumUserSignsInWithoutAnAd() {
        AppHost.boot();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDatabaseHelper db = new AppDatabaseHelper(splash);
        // Saving a voucher with an ADS detail before sign-in makes this user premium from the
        // start.
        db.saveVoucher("VKPREMIUM2099", "A", "500", "2099-12-31");
        db.saveVoucherDetail("VKPREMIUM2099", "ADS");
        // Settling lets the splash raise its dialog; pressing its positive button moves on to the
        // login screen.
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = AppHost.follow(splash);
        SHOWN.clear();
        login.findViewById(R.id.signInButton).performClick();
        AppHost.settle();
        // No shadowed ad appeared on sign-in, and the tap asked for a result with request code
        // 9001.
        assertEquals(List.of(), SHOWN);
        assertEquals(9001, shadowOf(login).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void adsShowThroughTheConfiguredNetworkUntilAnAdsVoucherHoldsThemBack() throws Exception {
        // At this point the voucher exists only on the server; it takes effect once it is redeemed
        // on the About screen further down.
        AppHost.boot().addVoucher("VKPREMIUM2099", "500", "2099-12-31", "NIK", "NPWP", "ADS");
        Activity main = AppHost.startMain();
        // two more main screens in the process and a turn of the phone: one app-open ad per return
        AppHost.launch(new Intent(main, MainActivity.class));
        Robolectric.buildActivity(MainActivity.class).setup().recreate();

        // the server's config: AdMob everywhere
        assertEquals(List.of("AppOpenAd"), backToForeground());
        ((EditText) main.findViewById(R.id.firstField)).setText(NIK);
        ((EditText) main.findViewById(R.id.secondField)).setText("Siti");
        main.findViewById(R.id.nikSubmit).performClick();
        Activity detail = AppHost.follow(main);
        // The AdMob native ad fills the headline view, and the AdMob banner frame holds an AdView.
        assertEquals("Test ad", ((TextView) detail.findViewById(R.id.ad_headline)).getText().toString());
        assertTrue(((ViewGroup) detail.findViewById(R.id.ads_admob_banner_frame)).getChildAt(0) instanceof AdView);
        // the direction interstitial is shown; its dismissal opens the maps a second time
        assertEquals(2, mapsOpenedBySecondTap(detail));

        // Every slot switches to AppLovin; after a new main screen starts, the next return shows
        // the AdMob app-open ad first and then the AppLovin one.
        firstAds(main, "applovin", "applovin");
        main = AppHost.launch(new Intent(main, MainActivity.class));
        AppHost.settle();
        assertEquals(List.of("AppOpenAd", "MaxAppOpenAd"), backToForeground());
        detail = detail(main);
        View banner = detail.findViewById(R.id.ads_applovin_banner_frame);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((ViewGroup) banner).getChildAt(0) instanceof MaxAdView);
        // With the AppLovin interstitial the second tap opens the maps once, compared with twice
        // under AdMob above.
        assertEquals(1, mapsOpenedBySecondTap(detail));
        assertEquals(List.of("MaxInterstitialAd"), SHOWN);

        // an active voucher with the ADS feature, checked on the About screen
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_about);
        AppHost.settle();
        ((EditText) main.findViewById(R.id.inputVoucher)).setText("VKPREMIUM2099");
        // Once the voucher is redeemed, neither network's banner nor the native ad appears, and
        // the maps open once.
        main.findViewById(R.id.vyrButton).performClick();
        AppHost.settle();
        firstAds(main, "applovin", "admob");
        detail = detail(main);
        assertEquals(View.GONE, detail.findViewById(R.id.ads_applovin_banner_frame).getVisibility());
        assertNull(detail.findViewById(R.id.ad_headline));
        assertEquals(1, mapsOpenedBySecondTap(detail));
    }
}
