package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one private preferences file named by PREFS_NAME.
 */
public class Prefs {
    public static String PREFS_NAME = "ShrdP";

    public static String KEY_AUTH = "auth";
    public static String KEY_UID = "uid";
    public static String KEY_LOGIN = "login";
    public static String KEY_FCM = "fcm";
    public static String KEY_CAT = "Cat";
    public static String KEY_SUB_CAT = "SubCat";
    public static String KEY_SELECTED_CAT = "SelectedCat";
    public static String KEY_NAME = "name";
    public static String KEY_EMAIL = "email";
    public static String KEY_PIC = "pic";
    public static String KEY_FIRST_TIME = "firstTym";
    public static String KEY_GUEST_LOGIN = "GuestLogin";
    public static String KEY_NIGHT_MODE = "NIGHT_MODE";
    public static String KEY_CHANGE_SUB = "changeSub";

    /**
     * Function to save string value in SharedPreferences
     *
     * @param _context pass Activity context
     * @param pKey     Pass Identification Key
     * @param pVal     pass String Value
     */
    public static void putString(Activity _context, String pKey, String pVal) {
        SharedPreferences.Editor preferenceEditor = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

        preferenceEditor.putString(pKey, pVal);
        // apply writes asynchronously and commit then writes synchronously, so this call blocks
        // until the value is on disk.
        preferenceEditor.apply();
        preferenceEditor.commit();
    }

    //<..........Shared Prefs....>
    //region
    /**
     * Function to save Boolean value in SharedPreferences
     *
     * @param _context pass Activity context
     * @param pKey     Pass Identification key
     * @param _value   pass Boolean value.
     */
    public static void putBoolean(Activity _context, String pKey, boolean _value) {
        SharedPreferences.Editor preferenceEditor = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean(pKey, _value);
        preferenceEditor.apply();
        // As in putString, the synchronous commit makes this call wait for the disk write.
        preferenceEditor.commit();
    }

    /**
     * Function to get Boolean value from SharedPreferences
     *
     * @param _context pass Activity context
     * @param pKey     Pass Identification key
     */
    public static boolean getBoolean(Activity _context, String pKey) {
        SharedPreferences _prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return _prefs.getBoolean(pKey, false);
    }

    /**
     * Function to get String value from SharedPreferences
     *
     * @param _context pass Activity context
     * @param pKey     Pass Identification key name
     */
    public static String getString(Activity _context, String pKey) {
        SharedPreferences _prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, never null, so callers cannot tell an unset key
        // from an empty value.
        return _prefs.getString(pKey, "");
    }
    //endregion
}
