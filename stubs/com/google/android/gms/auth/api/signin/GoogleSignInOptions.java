package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' sign-in options: holds what the builder is given.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String idToken;
    private final boolean email;

    private GoogleSignInOptions(String idToken, boolean email) {
        this.idToken = idToken;
        this.email = email;
    }

    public static class Builder {
        private String idToken;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idToken = options.idToken;
            email = options.email;
        }

        /**
         * Keeps any client id, even null or empty, unlike Play services, which rejects an empty
         * one.
         */
        public Builder requestIdToken(String serverClientId) {
            idToken = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idToken, email);
        }
    }
}
