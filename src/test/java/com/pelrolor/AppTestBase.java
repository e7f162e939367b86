package com.pelrolor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.CourseDbHelper;
import app.core.Prefs;
import com.pelrolor.activity.MainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import courseapi.CourseServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the phone's part for the app under Robolectric: the replacement course API (started once per
 * class loader, with the app's URLs pointed at it), granted permissions, a device id, Picasso's
 * provider, and the main looper run until what a step waits for has come.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CourseServer server;
    protected Context app;

    @Before
    public void setUpPhone() throws Exception {
        if (server == null) {
            server = CourseServer.start(0);
            ApiClient.ApiUrls.COURSES_URL = server.url();
            ApiClient.ApiUrls.DATA_URL = server.url() + "data/course/";
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(0, "356938035643809");
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper, in short real-time steps, until the condition holds (at most ten seconds). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** MainActivity with sub-categories 11 and 21 chosen, once its course sync has filled Course_Table. */
    protected MainActivity synced() throws Exception {
        prefs().edit().putString(Prefs.KEY_SUB_CAT, "11,21").putBoolean(Prefs.KEY_SELECTED_CAT, true).commit();
        final MainActivity main = start(MainActivity.class, null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new CourseDbHelper(main).queryCourses("Course_Table").size() == 6;
            }
        });
        return main;
    }

    /** Starts the app from the manifest's launcher entry. */
    @SuppressWarnings("unchecked")
    protected Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that the given one asked for last, as the phone would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws Exception {
        Intent next = next(from);
        return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(Prefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The screen asked for last by the given one. */
    protected static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static View fragmentView(FragmentActivity activity, Class<?> fragment) {
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(each)) {
                return each.getView();
            }
        }
        throw new AssertionError(fragment + " not shown");
    }

    protected static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    /** Lays the list out and waits for its adapter to show n rows. */
    protected static RecyclerView list(final RecyclerView list, final int rows) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
