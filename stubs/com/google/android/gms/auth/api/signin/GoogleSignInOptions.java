// Stand-in for Google Sign-In: the sign-in options. `m` is the default sign-in, the Builder's `b()` the one request
// the callers add; neither changes what this stand-in signs in with.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions m = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder b() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
