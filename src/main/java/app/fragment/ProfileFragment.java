/*
 * Builds the profile and settings screen: app version, Google sign-in, night mode, privacy, terms
 * and category choice. A Google sign-in client is built only while Prefs marks the user as a
 * guest; otherwise the login row is hidden. The login button starts the sign-in activity with
 * request code rcSignIn. onActivityResult passes the matching result to handleSignInResult, which
 * stores the name, email and photo address in Prefs and shows them. The photo itself is downloaded
 * off the main thread by AvatarLoadTask. The night-mode switch saves its state and recreates the
 * activity, and the other rows open AboutprivacyTerms or SelectCategory.
 */
package app.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.core.Prefs;
import app.core.UiUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrolor.R;
import com.pelrolor.activity.AboutprivacyTerms;
import com.pelrolor.activity.SelectCategory;

import java.io.InputStream;
import java.net.URL;

public class ProfileFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    ImageView avatar;
    TextView nameText;
    Button loginButton;
    TextView emailText;
    LinearLayout loginLayout;
    Switch nightModeSwitch;
    LinearLayout privacyLayout;
    LinearLayout termsLayout;
    LinearLayout categoryLayout;
    /**
     * Stays null unless the guest flag is set and building the client succeeds; null hides the
     * login row.
     */
    private GoogleApiClient apiClient;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private int rcSignIn=1;

    private void bindViews(View rootView) {
        avatar = (ImageView) rootView.findViewById(R.id.img_profile_pic);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        emailText = (TextView) rootView.findViewById(R.id.txt_email);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.lnr_login);
        nightModeSwitch = (Switch) rootView.findViewById(R.id.sswitch);
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.lnr_privacy);
        termsLayout = (LinearLayout) rootView.findViewById(R.id.lnr_terms);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.lnr_catt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        try {
            if (Prefs.getBoolean(getActivity(), Prefs.KEY_GUEST_LOGIN)) {
                // Asks for an ID token for the server client id string resource, plus the email
                // address.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                        requestIdToken(getActivity().getResources().getString(R.string.server_client_id))
                        .requestEmail()
                        .build();
                // enableAutoManage ties connecting and disconnecting the client to the activity's
                // lifecycle. This fragment is registered as its connection-failure listener.
                apiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), this)
                        .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        } catch (Exception ex) {
            // On any exception while building, apiClient stays null, so the login row is hidden
            // below.
            ex.printStackTrace();
        }
        bindViews(rootView);
        // Sign-in is offered only where the client above was built.
        if (apiClient == null) {
            loginLayout.setVisibility(View.GONE);
        }
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // The name field first shows the app versionName prefixed with "v."; a successful
            // sign-in later replaces it with the display name.
            nameText.setText("v." + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The checked state is set before the listener is attached, so restoring it here does not
        // save the preference or recreate the activity.
        if (Prefs.getBoolean(getActivity(),Prefs.KEY_NIGHT_MODE)) {
            nightModeSwitch.setChecked(true);
        } else {
            nightModeSwitch.setChecked(false);

        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in result comes back through onActivityResult with request code
                // rcSignIn.
                Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(apiClient);
                startActivityForResult(signInIntent, rcSignIn);
            }
        });
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written before recreate(), so anything reading it while the
                // activity is rebuilt sees the new value.
                Prefs.putBoolean(getActivity(), Prefs.KEY_NIGHT_MODE, isChecked);
               getActivity().recreate();
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "type" extra selects the content: "pri" here and "tc" for the terms row.
                startActivity(new Intent(getActivity(), AboutprivacyTerms.class).putExtra("type", "pri"));
                getActivity().overridePendingTransition(R.anim.slide_left, R.anim.left_out);
            }
        });
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutprivacyTerms.class).putExtra("type", "tc"));
                getActivity().overridePendingTransition(R.anim.slide_left, R.anim.left_out);

            }
        });
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // KEY_CHANGE_SUB is set to true before SelectCategory opens.
                Prefs.putBoolean(getActivity(), Prefs.KEY_CHANGE_SUB, true);
                startActivity(new Intent(getActivity(), SelectCategory.class));
                getActivity().overridePendingTransition(R.anim.slide_left, R.anim.left_out);

            }
        });
        return rootView;
    }

    /**
     * On success, it starts the avatar download if the account has a photo. It stores the name,
     * email and photo address in Prefs, fills the views from the stored values and updates the
     * login flags. Any exception in that block is printed, and the steps after it are skipped.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("Constraints", "handleSignInResult:" + result.getSignInAccount());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct.getPhotoUrl() != null) {
                // The download runs in the background; the ImageView is updated only if a bitmap
                // is decoded.
                new AvatarLoadTask(avatar).execute(acct.getPhotoUrl().toString());
            }
            try {
                Prefs.putString(getActivity(), Prefs.KEY_NAME, acct.getDisplayName());
                Prefs.putString(getActivity(), Prefs.KEY_EMAIL, acct.getEmail());
                emailText.setText(Prefs.getString(getActivity(), Prefs.KEY_EMAIL));
                nameText.setText(Prefs.getString(getActivity(), Prefs.KEY_NAME));
                if (acct.getPhotoUrl() != null) {
                    Prefs.putString(getActivity(), Prefs.KEY_PIC, acct.getPhotoUrl().toString());

                }
                // Clearing the guest flag means the next onCreateView builds no sign-in client and
                // hides the login row.
                loginLayout.setVisibility(View.GONE);
                Prefs.putBoolean(getActivity(), Prefs.KEY_LOGIN, true);
                Prefs.putBoolean(getActivity(), Prefs.KEY_GUEST_LOGIN, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The toast text includes whatever getSignInAccount returns for the failed result.
            UiUtils.showHappyToast(getActivity(), "Something went wrong " + result.getSignInAccount());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request code is handled here; other codes go to the superclass alone.
        if (requestCode == rcSignIn) {
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }


    /**
     * Downloads an image from a URL on a background thread and sets it on the given ImageView on
     * the main thread.
     */
    private class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public AvatarLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... uris) {
            Bitmap bitmap = null;
            // Only the first argument passed to execute is used.
            String URL = uris[0];// url of the image
            URL url = null;
            try {
                url = new URL(URL);
                InputStream in = url.openStream();
                // decodeStream returns null for data it cannot decode, and that null is returned
                // as the result.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // Any failure, such as a bad URL or an I/O error, is logged and yields a null
                // result.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the ImageView unchanged. Otherwise the bitmap is scaled to
            // exactly 200 by 200 with filtering, ignoring aspect ratio, so a 400×300 image becomes
            // 200×200.
            if (result != null) {
                result = Bitmap.createScaledBitmap(result, 200, 200, true);
                imageView.setImageBitmap(result);
            }

        }
    }
}
