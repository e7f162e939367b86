/*
 * Exercises MainActivity after its course sync: the three-tab pager with its tinted icons, device
 * registration, and the home, search and profile pages. Most tests start from synced(), which
 * stores sub-categories 11 and 21 and waits for six courses. They then find a page's fragment view
 * and drive it with clicks and typed text. Screens the activity opens are read back as intents
 * with next() rather than launched. Night mode is checked by comparing colour values, not
 * resources.
 */
package com.pelrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.core.CourseDbHelper;
import app.core.Prefs;
import app.fragment.HomeFragment;
import app.fragment.ProfileFragment;
import app.fragment.SearchFragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelrolor.activity.AboutprivacyTerms;
import com.pelrolor.activity.CourseDetails;
import com.pelrolor.activity.CourseList;
import com.pelrolor.activity.MainActivity;
import com.pelrolor.activity.SelectCategory;
import com.pelrolor.activity.SubCategory;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MainTest extends AppTestBase {

    /**
     * Set by each test and read by the helpers below.
     */
    private MainActivity main;

    /**
     * Each tab holds a custom ImageView, and the selected tab is the one whose icon has a colour
     * filter.
     */
    private ImageView tabIcon(int position) {
        return (ImageView) ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).getCustomView();
    }

    /**
     * Idling the looper after switching lets the fragment be created and attached before its view
     * is looked up.
     */
    private View page(int position, Class<?> fragment) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(position);
        shadowOf(main.getMainLooper()).idle();
        return fragmentView(main, fragment);
    }

    @Test
    public void threeTabsWithTheSelectedOneTintedAndBackReturnsToTheFirst() throws Exception {
        main = synced();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        // The first tab is selected on start, so only its icon is tinted.
        assertNotNull(tabIcon(0).getColorFilter());
        assertNull(tabIcon(1).getColorFilter());
        page(2, ProfileFragment.class);
        assertNotNull(tabIcon(2).getColorFilter());
        assertNull(tabIcon(0).getColorFilter());
        // Back on a later tab returns to tab 0 instead of finishing the activity.
        main.onBackPressed();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(main.isFinishing());
    }

    @Test
    public void courseSyncCopiesEveryServerCourseIntoTheTable() throws Exception {
        // Only the first row is checked, since synced() already waited for all six.
        assertEquals("Java Basics", new CourseDbHelper(main = synced()).queryCourses("Course_Table").get(0).getName());
    }

    @Test
    public void registrationSendsDeviceIdAndTokenThenSubscribes() throws Exception {
        main = synced();
        // Registration counts as done once the server holds a subscription for the stored user id,
        // so the test waits for that.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.subscriptions.containsKey(prefs().getString(Prefs.KEY_UID, ""));
            }
        });
        assertTrue(prefs().getBoolean(Prefs.KEY_FCM, false));
        // The replacement server keys users by device id, here the one AppTestBase gives the
        // phone.
        Map<String, String> user = server.users.get("356938035643809");
        assertEquals(user.get("id"), prefs().getString(Prefs.KEY_UID, null));
        assertEquals(user.get("auth_key"), prefs().getString(Prefs.KEY_AUTH, null));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("FCM"));
        // The subscription lists exactly the sub-categories that synced() stored.
        assertEquals("11,21", server.subscriptions.get(user.get("id")));
    }

    @Test
    public void homeListsTheChosenSubCategoriesCoursesAndOpensOne() throws Exception {
        main = synced();
        // Home shows three of the six synced courses, those in the chosen sub-categories.
        RecyclerView courses = list((RecyclerView) fragmentView(main, HomeFragment.class).findViewById(R.id.rec_category), 3);
        assertEquals("UI Design Principles", text(row(courses, 2), R.id.txt));
        assertEquals("Variables, loops and classes in Java.", text(row(courses, 0), R.id.txt_des));
        // Clicking a row asks for CourseDetails with that row's course id, 104 for the third row.
        row(courses, 2).performClick();
        Intent details = next(main);
        assertEquals(CourseDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("id"));
    }

    @Test
    public void searchListsCategoriesAndFindsCoursesInTheTable() throws Exception {
        main = synced();
        View search = page(1, SearchFragment.class);
        // Search lists three categories; clicking the third opens SubCategory with its id and name
        // as extras.
        RecyclerView categories = list((RecyclerView) search.findViewById(R.id.rec_category), 3);
        row(categories, 2).performClick();
        Intent subCategory = next(main);
        assertEquals(SubCategory.class.getName(), subCategory.getComponent().getClassName());
        assertEquals("3", subCategory.getStringExtra("id"));
        assertEquals("Business", subCategory.getStringExtra("tt"));

        // After this click, typed text lists matching courses from the table.
        search.findViewById(R.id.txt_subCat).performClick();
        ((EditText) search.findViewById(R.id.edt_search)).setText("jav");
        // Typing "jav" gives two rows, and the second is checked by name.
        RecyclerView courses = list((RecyclerView) search.findViewById(R.id.rec_course), 2);
        assertEquals("Advanced Java", text(row(courses, 1), R.id.txt));
        ((EditText) search.findViewById(R.id.edt_search)).setText("py");
        // The new query "py" also gives two rows, and the test waits for that count again before
        // reading the second row.
        assertEquals("Advanced Java", text(row(list(courses, 2), 1), R.id.txt));
        row(courses, 0).performClick();
        // The first row after the last query opens course 101.
        assertEquals("101", next(main).getStringExtra("id"));
    }

    @Test
    public void profileShowsVersionSwitchesNightModeAndOpensItsLinks() throws Exception {
        main = synced();
        View profile = page(2, ProfileFragment.class);
        // With no account signed in, the name field shows the app version and the sign-in block is
        // hidden.
        assertEquals("v.1.0", text(profile, R.id.txt_name));
        assertEquals(View.GONE, profile.findViewById(R.id.lnr_login).getVisibility());
        profile.findViewById(R.id.lnr_privacy).performClick();
        // Privacy and terms open the same screen, told apart only by the type extra.
        assertEquals("pri", next(main).getStringExtra("type"));
        profile.findViewById(R.id.lnr_terms).performClick();
        Intent terms = next(main);
        assertEquals(AboutprivacyTerms.class.getName(), terms.getComponent().getClassName());
        assertEquals("tc", terms.getStringExtra("type"));
        profile.findViewById(R.id.lnr_catt).performClick();
        assertEquals(SelectCategory.class.getName(), next(main).getComponent().getClassName());
        // Opening category selection from the profile also stores the change-sub flag.
        assertTrue(prefs().getBoolean(Prefs.KEY_CHANGE_SUB, false));

        ((Switch) profile.findViewById(R.id.sswitch)).setChecked(true);
        assertTrue(prefs().getBoolean(Prefs.KEY_NIGHT_MODE, false));
        // A fresh MainActivity reads the stored night mode when it starts.
        main = start(MainActivity.class, null);
        View row = row(list((RecyclerView) fragmentView(main, HomeFragment.class).findViewById(R.id.rec_category), 3), 0);
        int text = ((TextView) row.findViewById(R.id.txt)).getCurrentTextColor();
        View behind = row;
        // Climbs from the row to the nearest ancestor with a plain colour background, because the
        // row itself may have none.
        while (!(behind.getBackground() instanceof ColorDrawable)) {
            behind = (View) behind.getParent();
        }
        // Light text on a dark background: the text's red channel exceeds the background's by more
        // than 128.
        assertTrue(Color.red(text) - Color.red(((ColorDrawable) behind.getBackground()).getColor()) > 128);
        // Both the main screen and a course list for sub-category 11 must have a dark window
        // background, with a red channel under 128.
        for (Activity screen : new Activity[]{main, start(CourseList.class, new Intent().putExtra("id", "11"))}) {
            assertTrue(Color.red(((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor()) < 128);
        }
    }

    @Test
    public void aGuestsProfileSignInShowsTheAccount() throws Exception {
        // A guest login is stored before the screen starts, so the profile offers sign-in.
        prefs().edit().putBoolean(Prefs.KEY_GUEST_LOGIN, true).commit();
        main = synced();
        View profile = page(2, ProfileFragment.class);
        profile.findViewById(R.id.btn_login).performClick();
        // The sign-in screen's reply is delivered directly as a result carrying a display name and
        // an email.
        shadowOf(main).receiveResult(next(main), Activity.RESULT_OK,
                new Intent().putExtra("displayName", "Grace Hopper").putExtra("email", "grace@example.org"));
        assertEquals("Grace Hopper", text(profile, R.id.txt_name));
        assertEquals("grace@example.org", text(profile, R.id.txt_email));
        assertEquals(View.GONE, profile.findViewById(R.id.lnr_login).getVisibility());
        // A completed sign-in clears the guest flag.
        assertFalse(prefs().getBoolean(Prefs.KEY_GUEST_LOGIN, true));
    }
}
