package com.cyrizo.verikode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.db.AppDatabaseHelper;

import com.cyrizo.verikode.activity.LoginActivity;
import com.cyrizo.verikode.activity.MainActivity;
import com.cyrizo.verikode.activity.SplashActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() {
        AppHost.boot();
    }

    @Test
    public void firstStartAgreesToTheDisclosureStoresTheConfigAndOpensLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pemberitahuan Data", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        AppDatabaseHelper db = new AppDatabaseHelper(splash);
        assertEquals("1", db.getServer().get("chose"));
        assertNotNull(db.getApi("cekktp").get("url"));
    }

    @Test
    public void signInOpensMain() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = AppHost.follow(splash);
        login.findViewById(R.id.signInButton).performClick();
        AppHost.settle();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "budi@example.com").putExtra(GoogleSignIn.EXTRA_NAME, "Budi"));
        Activity main = AppHost.follow(login);
        assertEquals(MainActivity.class, main.getClass());
    }
}
