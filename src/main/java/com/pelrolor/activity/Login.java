package com.pelrolor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.d_2;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.core.Prefs;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.l;
import com.pelrolor.R;

/**
 * Offers Google sign-in or a guest skip; either path opens SelectCategory and closes this screen.
 */
public class Login extends d_2 implements
        f.c_2 {

    private f googleApiClient;
    /**
     * Zero is used both to start the sign-in intent and to match its result in onActivityResult.
     */
    private int requestCode = 0;
    private Button signInButton, skipButton;

    private ProgressDialog progressDialog;


    /**
     * Only a successful result stores the profile and moves on; a failed result leaves the user on
     * this screen.
     */
    private void handleSignInResult(com.google.android.gms.auth.api.signin.b_2 result) {
        Log.d("gogi", "handleSignInResult:" + result.c());
        if (result.c()) {
            GoogleSignInAccount acct = result.b();
            // A failure while storing name, email or picture is logged and the login flag is still
            // set below.
            try {

                Prefs.putString(this, Prefs.KEY_NAME, acct.c());
                Prefs.putString(this, Prefs.KEY_EMAIL, acct.d());
                if (acct.m() != null && acct.m() != null) {
                    Prefs.putString(this, Prefs.KEY_PIC, acct.m().toString());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after the profile values, so the login flag is on even if a profile value was
            // not stored.
            Prefs.putBoolean(this, Prefs.KEY_LOGIN, true);
            startActivity(new Intent(Login.this, SelectCategory.class));
            overridePendingTransition(R.anim.slide_left, R.anim.left_out);
            finish();

        }
    }

    @Override
    public void a(b.a.a.a.d.b_2 connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes pass through to the superclass only.
        if (requestCode == this.requestCode) {

            com.google.android.gms.auth.api.signin.b_2 result = b.a.a.a.b.a.a_2.f.a(data);
            handleSignInResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.p);
        builder.b();


// Build a GoogleSignInOptions object with the specified options.
        GoogleSignInOptions signInOptions = builder.a();

// Create a GoogleApiClient that uses the specified options.
        f.a_2 fBuilder = new f.a_2(this);
        fBuilder.a(this, this);
        fBuilder.a(b.a.a.a.b.a.a_2.e, signInOptions);

        googleApiClient = fBuilder.a();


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
                Intent signInIntent = b.a.a.a.b.a.a_2.f.b(googleApiClient);
                startActivityForResult(signInIntent, requestCode);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.putBoolean(Login.this, Prefs.KEY_GUEST_LOGIN, true);
                startActivity(new Intent(Login.this, SelectCategory.class));
                overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                finish();
            }
        });
    }

    /**
     * A cached result is handled at once; otherwise the dialog stays up until the pending result
     * arrives.
     */
    @Override
    public void onStart() {
        super.onStart();

        g<com.google.android.gms.auth.api.signin.b_2> opr = b.a.a.a.b.a.a_2.f.c(googleApiClient);
        if (opr.b()) {
            // A cached sign-in result is already available.
            Log.d("gogi", "Got cached sign-in");
            com.google.android.gms.auth.api.signin.b_2 result = opr.a();
            handleSignInResult(result);
        } else {
            // Otherwise show progress and wait for the asynchronous sign-in result.
            showProgress();
            opr.a( new l<com.google.android.gms.auth.api.signin.b_2>() {
                @Override
                public void a(com.google.android.gms.auth.api.signin.b_2 googleSignInResult) {
                    // Hidden before handling, because a successful result finishes the activity.
                    hideProgress();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * Uses hide rather than dismiss, so the dialog can be shown again by showProgress.
     */
    private void hideProgress() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }
    }

    /**
     * The dialog is built once and reused; it cannot be cancelled by the user.
     */
    private void showProgress() {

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
