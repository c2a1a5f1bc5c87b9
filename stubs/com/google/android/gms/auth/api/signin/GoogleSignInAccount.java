// Stand-in for Google Sign-In: a signed-in account, as the host's answer to the sign-in intent gave it.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String[] values;

    /** Values in the order of GoogleSignIn.KEYS: id, email, name, given name, family name, photo URL. */
    GoogleSignInAccount(String[] values) {
        this.values = values;
    }

    public String getId() {
        return values[0];
    }

    public String getEmail() {
        return values[1];
    }

    public String getDisplayName() {
        return values[2];
    }

    public String getGivenName() {
        return values[3];
    }

    public String getFamilyName() {
        return values[4];
    }

    public Uri getPhotoUrl() {
        return values[5] == null ? null : Uri.parse(values[5]);
    }
}
