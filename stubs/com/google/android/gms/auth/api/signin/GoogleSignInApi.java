package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' Google sign-in API. The sign-in intent opens the phone's account
 * picker, whose result Intent carries the chosen account as the extras "displayName", "email" and
 * "photoUrl"; no account (a cancelled picker) is a failed result. A silent sign-in gives back the
 * account last signed in that way in the same app.
 */
public class GoogleSignInApi {
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static Context pickerApp;
    private static Context signedInApp;
    private static GoogleSignInAccount lastAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        pickerApp = client == null ? null : client.getContext().getApplicationContext();
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String photo = data.getStringExtra("photoUrl");
        lastAccount = new GoogleSignInAccount(data.getStringExtra("displayName"), data.getStringExtra("email"),
                photo == null ? null : Uri.parse(photo));
        signedInApp = pickerApp;
        return new GoogleSignInResult(lastAccount, new Status(SUCCESS));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (lastAccount != null && signedInApp == client.getContext().getApplicationContext()) {
            return new OptionalPendingResult<>(new GoogleSignInResult(lastAccount, new Status(SUCCESS)));
        }
        return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)));
    }
}
