// Stand-in for Google Sign-In: the entry point. There is no account service here; the sign-in intent is answered by
// the host (a run or a test) with a result Intent carrying the account in the EXTRA_* extras below. The account is
// remembered in the application's preferences as the last signed-in one.
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_ID = "signin_id";
    public static final String EXTRA_EMAIL = "signin_email";
    public static final String EXTRA_NAME = "signin_name";
    public static final String EXTRA_GIVEN_NAME = "signin_given_name";
    public static final String EXTRA_FAMILY_NAME = "signin_family_name";
    public static final String EXTRA_PHOTO_URL = "signin_photo_url";
    static final String[] KEYS = {EXTRA_ID, EXTRA_EMAIL, EXTRA_NAME, EXTRA_GIVEN_NAME, EXTRA_FAMILY_NAME, EXTRA_PHOTO_URL};

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are ignored here, so every client signs in and reads back the same
        // remembered account.
        return new GoogleSignInClient(context.getApplicationContext());
    }

    /** The account remembered by the last successful sign-in, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(EXTRA_ID, null) == null) {
            return null;
        }
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = prefs.getString(KEYS[i], null);
        }
        return new GoogleSignInAccount(values);
    }

    /** An answer without an account (no intent, no id or email extra) is a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || (extras.getString(EXTRA_ID) == null && extras.getString(EXTRA_EMAIL) == null)) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        String[] values = new String[KEYS.length];
        SharedPreferences.Editor editor = prefs(ActivityThread.currentApplication()).edit();
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = extras.getString(KEYS[i]);
            editor.putString(KEYS[i], values[i]);
        }
        // An account without an id is known by its email.
        if (values[0] == null) {
            values[0] = values[1];
            editor.putString(EXTRA_ID, values[0]);
        }
        editor.apply();
        return Tasks.forResult(new GoogleSignInAccount(values));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
