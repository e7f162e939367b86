/*
 * Starts each secondary screen on its own, with id and title extras, and checks what it lists,
 * what it sends to the replacement server and what it opens next. Some tests stop the shared
 * server to make calls fail or go unanswered, then restart it on the same port in finally. This
 * keeps the static URLs set in AppTestBase valid for later tests. Network loss is simulated by
 * clearing the active network, and the server's request counter shows that no call was made.
 */
package com.pelrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import app.core.Prefs;

import com.pelrolor.activity.AboutprivacyTerms;
import com.pelrolor.activity.CourseDetails;
import com.pelrolor.activity.CourseList;
import com.pelrolor.activity.MainActivity;
import com.pelrolor.activity.Report;
import com.pelrolor.activity.SelectCategory;
import com.pelrolor.activity.SubCategory;
import com.sun.net.httpserver.HttpServer;

import courseapi.CourseServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

    /**
     * Every screen gets the id and the title "Title " plus that id, so title views can be checked
     * against the id.
     */
    private static Intent id(String id) {
        return new Intent().putExtra("id", id).putExtra("tt", "Title " + id);
    }

    @Test
    public void subCategoryListsACategorysSubCategoriesAndOpensOne() throws Exception {
        // Category 2 has two sub-categories, and the second opens CourseList with id 22 and its
        // name.
        SubCategory screen = start(SubCategory.class, id("2"));
        assertEquals("Title 2", text(screen.getWindow().getDecorView(), R.id.titlee));
        RecyclerView subCategories = list((RecyclerView) screen.findViewById(R.id.rec_category), 2);
        assertEquals("Illustration", text(row(subCategories, 1), R.id.txt));
        row(subCategories, 1).performClick();
        Intent courses = next(screen);
        assertEquals(CourseList.class.getName(), courses.getComponent().getClassName());
        assertEquals("22", courses.getStringExtra("id"));
        assertEquals("Illustration", courses.getStringExtra("tt"));
    }

    @Test
    public void courseListListsASubCategorysCoursesAndOpensOne() throws Exception {
        // Sub-category 11 has two courses, and the second is course 102.
        CourseList screen = start(CourseList.class, id("11"));
        RecyclerView courses = list((RecyclerView) screen.findViewById(R.id.rec_category), 2);
        assertEquals("Advanced Java", text(row(courses, 1), R.id.txt));
        row(courses, 1).performClick();
        Intent details = next(screen);
        assertEquals(CourseDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("102", details.getStringExtra("id"));
    }

    @Test
    public void courseDetailsShowsTheSyncedCourseCountsTheViewAndOpensReport() throws Exception {
        // CourseDetails reads only from Course_Table, so the sync has to run first.
        synced();
        // The server's view count for course 105 before the screen opens, where a missing entry
        // means zero.
        final int views = server.views.getOrDefault("105", 0);
        CourseDetails screen = start(CourseDetails.class, id("105"));
        assertEquals("Digital Illustration", text(screen.getWindow().getDecorView(), R.id.txt));
        assertEquals("Drawing with a tablet.", text(screen.getWindow().getDecorView(), R.id.txt_des));
        // The view call runs in the background and its reply is ignored, so the test waits for the
        // server's counter to rise by one.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.views.getOrDefault("105", 0) == views + 1;
            }
        });
        screen.findViewById(R.id.btn_report).performClick();
        Intent report = next(screen);
        assertEquals(Report.class.getName(), report.getComponent().getClassName());
        assertEquals("105", report.getStringExtra("id"));
    }

    /**
     * Stores name, email and user id for the form, then waits until the spinner holds four items:
     * the hint row and three loaded reasons.
     */
    private Report report(String course) throws Exception {
        prefs().edit().putString(Prefs.KEY_NAME, "Ada Lovelace").putString(Prefs.KEY_EMAIL, "ada@example.org")
                .putString(Prefs.KEY_UID, "7").commit();
        final Report screen = start(Report.class, id(course));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) screen.findViewById(R.id.spinner)).getCount() == 4;
            }
        });
        return screen;
    }

    @Test
    public void reportListsReasonsAndSendsTheReport() throws Exception {
        final Report screen = report("103");
        Spinner reasons = (Spinner) screen.findViewById(R.id.spinner);
        assertEquals("---Select a Reason---", reasons.getItemAtPosition(0));
        assertEquals("Wrong information", reasons.getItemAtPosition(2));
        assertEquals("Ada Lovelace", ((EditText) screen.findViewById(R.id.txt_name)).getText().toString());
        // Position 2 is the reason with id 2; it is sent as OptionId, with its text as Remark.
        reasons.setSelection(2);
        // Reports are appended, so the new one lands at the index equal to the old size.
        final int before = server.reports.size();
        screen.findViewById(R.id.btn_report).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        Map<String, String> sent = server.reports.get(before);
        assertEquals("103", sent.get("CourseId"));
        assertEquals("2", sent.get("OptionId"));
        assertEquals("7", sent.get("UserId"));
        assertEquals("ada@example.org", sent.get("Email"));
        assertEquals("Wrong information", sent.get("Remark"));
    }

    @Test
    public void reportWithoutANameOrAReasonIsNotSentAndARefusedOneSaysWhy() throws Exception {
        Report screen = report("103");
        // The number of requests the server has received so far, used to show that invalid forms
        // send nothing.
        final int before = server.requests.get();
        ((EditText) screen.findViewById(R.id.txt_name)).setText(" ");
        screen.findViewById(R.id.btn_report).performClick();
        assertEquals("Incomplete information", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.txt_name)).setText("Ada");
        // Reset so the next check sees only toasts from the second click.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_report).performClick();
        // A name with the hint still selected is refused for lack of a reason.
        assertTrue(ShadowToast.showedToast("Select Proper Reason"));
        assertEquals(before, server.requests.get());

        // An unknown course id makes the server reply with code 406, and the screen shows that raw
        // reply and stays open.
        screen = report("999");
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(2);
        screen.findViewById(R.id.btn_report).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast().getView() != null;
            }
        });
        assertEquals("{\"code\":406,\"message\":\"Unknown course\"}", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aServerErrorClosesReportsDialogAndLeavesNoReasonToSend() throws Exception {
        final Report screen = report("103");
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(2);
        // The port is kept so a failing server can take its place and the real one can return on
        // it.
        int port = URI.create(server.url()).getPort();
        server.stop();
        // A bare server on the same port answers every path with status 500 and no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        Callable<Boolean> dialogClosed = new Callable<Boolean>() {
            public Boolean call() {
                // The screen's latest dialog closing marks the failed call as handled.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        };
        try {
            screen.findViewById(R.id.btn_report).performClick();
            idleUntil(dialogClosed);
            // A failed send leaves the report screen open.
            assertFalse(screen.isFinishing());

            // A fresh Report against the failing server loads no reasons, so pressing send is
            // refused as incomplete.
            Report unloaded = start(Report.class, id("103"));
            idleUntil(dialogClosed);
            unloaded.findViewById(R.id.btn_report).performClick();
            assertEquals("Incomplete information", ShadowToast.getTextOfLatestToast());
        } finally {
            failing.stop(0);
            // Restarts the real server on the old port even when an assertion failed, so later
            // tests still reach it.
            server = CourseServer.start(port);
        }
    }

    @Test
    public void privacyAndTermsShowTheirOwnText() throws Exception {
        // Each type must show its own text, checked by its opening words.
        for (String type : new String[]{"pri", "tc"}) {
            final AboutprivacyTerms screen = start(AboutprivacyTerms.class, new Intent().putExtra("type", type));
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !text(screen.getWindow().getDecorView(), R.id.txt).isEmpty();
                }
            });
            assertTrue(text(screen.getWindow().getDecorView(), R.id.txt)
                    .startsWith(type.equals("pri") ? "Privacy Policy:" : "Terms and Conditions:"));
        }
    }

    @Test
    public void aSubCategoryWithoutCoursesSaysNoDataFound() throws Exception {
        // Sub-category 32 has no courses, so the list stays empty and a toast says so.
        CourseList screen = start(CourseList.class, id("32"));
        list((RecyclerView) screen.findViewById(R.id.rec_category), 0);
        assertEquals("No data found", toast());
    }

    @Test
    public void theServerDownSaysSomethingWentWrong() throws Exception {
        int port = URI.create(server.url()).getPort();
        // With the server gone the call fails outright, and the screen reports that as a generic
        // error toast.
        server.stop();
        try {
            start(CourseList.class, id("11"));
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals("Something went wrong", toast());
        } finally {
            server = CourseServer.start(port);
        }
    }

    @Test
    public void withoutANetworkEachScreenSaysSoAndAsksNothing() throws Exception {
        // With no active network, every screen's network check comes out false.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = server.requests.get();
        Class<?>[] screens = {SelectCategory.class, SubCategory.class, CourseList.class, Report.class,
                AboutprivacyTerms.class, MainActivity.class};
        for (Class<?> screen : screens) {
            ShadowToast.reset();
            // Each screen starts with id 1, and the unchecked cast is needed because the array
            // holds Class<?>.
            start((Class<? extends Activity>) screen, id("1"));
            assertEquals(screen.getName(), "Please Check your Internet connection", toast());
        }
        // The unchanged counter shows that no screen tried the network.
        assertEquals(before, server.requests.get());
    }
}
