/*
 * Stores the signed-in user's session in the app's default SharedPreferences and reads it back.
 * The session holds a username, an email, a numeric id and a logged-in flag, and two more keys,
 * for a profile-picture path and an account-type flag, are only ever removed here. Each setter
 * writes one key and applies it. Each getter falls back to a default when the key is absent.
 * Reading the id also converts an id saved as a string into a long.
 */
package com.miderio.myndquest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefActivity {

    static final String PREF_LOGGEDIN_USER_EMAIL = "logged_in_email";
    static final String PREF_LOGGEDIN_USER_USERID = "logged_in_id";
    static final String PREF_LOGGEDIN_USER_USERNAME = "logged_in_username";
    static final String PREF_USER_LOGGEDIN_STATUS = "logged_in_status";

    static final String PREF_G_PLUS_PROFILE_PIC_PATH = "g_plus_profile_pic_path";
    static final String PREF_G_PLUS_USER = "is_g_plus_user";

    /**
     * Every method goes through this, so all keys share the single app-wide default preferences
     * file with any other code that uses it.
     */
    public static SharedPreferences getSharedPreferences(
            Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setLoggedInUserName(Context ctx, String userName) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_LOGGEDIN_USER_USERNAME, userName);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }
    public static void setLoggedInEmail(Context ctx, String email) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_LOGGEDIN_USER_EMAIL, email);
        editor.apply();
    }

    public static String getLoggedInUserName(Context ctx) {
        // An empty string means no username has been saved.
        return getSharedPreferences(ctx).getString(PREF_LOGGEDIN_USER_USERNAME, "");
    }
    public static void setLoggedInUserId(Context ctx, long id) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putLong(PREF_LOGGEDIN_USER_USERID, id);
        editor.apply();
    }

    /**
     * Returns 0 when no id is stored. If the key holds a String, getLong throws
     * ClassCastException, and the value is parsed and stored again as a long. For example, "42"
     * becomes 42L. A non-numeric string makes parseLong throw NumberFormatException out of this
     * method.
     */
    public static long getLoggedInUserId(Context ctx) {
        long user_id = 0;
        try{
            user_id = getSharedPreferences(ctx).getLong(PREF_LOGGEDIN_USER_USERID,0);
        }
        catch (ClassCastException cce)
        {
            cce.printStackTrace();

            long int_id = Long.parseLong(getSharedPreferences(ctx).getString(PREF_LOGGEDIN_USER_USERID, ""));
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            // The removal is applied before the long is put under the same key, so the old String
            // entry is gone first.
            editor.remove(PREF_LOGGEDIN_USER_USERID).apply();
            editor.putLong(PREF_LOGGEDIN_USER_USERID, int_id).apply();
            // Reading back returns the value exactly as now stored.
            user_id = getSharedPreferences(ctx).getLong(PREF_LOGGEDIN_USER_USERID,0);
        }
        return user_id;
    }
    public static void setUserLoggedInStatus(Context ctx, boolean status) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_USER_LOGGEDIN_STATUS, status);
        editor.apply();
    }

    public static boolean getUserLoggedInStatus(Context ctx) {
        // With false as the default, a device that has never saved the flag counts as logged out.
        return getSharedPreferences(ctx).getBoolean(
                PREF_USER_LOGGEDIN_STATUS, false);
    }

    public static void clearLoggedInUserName(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.remove(PREF_LOGGEDIN_USER_USERNAME);
        editor.remove(PREF_LOGGEDIN_USER_EMAIL);
        editor.remove(PREF_LOGGEDIN_USER_USERID);
        editor.remove(PREF_USER_LOGGEDIN_STATUS);
        editor.remove(PREF_G_PLUS_PROFILE_PIC_PATH);
        editor.remove(PREF_G_PLUS_USER);
        // clear() drops every key in the default preferences file, not just the session keys
        // removed above, so any other setting kept there is lost too.
        editor.clear();
        editor.apply();
    }
}
