/*
 * Static helper class that every screen shares. It holds process-wide session values, flags and
 * lists, and it offers small UI helpers: toasts, alert dialogs, expand and collapse animations,
 * and a click fade. It also provides date strings, an MD5 hex digest, a network check and the HTTP
 * headers for server requests. The static block fills the list fields that have no initializer
 * when the class first loads, so they are non-null from the first access. showErrorDialog and
 * showMessage add a fixed title or prefix and then call showAlert and showToast, and none of the
 * shared state is guarded by locking.
 */
package com.callatia.b2b_demo.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.b2b_demo.model.AppConfig;
import com.callatia.b2b_demo.model.Catalog;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.RetryOrder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AppUtils {
    /**
     * Every field is static, so the whole process has one copy, and a change made on any screen is
     * seen by all others.
     */
    public static AppConfig requestHelper;
    public static ArrayList<OrderRecord> items;
    public static ArrayList<JSONObject> jsonItems;
    public static ArrayList<OrderRecord> itemsCopy;
    public static ArrayList<String> searchStopWords;
    public static ArrayList<OrderRecord> itemsTemp;
    public static ArrayList<OrderRecord> itemsExtra;
    public static ArrayList<Object> objects;
    public static ArrayList<AccountInfo> addresses;
    public static ArrayList<JSONObject> jsonObjects;
    public static ArrayList<JSONObject> jsonResults;
    /**
     * Counters start at zero and the string flags start as "no". The flags are compared as text,
     * so spelling and case matter; paymentInProgress starts as "No" with a capital.
     */
    public static int requestCount=0;
    public static ProgressDialog progressDialog;
    public static int retryCount=0;
    public static String sessionId="";
    public static String userId = "";
    public static String loginFlag = "no";
    /** The cart and the favourites of the customer being served, as the server last gave them. */
    public static ArrayList<OrderRecord> cartItems = new ArrayList<OrderRecord>();
    public static ArrayList<OrderRecord> favoriteItems = new ArrayList<OrderRecord>();
    /** Orders placed today (FSO), kept with the "TODAY_ORDERS" preference. */
    public static ArrayList<JSONObject> todayOrders = new ArrayList<JSONObject>();
    /** Collections recorded while offline, kept with the "OFFLINE_TRANSACTIONS" preference. */
    public static ArrayList<JSONObject> offlineTransactions = new ArrayList<JSONObject>();
    /** "yes" right after an order is placed, until the order list has shown it. */
    public static String orderPlacedFlag = "no";
    /** The order whose online payment may be retried, and "yes" while one is pending. */
    public static RetryOrder retryModel = new RetryOrder();
    public static String retryPayment = "no";
    /** "Yes" while an online payment is under way, and the order it pays for. */
    public static String paymentInProgress = "No";
    public static Catalog orderStore = new Catalog();

    static {
        requestHelper = new AppConfig();
        items = new ArrayList<OrderRecord>();
        jsonItems = new ArrayList<JSONObject>();
        itemsCopy = new ArrayList<OrderRecord>();
        // The leading and trailing spaces are part of each stop phrase, and "get " appears twice
        // in the list.
        searchStopWords = new ArrayList(Arrays.asList(" of ", "from ", "under ", "in ", "find ", "search", "get ", "part number",
                "OEM number ", "oem number ", "please", "ok ", "auto de ", "make", "model", "year", "product name ", "get ",
                "i ", "want ", "can ", "you ", "me ", "give "));
        itemsTemp = new ArrayList<OrderRecord>();
        itemsExtra = new ArrayList<OrderRecord>();
        objects = new ArrayList<Object>();
        addresses = new ArrayList<AccountInfo>();
        jsonObjects = new ArrayList<JSONObject>();
        jsonResults = new ArrayList<JSONObject>();
    }


    /**
     * Formats the current moment in the default time zone as a four-digit year, a month and a day
     * joined by hyphens. A new SimpleDateFormat is made per call because that class is not
     * thread-safe.
     */
    public static String getCurrentDate() {
        Calendar cl = Calendar.getInstance();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        String cr = sp.format(cl.getTime());
        return cr;
    }

    /**
     * Returns the MD5 digest of the string's bytes, in the platform default charset, as 32
     * lowercase hex characters. It returns null if the MD5 algorithm is unavailable.
     */
    public static String md5Hash(String input) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1, 3) keeps any leading zero:
                // byte 0x0A gives 0x10A, then "10a", then "0a". Masking with 0xFF first turns a
                // negative byte such as -1 into 255, giving "1ff" and then "ff".
                hexString.append(Integer.toHexString(0x0100
                        + (messageDigest[i] & 0x00FF)).substring(1, 3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }


    /**
     * Grows a view from zero to its measured height. The final frame switches to WRAP_CONTENT so
     * that later content changes still resize the view.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        // The height is set to zero before the view is made visible, so it never flashes at full
        // size; this also overwrites whatever height collapse left behind.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is two milliseconds per dp of height: 300 px at density 2.0 is 150 dp,
        // giving 300 ms. The int cast truncates, and a zero-height view gets a zero duration.
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its last measured height to nothing and then hides it. The view must
     * already have been laid out, otherwise its measured height is 0 and it is hidden with no
     * visible shrink.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // On the final frame only the visibility changes. The layout height keeps its
                    // last small value, which the next expand resets to zero.
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is half that of expand: 300 px at density 2.0 is 150 dp, giving 150 ms.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * Hides the soft keyboard for the window that holds the given view, using that view's window
     * token.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Method to show toast
     */
    public static void showToast(String msg, Context context) {
        // Any exception from making or showing the toast is swallowed, so a failed toast never
        // reaches the caller.
        try {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, msg, duration);
            toast.show();
        } catch (Exception e) {

        }
    }

    /** The description the daily sales chart shows in its corner. */
    public static String getChartDescription() {
        return "Order amount and count per day";
    }

    /**
     * Shows a dialog that only its OK button closes. The context must be an Activity because it is
     * cast to one, and nothing is shown once that activity is finishing, so no window is added to
     * an activity that is going away.
     */
    public static void showAlert(String title, String msg, Context context) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNeutralButton(
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        if (!((Activity) context).isFinishing() && !alertDialog.isShowing()) {
            alertDialog = builder.show();

        }
    }

    /**
     * An error alert titled "Error" with the given message.
     */
    public static void showErrorDialog(String msg, Context context) {
        showAlert("Error", msg, context);
    }

    /**
     * A toast of the title and message; callers may pass the application context.
     */
    public static void showMessage(String title, String msg, Context context) {
        // The toast text is the title, a colon and a space, then the message, for example "Saved:
        // Address updated".
        showToast(title + ": " + msg, context);
    }

    /**
     * A short fade that shows the tapped view was clicked.
     */
    public static void animateClick(View view, Context context) {
        // Fades to 40 percent opacity in 100 ms, and the single reverse repeat fades back, so the
        // effect lasts 200 ms and ends fully opaque.
        Animation fade = new AlphaAnimation(1f, 0.4f);
        fade.setDuration(100);
        fade.setRepeatCount(1);
        fade.setRepeatMode(Animation.REVERSE);
        view.startAnimation(fade);
    }

    /**
     * Returns true only if mobile or Wi-Fi is connected or connecting. A missing connectivity
     * service gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifiConnected = false;
        boolean mobileConnected = false;
        if (connMgr != null) {
            NetworkInfo activeNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            NetworkInfo wifiNwInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean isMobileAvailable = false;
            boolean isWifiAvailable = false;

            if (activeNetworkInfo != null) {
                isMobileAvailable = activeNetworkInfo.isAvailable();
            }


            if ((wifiNwInfo != null) && (wifiNwInfo.isAvailable())) {
                isWifiAvailable = true;
            }

            // When neither network type is available, it returns before any connection state is
            // read.
            if (!isWifiAvailable && !isMobileAvailable) {
                return false;
            }


            if (activeNetworkInfo != null) {
                mobileConnected = activeNetworkInfo.isConnectedOrConnecting();
            }

            if (wifiNwInfo != null) {
                wifiConnected = wifiNwInfo.isConnectedOrConnecting();
            }
        }


        return mobileConnected || wifiConnected;
    }
    /**
     * The pattern "y" yields the full year digits, and Locale.ENGLISH keeps them as ASCII digits
     * whatever the device language is.
     */
    public static String getYear(){
        Date d = Calendar.getInstance().getTime(); // Get Calendar Instance
        SimpleDateFormat dayformat = new SimpleDateFormat("y", Locale.ENGLISH); //Set Pattern and Locale Optionally
        long time = d.getTime();
        return dayformat.format(time);
    }

    /**
     * The pattern "EE" yields the short English day name, such as "Mon".
     */
    public static String getDayName(){
        Date d = Calendar.getInstance().getTime(); // Get Calendar Instance
        SimpleDateFormat dayformat = new SimpleDateFormat("EE", Locale.ENGLISH); //Set Pattern and Locale Optionally
        long time = d.getTime();
        return dayformat.format(time);
    }

    /**
     * Builds the headers that requests return from getHeaders: JSON as the accepted type, and HTTP
     * Basic authorization from a fixed user name and password. The credentials are Base64 encoded
     * with NO_WRAP so that no newline ends up inside the header value.
     */
    public static Map<String, String> getAuthHeaders() {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json; charset=utf-8");
        String creds = String.format("%s:%s", "YOUR_API_USERNAME", "YOUR_API_PASSWORD");
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", auth);

        return headers;
    }
}
