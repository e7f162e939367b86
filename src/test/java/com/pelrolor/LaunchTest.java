/*
 * Drives the app from its launcher entry through the splash screen. splash() advances the main
 * looper one simulated second at a time and records the status text after each step. It then waits
 * for the splash to finish and starts the screen the splash asked for. The tests check that screen
 * and the recorded messages for first and later launches. They also check that a splash destroyed
 * early starts nothing, and that a refused phone-state permission shows the explanation and is
 * asked for again.
 */
package com.pelrolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import app.core.Prefs;

import com.pelrolor.activity.Login;
import com.pelrolor.activity.MainActivity;
import com.pelrolor.activity.SplashScreen;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

    /**
     * Status texts seen by splash(), one per simulated second; JUnit makes a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> shown = new ArrayList<>();

    /** Launches the app from the manifest's launcher entry, plays the splash to its end and follows it. */
    private Activity splash() throws Exception {
        final Activity splash = launch();
        // Five samples, one per second, match the five messages the first-launch test expects.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown.add(((TextView) splash.findViewById(R.id.txt_nointernet)).getText().toString());
        }
        // One more simulated second past the last sample, then real-time polling until the splash
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return follow(splash);
    }

    @Test
    public void firstLaunchPlaysLoadingMessagesThenOpensLogin() throws Exception {
        assertEquals(Login.class, splash().getClass());
        assertEquals(Arrays.asList("Loading Streams...", "Fetching Data...", "Loading 0 %", "Loading 50 %", "Finishing..."),
                shown);
    }

    @Test
    public void laterLaunchWithCategoriesChosenPlaysUpdatesThenOpensMain() throws Exception {
        // With both flags set, the splash treats this as a later launch with categories chosen.
        prefs().edit().putBoolean(Prefs.KEY_FIRST_TIME, true).putBoolean(Prefs.KEY_SELECTED_CAT, true).commit();
        assertEquals(MainActivity.class, splash().getClass());
        // Only the first message is checked on this path.
        assertEquals("Updating Courses ....", shown.get(0));
    }

    @Test
    public void aSplashLeftEarlyOpensNothingLater() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Destroying the splash after two seconds must stop whatever it had scheduled from opening
        // a screen.
        splash.pause().stop().destroy();
        // 350 steps of 100 ms advance 35 simulated seconds, with short real sleeps so background
        // work can post back to the looper.
        for (int i = 0; i < 350; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNull(next(splash.get()));
    }

    /** Answers the system's permission dialog for READ_PHONE_STATE, as the phone does. */
    private static void answer(Activity splash, int result) {
        // The permission request appears as a started activity, so answering it means delivering a
        // result whose extras carry the permission names and their results.
        shadowOf(splash).receiveResult(next(splash), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void refusedPermissionsShowTheExplanationAndAreAskedAgain() throws Exception {
        // With the permission denied, requestRuntimePermissions finds it missing and asks the
        // system for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = launch();
        // Only the missing permission is requested.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        answer(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.runtime_permissions_txt),
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK calls requestRuntimePermissions again, which issues a second request.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // This time the grant lets onPermissionsChecked run, and one second later the splash shows
        // its first message.
        answer(splash, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Loading Streams...", ((TextView) splash.findViewById(R.id.txt_nointernet)).getText().toString());
    }
}
