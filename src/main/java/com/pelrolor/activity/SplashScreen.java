/*
 * Shows a timed sequence of status lines in one TextView, then counts a timer up before opening
 * the next screen. onCreate picks the theme, binds the text view and asks BaseActivity for runtime
 * permissions. onPermissionsChecked picks the first-run or the repeat-run message list and posts
 * one message per second on a Handler. After the last message it sets KEY_FIRST_TIME and calls
 * startProgressTimer, whose final tick picks the next activity from KEY_SELECTED_CAT.
 */
package com.pelrolor.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.sdk.AnalyticsInit;
import app.core.BaseActivity;
import app.core.Prefs;

import com.pelrolor.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a short run of status messages, then waits out a timer before routing to MainActivity or
 * Login, which leads on to SelectCategory.
 */
public class SplashScreen extends BaseActivity {

    TextView noInternetText;
    private Timer progressTimer;
    private Handler uiHandler;
    /**
     * Tick count for startProgressTimer, running from 0 to 100.
     */
    private int progressCount = 0;
    /**
     * Next entry to show from loadingMessages and from updateMessages respectively; each is
     * advanced only by its own runnable.
     */
    private int messageIndex = 0;
    private int updateMessageIndex = 0;

    private int permissionRequestCode = 1;
    String[] loadingMessages = {"Loading Streams...", "Fetching Data...",
            "Loading 0 %", "Loading 50 %", "Finishing..."};
    String[] updateMessages = {"Updating Courses ....", "Loading...",
            "Updating Courses ....", "Loading...", "Finishing..."};

    /**
     * The two branches differ only in which list they step through. Each shows five lines over
     * five seconds after a one-second delay, and on its sixth run the runnable starts the timer
     * instead of posting itself again.
     */
    @Override
    public void onPermissionsChecked(int requestCode) {
        if (!Prefs.getBoolean(SplashScreen.this, Prefs.KEY_FIRST_TIME)) {
            uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Update the text message
                    if (messageIndex < loadingMessages.length) {
                        noInternetText.setText(loadingMessages[messageIndex]);
                        messageIndex++;
                        // Posting the same runnable again turns it into a loop driven by
                        // messageIndex, rather than a fixed set of posts.
                        uiHandler.postDelayed(this, 1000); // Update message every 1 second
                    } else {
                        // When all messages are shown start the progress timer
                        Prefs.putBoolean(SplashScreen.this, Prefs.KEY_FIRST_TIME, true);
                        // With KEY_FIRST_TIME set just above, any later launch takes the update
                        // branch.
                        startProgressTimer();
                    }
                }
            }, 1000); // Initial delay before messages changes
        } else {
            // Updation Loading Messages
            uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (updateMessageIndex < updateMessages.length) {
                        noInternetText.setText(updateMessages[updateMessageIndex]);
                        updateMessageIndex++;
                        uiHandler.postDelayed(this, 1000); // Update message every 1 second
                    } else {
                        // when Updation Loading Messages are finish

                        Prefs.putBoolean(SplashScreen.this, Prefs.KEY_FIRST_TIME, true);
                        startProgressTimer();
                    }
                }
            }, 1000); // Initial delay before updates
        }
    }

    /**
     * Ticks every 50 ms, starting at once. Ticks 1 to 100 raise progressCount from 0 to 100. Tick
     * 101, at about 5000 ms, cancels the timer and opens MainActivity if categories were already
     * chosen, otherwise Login.
     */
    void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressCount < 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    progressCount++;
                } else {
                    progressTimer.cancel();
                    if (Prefs.getBoolean(SplashScreen.this, Prefs.KEY_SELECTED_CAT)) {
                        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(SplashScreen.this, Login.class));
                    }
                    overridePendingTransition(R.anim.slide_left, R.anim.left_out);
                    finish();
                }
            }
        }, 0, 50); // Update progress every 50ms
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        if (Prefs.getBoolean(SplashScreen.this, Prefs.KEY_NIGHT_MODE)) {
            setTheme(R.style.FeedActivityThemeDark);
        } else {
            setTheme(R.style.FeedActivityThemeLight);
        }
        setContentView(R.layout.activity_splash_screen);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rel_splash);
        ImageView imageView = (ImageView) findViewById(R.id.img_bg);
        noInternetText = (TextView) findViewById(R.id.txt_nointernet);
        AnalyticsInit.init(this.getApplication(), "YOUR_APP_KEY");
        String[] requestPermissions = {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
        };
        // onCreate does not start the messages itself; they begin in onPermissionsChecked.
        super.requestRuntimePermissions(requestPermissions, R.string.runtime_permissions_txt, permissionRequestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is closed or rebuilt stops its messages and timer, so it opens nothing later.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }
}
