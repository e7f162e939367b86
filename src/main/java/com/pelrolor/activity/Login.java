/*
 * Signs the user in with a Google account, or lets them continue as a guest, and then moves on to
 * SelectCategory. onCreate builds a GoogleApiClient that asks for the email scope and wires both
 * buttons. onStart tries a silent sign-in each time the activity starts. Both the silent result
 * and the interactive result from onActivityResult go through handleSignInResult. On success it
 * saves the profile to Prefs, sets the login flag and finishes this screen; a failed result
 * changes nothing and leaves the buttons for the user.
 */
package com.pelrolor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.core.Prefs;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.pelrolor.R;

public class Login extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient;
    /**
     * Sent with the sign-in intent and compared in onActivityResult to recognise its reply;
     * results with other request codes are not handled here.
     */
    private int requestCode = 0;
    private Button signInButton, skipButton;

    private ProgressDialog progressDialog;


    private void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        Log.d("gogi", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            try {

                // A failure while saving the profile is printed and ignored, and the login flag is
                // still set and navigation still happens. The photo URL is stored only when the
                // account has one.
                Prefs.putString(this, Prefs.KEY_NAME, acct.getDisplayName());
                Prefs.putString(this, Prefs.KEY_EMAIL, acct.getEmail());
                if (acct.getPhotoUrl() != null) {
                    Prefs.putString(this, Prefs.KEY_PIC, acct.getPhotoUrl().toString());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            Prefs.putBoolean(this, Prefs.KEY_LOGIN, true);
            startActivity(new Intent(Login.this, SelectCategory.class));
            overridePendingTransition(R.anim.slide_left, R.anim.left_out);
            // finish removes this screen, so pressing back from SelectCategory does not return
            // here.
            finish();

        }
    }

    /**
     * Connection failures reported by the auto-managed client arrive here and are not acted on.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {

            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();


// Build a GoogleSignInOptions object with the specified options.
        GoogleSignInOptions signInOptions = builder.build();

// Create a GoogleApiClient that uses the specified options.
        GoogleApiClient.Builder fBuilder = new GoogleApiClient.Builder(this);
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and sends unresolved connection failures to onConnectionFailed.
        fBuilder.enableAutoManage(this, this);
        fBuilder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, signInOptions);

        googleApiClient = fBuilder.build();


        bindViews();
        setClickListeners();

    }

    private void bindViews() {

        signInButton = (Button) findViewById(R.id.sign_in_button);
        skipButton = (Button) findViewById(R.id.btn_skip);
    }

    private void setClickListeners() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, requestCode);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest only sets the guest flag; no name, email or photo is stored and the
                // Google client is not used.
                Prefs.putBoolean(Login.this, Prefs.KEY_GUEST_LOGIN, true);
                startActivity(new Intent(Login.this, SelectCategory.class));
                overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so a user with a cached sign-in passes straight through to
        // SelectCategory without pressing a button.
        OptionalPendingResult<com.google.android.gms.auth.api.signin.GoogleSignInResult> opr = com.google.android.gms.auth.api.Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            // A cached sign-in result is already available.
            Log.d("gogi", "Got cached sign-in");
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise show progress and wait for the asynchronous sign-in result.
            showProgress();
            opr.setResultCallback( new ResultCallback<com.google.android.gms.auth.api.signin.GoogleSignInResult>() {
                @Override
                public void onResult(com.google.android.gms.auth.api.signin.GoogleSignInResult googleSignInResult) {
                    // The dialog is dismissed before the result is handled, because a successful
                    // result finishes the activity.
                    hideProgress();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * Dismissed, so no window is left attached when the activity finishes; showProgress can show it
     * again.
     */
    private void hideProgress() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showProgress() {

        // The dialog is built once and reused; it ignores back presses and outside taps, so it
        // stays until hideProgress dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }
}
