/*
 * Sets up the surroundings the app expects and drives them. boot resets the app's static state and
 * points it at a locally started server. settle pumps the main looper while background work
 * arrives. follow and launch turn the activity starts the app requests into real activities. Tests
 * call boot first, then startMain or launch, and call settle after each action before asserting.
 */
package com.cyrizo.verikode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;

import app.ads.AppStartViewModel;

import com.cyrizo.verikode.activity.SplashActivity;
import com.cyrizo.verikode.activity.fragments.home.HomeFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/**
 * What the phone and its surroundings do for the app under Robolectric: the server replacement on a
 * loopback port with Remote Config pointed at it, a signed package, androidx.startup's provider, a main
 * looper that runs while the server answers, and activities started when the app starts them.
 */
public final class AppHost {
    /**
     * Started on the first boot and reused by every later boot, so all tests share one server.
     */
    static AppServer server;

    private AppHost() {}

    public static AppServer boot() {
        // A new process: the app's static fields start again from their first values.
        HomeFragment.idType = "NIK";
        HomeFragment.nikOutcome = "ok";
        HomeFragment.npwpOutcome = "ok";
        // Cleared so that the next app start builds new app-open ad managers instead of keeping
        // ones from an earlier test.
        ReflectionHelpers.setStaticField(AppStartViewModel.class, "appOpenAdManager", null);
        ReflectionHelpers.setStaticField(AppStartViewModel.class, "appLovinOpenAdManager", null);
        if (server == null) {
            // Port 0 asks the system for any free port, so the URL below must come from the server
            // itself.
            server = AppServer.start(0);
        }
        System.setProperty("verikode.remoteconfig.url", server.baseUrl() + "/remote-config");
        Context app = RuntimeEnvironment.getApplication();
        // Gives the package a fixed signature before any activity starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("5665726b6f6465")};
        // Runs androidx.startup's provider so that its initializers have run before the first
        // activity.
        Robolectric.setupContentProvider(InitializationProvider.class);
        return server;
    }

    /**
     * Runs the main looper until nothing has arrived for quietMillis of real time; messages delayed by up to
     * five seconds are run by moving the looper's clock on (30 seconds at most in all).
     */
    public static void settle(long quietMillis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() - start < 30000) {
            // Delay until the next scheduled message; the check below skips the case where
            // getNextScheduledTaskTime is zero because nothing is queued.
            long wait = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (!main.isIdle() || (!main.getNextScheduledTaskTime().isZero() && wait <= 5000)) {
                // Moving the looper clock by the wait runs the next message and everything else
                // now due. A message 2000 ms ahead runs at once, while one 8000 ms ahead stays
                // queued. Running anything restarts the quiet period.
                main.idleFor(Duration.ofMillis(Math.max(0, wait)));
                quietSince = System.currentTimeMillis();
            }
            try {
                // A short real sleep gives server and worker threads time to post their results to
                // the main looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void settle() {
        // 600 ms with nothing to run counts as settled.
        settle(600);
    }

    /** Settles, then launches each activity that the current one starts; returns the last. */
    public static Activity follow(Activity activity) {
        while (true) {
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as a maps view, is taken off the queue but not
            // launched, and the chain stops there.
            if (next == null || next.getComponent() == null) {
                return activity;
            }
            activity = launch(next);
        }
    }

    /**
     * A user who has agreed to the disclosure and is signed in: the first start runs through the
     * splash to MainActivity, which is returned.
     */
    public static Activity startMain() {
        // Hands the sign-in API a result carrying an email and a name before the splash starts.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "budi@example.com").putExtra(GoogleSignIn.EXTRA_NAME, "Budi"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Settling first makes sure the disclosure dialog is up before its positive button is
        // pressed.
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow(splash);
    }

    public static Activity launch(Intent intent) {
        try {
            // The class comes from the intent's component, so only explicit intents can be
            // launched; setup takes the activity through resume.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
