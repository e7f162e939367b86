/*
 * Checks the app's core helpers without any screen: the course database, the preferences wrapper,
 * the credentials the API client adds, and TypeToken.
 */
package com.pelrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import app.core.ApiClient;
import app.core.CourseDbHelper;
import app.core.Prefs;
import app.model.Course;
import app.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoreTest extends AppTestBase {

    @Test
    public void courseTablesInsertQueryBackAndClearOnlyTheCourses() {
        // A bare Activity serves as the Context the helper needs.
        CourseDbHelper db = new CourseDbHelper(Robolectric.buildActivity(Activity.class).get());
        // Each insert names the table it writes to, so one course goes to Course_Table and one to
        // Fav_Table.
        db.insertCourse("101", "Java Basics", "Loops", "java.png", "1", "11", "Course_Table");
        db.insertCourse("104", "UI Design", "Layout", "ui.png", "2", "21", "Fav_Table");
        Course course = db.queryCourses("Course_Table").get(0);
        // Joining every field lets one assertion cover the whole mapping from columns to setters.
        assertEquals("101 Java Basics Loops java.png 1 11", course.getId() + " " + course.getName() + " "
                + course.getDescription() + " " + course.getImage() + " " + course.getCategoryId() + " "
                + course.getSubCategoryId());
        // Clearing must empty Course_Table but keep Fav_Table, as the next two checks show.
        db.clearCourses();
        assertTrue(db.queryCourses("Course_Table").isEmpty());
        assertEquals("UI Design", db.queryCourses("Fav_Table").get(0).getName());
        // An upgrade from version 1 to 2 empties Fav_Table too.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.queryCourses("Fav_Table").isEmpty());
    }

    @Test
    public void prefsKeepStringsAndBooleansWithEmptyAndFalseDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Keys that were never set read as an empty string and false, not null.
        assertEquals("", Prefs.getString(activity, Prefs.KEY_UID));
        assertFalse(Prefs.getBoolean(activity, Prefs.KEY_LOGIN));
        Prefs.putString(activity, Prefs.KEY_UID, "7");
        Prefs.putBoolean(activity, Prefs.KEY_LOGIN, true);
        assertEquals("7", Prefs.getString(activity, Prefs.KEY_UID));
        assertTrue(Prefs.getBoolean(activity, Prefs.KEY_LOGIN));
    }

    @Test
    public void apiRequestsCarryTheCredentialsTheServerAsksFor() throws Exception {
        // A raw connection carries none of the client's credentials, so the replacement server
        // refuses it with 401, while the same path through ApiClient's service gets 200.
        HttpURLConnection bare = (HttpURLConnection) new URL(server.url() + "category/list").openConnection();
        assertEquals(401, bare.getResponseCode());
        assertEquals(200, ApiClient.getService().getCategories().execute().code());
    }

    @Test
    public void typeTokenCapturesAGenericTypeAndRejectsAMissingOne() {
        // The anonymous subclass is what records the generic argument, and TypeToken.get on its
        // captured Type must give back an equal token.
        TypeToken<Map<String, List<Course>>> token = new TypeToken<Map<String, List<Course>>>() {
        };
        assertEquals(Map.class, token.getRawType());
        assertEquals("java.util.Map<java.lang.String, java.util.List<app.model.Course>>", token.toString());
        assertEquals(token, TypeToken.get(token.getType()));
        try {
            // A raw anonymous subclass has no type argument to capture, so constructing one must
            // throw with this message.
            new TypeToken() {
            };
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Missing type parameter.", expected.getMessage());
        }
    }
}
