/*
 * Exercises Login and SelectCategory under Robolectric: Login's Google sign-in goes through the
 * GoogleSignInApi stub, which builds the account from the picker result's "displayName", "email"
 * and "photoUrl" extras, and its skip button. SelectCategory's choice of categories and then
 * sub-categories happens on one activity across two Next presses. Each test checks the values
 * saved in preferences under the Prefs keys and which activity, if any, is started next.
 */
package com.pelrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

import app.core.Prefs;

import com.pelrolor.activity.Login;
import com.pelrolor.activity.MainActivity;
import com.pelrolor.activity.SelectCategory;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    /**
     * Set by answerPicker and the skip test, so each test can check the Login activity after the
     * clicks.
     */
    private Login login;

    /**
     * Runs one sign-in round trip. It starts Login and taps sign-in, then passes the picker intent
     * back to Login as a result with the given code and extras, and returns whatever Login
     * launches after that.
     */
    private Intent answerPicker(int result, Intent account) {
        login = start(Login.class, null);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent picker = next(login);
        shadowOf(login).receiveResult(picker, result, account);
        return next(login);
    }

    @Test
    public void signInStoresTheAccountAndOpensSelectCategory() {
        // The extras carry the names the stub reads. Its result succeeds only when "email" is
        // present, so these three values are the ones expected in preferences below.
        Intent next = answerPicker(Activity.RESULT_OK, new Intent().putExtra("displayName", "Ada Lovelace")
                .putExtra("email", "ada@example.org").putExtra("photoUrl", "https://example.org/ada.png"));
        assertEquals("Ada Lovelace", prefs().getString(Prefs.KEY_NAME, null));
        assertEquals("ada@example.org", prefs().getString(Prefs.KEY_EMAIL, null));
        assertEquals("https://example.org/ada.png", prefs().getString(Prefs.KEY_PIC, null));
        assertTrue(prefs().getBoolean(Prefs.KEY_LOGIN, false));
        assertEquals(SelectCategory.class.getName(), next.getComponent().getClassName());
        // A successful sign-in must also finish Login, not only start SelectCategory.
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelledSignInLeavesLoginOpen() {
        // With null data the stub gives a cancelled result with no account. Login should then
        // start nothing, stay open and leave KEY_LOGIN false.
        assertNull(answerPicker(Activity.RESULT_CANCELED, null));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean(Prefs.KEY_LOGIN, false));
    }

    @Test
    public void skipMarksAGuestAndOpensSelectCategory() {
        login = start(Login.class, null);
        login.findViewById(R.id.btn_skip).performClick();
        assertTrue(prefs().getBoolean(Prefs.KEY_GUEST_LOGIN, false));
        assertEquals(SelectCategory.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void chosenCategoriesAndSubCategoriesAreStoredAndOpenMain() throws Exception {
        SelectCategory screen = start(SelectCategory.class, null);
        RecyclerView categories = list((RecyclerView) screen.findViewById(R.id.rec_category), 3);
        assertEquals("Programming", text(row(categories, 0), R.id.txt));
        row(categories, 0).performClick();
        // Tapping category rows 0 and 1 is expected to save their ids joined by commas, "1,2".
        row(list(categories, 3), 1).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("1,2", prefs().getString(Prefs.KEY_CAT, null));

        // The first Next keeps the same activity and fills the sub-category list, expected here
        // with four rows.
        RecyclerView subCategories = list((RecyclerView) screen.findViewById(R.id.rec_subcategory), 4);
        assertEquals("Illustration", text(row(subCategories, 3), R.id.txt));
        row(subCategories, 0).performClick();
        row(list(subCategories, 4), 2).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        // Rows 0 and 2 are expected as "11,21". KEY_SELECTED_CAT is set only after this second
        // Next.
        assertEquals("11,21", prefs().getString(Prefs.KEY_SUB_CAT, null));
        assertTrue(prefs().getBoolean(Prefs.KEY_SELECTED_CAT, false));
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void nextWithNothingChosenAsksForACategory() throws Exception {
        SelectCategory screen = start(SelectCategory.class, null);
        list((RecyclerView) screen.findViewById(R.id.rec_category), 3);
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select atleast one Category", toast());
        assertNull(next(screen));
    }

    @Test
    public void changingCategoriesShowsTheSavedChoicesSelected() throws Exception {
        // Seeds a saved category "2" and sub-category "21" with KEY_CHANGE_SUB set. commit writes
        // them synchronously, so they are in place before the activity reads them.
        prefs().edit().putBoolean(Prefs.KEY_CHANGE_SUB, true).putString(Prefs.KEY_CAT, "2")
                .putString(Prefs.KEY_SUB_CAT, "21").commit();
        SelectCategory screen = start(SelectCategory.class, null);
        RecyclerView categories = list((RecyclerView) screen.findViewById(R.id.rec_category), 3);
        // A selected row is expected to have a ColorDrawable background; with "2" saved, row 0
        // shows selected and row 1 does not.
        assertTrue(row(categories, 0).getBackground() instanceof ColorDrawable);
        assertFalse(row(categories, 1).getBackground() instanceof ColorDrawable);
        row(categories, 1).performClick();
        row(list(categories, 3), 0).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        // After the category taps and Next, two sub-category rows are expected. Pressing Next
        // without tapping any of them gives the sub-category toast and starts nothing.
        list((RecyclerView) screen.findViewById(R.id.rec_subcategory), 2);
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select atleast one Sub Category", toast());
        assertNull(next(screen));
    }
}
