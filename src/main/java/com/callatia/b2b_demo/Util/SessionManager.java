package com.callatia.b2b_demo.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in the "session" preferences so that it outlives the process. The
 * customer number is the customer's own for a customer login ("Self"), and the retailer an FSO
 * has chosen for an FSO; the user number is the logged-in user's own.
 */
public class SessionManager {
    private static final String PREFS = "session";
    private static final String KEY_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USER_NO = "userNo";
    private static final String KEY_CUSTOMER_NO = "customerNo";
    private static final String KEY_FSO_NO = "fsoNo";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ORDER_JSON = "orderJson";
    private static final String KEY_TRANSACTION_ID = "transactionId";

    /** "Yes" or "No", set by the launch screen. */
    public static String networkStatus = "No";

    /** How many retailers the logged-in FSO serves. */
    public int retailerCount = 0;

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

    /** A customer ("Self") logs in, or updates the details of the session. */
    public void createLoginSession(String customerNo, String name, String mobile, String email) {
        // For a customer the customer number is also the user number. commit writes at once, so
        // the next screen reads the new session.
        pref.edit().putBoolean(KEY_LOGGED_IN, true).putString(KEY_USER_NO, customerNo)
                .putString(KEY_CUSTOMER_NO, customerNo).putString(KEY_USER_NAME, name)
                .putString(KEY_MOBILE, mobile).putString(KEY_EMAIL, email).commit();
    }

    /** An FSO or DO logs in. */
    public void createFsoLoginSession(String fsoNo, String name, String mobile, String email) {
        // The FSO number is also the user number; the customer number is not touched here, and
        // saveRetailerDetails sets it.
        pref.edit().putBoolean(KEY_LOGGED_IN, true).putString(KEY_USER_NO, fsoNo)
                .putString(KEY_FSO_NO, fsoNo).putString(KEY_USER_NAME, name)
                .putString(KEY_MOBILE, mobile).putString(KEY_EMAIL, email).commit();
    }

    public void saveFsoNo(String fsoNo) {
        pref.edit().putString(KEY_FSO_NO, fsoNo).commit();
    }

    /** An FSO picks the retailer to order for; the two pin codes are not kept. */
    public void saveRetailerDetails(String customerNo, String fsoNo, String pinCode, String deliveryPinCode) {
        pref.edit().putString(KEY_CUSTOMER_NO, customerNo).putString(KEY_FSO_NO, fsoNo).commit();
    }

    /** The order being paid for online, as sent to the server. */
    public void saveOrderJson(String orderJson) {
        pref.edit().putString(KEY_ORDER_JSON, orderJson).commit();
    }

    /** The payment gateway's transaction for that order. */
    public void setTransactionId(String transactionId) {
        pref.edit().putString(KEY_TRANSACTION_ID, transactionId).commit();
    }

    public String getUserNo() {
        // Each getter gives an empty string for a value never stored.
        return pref.getString(KEY_USER_NO, "");
    }

    public String getCustomerNo() {
        return pref.getString(KEY_CUSTOMER_NO, "");
    }

    public String getFsoNo() {
        return pref.getString(KEY_FSO_NO, "");
    }

    public String getUserName() {
        return pref.getString(KEY_USER_NAME, "");
    }

    public String getMobile() {
        return pref.getString(KEY_MOBILE, "");
    }

    public String getEmail() {
        return pref.getString(KEY_EMAIL, "");
    }

    public void clearSession() {
        // Removes every key, the logged-in flag, order and transaction included, so isLoggedIn
        // turns false.
        pref.edit().clear().commit();
    }
}
