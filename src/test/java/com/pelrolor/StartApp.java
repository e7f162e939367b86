package com.pelrolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/**
 * Not a test: the start command (README). It launches the app from the manifest's launcher entry
 * under Robolectric against the replacement course API, does only the phone's part (permissions,
 * a device id, Picasso's provider, the main looper and the splash timers) and prints each screen it
 * reaches with its visible texts.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        String shown = print(screen, "");
        for (int i = 0; i < 2000 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            shown = print(screen, shown);
        }
        print(follow(screen), "");
    }

    private static String print(Activity screen, String before) {
        String shown = screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView());
        if (!shown.equals(before)) {
            System.out.println(shown);
        }
        return shown;
    }

    private static String texts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
