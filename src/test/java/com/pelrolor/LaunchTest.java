package com.pelrolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import app.core.Prefs;

import com.pelrolor.activity.Login;
import com.pelrolor.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    /** Launches the app from the manifest's launcher entry and plays the splash to its end. */
    private List<String> splash(final Activity[] next) throws Exception {
        final Activity splash = launch();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown.add(((TextView) splash.findViewById(R.id.txt_nointernet)).getText().toString());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        next[0] = follow(splash);
        return shown;
    }

    @Test
    public void firstLaunchPlaysLoadingMessagesThenOpensLogin() throws Exception {
        Activity[] next = new Activity[1];
        assertEquals(Arrays.asList("Loading Streams...", "Fetching Data...", "Loading 0 %", "Loading 50 %", "Finishing..."),
                splash(next));
        assertEquals(Login.class, next[0].getClass());
    }

    @Test
    public void laterLaunchWithCategoriesChosenPlaysUpdatesThenOpensMain() throws Exception {
        Activity prefs = start(Login.class, null);
        Prefs.putBoolean(prefs, Prefs.KEY_FIRST_TIME, true);
        Prefs.putBoolean(prefs, Prefs.KEY_SELECTED_CAT, true);
        Activity[] next = new Activity[1];
        assertEquals("Updating Courses ....", splash(next).get(0));
        assertEquals(MainActivity.class, next[0].getClass());
    }
}
