package com.callatia.b2b_demo.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in the "session" preferences so that it outlives the process.
 */
public class SessionManager {
    private static final String PREFS = "session";
    private static final String KEY_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USER_NAME = "userName";

    /** "Yes" or "No", set by the launch screen. */
    public static String networkStatus = "No";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether a user is logged in; the launch screen asks this before the app opens. */
    public boolean checkSession() {
        return isLoggedIn();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public String getUserName() {
        return pref.getString(KEY_USER_NAME, "");
    }

    public void clearSession() {
        pref.edit().clear().commit();
    }
}
