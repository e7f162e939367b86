/*
 * Fetches either the privacy policy or the terms from the course API and shows the returned text,
 * with one flag choosing both the title and the endpoint. The activity applies the stored
 * night-mode theme and checks the network before it enqueues the Retrofit call. Every outcome
 * hides the progress bar, and the text view is filled only when the reply's code is 200.
 */
package com.pelrolor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.Prefs;
import app.core.UiUtils;

import com.google.gson.Gson;
import com.pelrolor.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the privacy policy for the "type" extra "pri", else the terms and conditions.
 */
public class AboutprivacyTerms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the inflated layout takes the dark or light
        // style.
        setTheme(Prefs.getBoolean(AboutprivacyTerms.this, Prefs.KEY_NIGHT_MODE) ? R.style.FeedActivityThemeDark : R.style.FeedActivityThemeLight);
        setContentView(R.layout.activity_aboutprivacy_terms);

        // Any other value, including a missing extra, selects the terms; calling equals on the
        // literal avoids a null check.
        boolean privacy = "pri".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.titlee)).setText(privacy ? "Privacy Policy" : "Terms & Conditions");
        final TextView text = (TextView) findViewById(R.id.txt);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pd);

        if (UiUtils.isNetworkAvailable(getApplicationContext())) {
            ApiClient.ApiService service = ApiClient.getService();
            (privacy ? service.getPrivacyPolicy() : service.getTerms()).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        // The body arrives as an untyped Object, so Gson turns it back into JSON
                        // text for org.json; a missing code or text key throws and lands in the
                        // catch.
                        JSONObject jObj = new JSONObject(new Gson().toJson(response.body()));
                        // A reply with any other code leaves the text empty and shows no message.
                        if (jObj.getInt("code") == 200) {
                            text.setText(jObj.getString("text"));
                        }
                    } catch (Exception e) {
                        UiUtils.showHappyToast(AboutprivacyTerms.this, "Server running slow");
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                    UiUtils.showHappyToast(AboutprivacyTerms.this, "Something went wrong");
                }
            });
        } else {
            // With no network no request is made, so the progress bar is hidden here as well.
            progressBar.setVisibility(View.GONE);
            UiUtils.showHappyToast(this, "Please Check your Internet connection");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_right);
    }
}
