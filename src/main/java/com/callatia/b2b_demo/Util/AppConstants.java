package com.callatia.b2b_demo.Util;

import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Remark;

import java.util.ArrayList;

/**
 * Process-wide values of the logged-in user and the chosen supplier (store), set by the login,
 * outlet and supplier screens and read by the rest. Every field starts non-null.
 */
public class AppConstants {

    /** "Self" (a customer), "FSO" (field sales) or "DO" (delivery). */
    public static String loginType = "";
    /** The mobile number typed at login, and its password as sent. */
    public static String mobileNumber = "";
    public static String password = "";
    /** The FSO's or DO's own number. */
    public static String fsoNo = "";

    /** A customer's outlets as User_Login lists them: names, customer numbers and user names. */
    public static ArrayList<String> outletNames = new ArrayList<>();
    public static ArrayList<String> userNumbers = new ArrayList<>();
    public static ArrayList<String> userNames = new ArrayList<>();
    public static String selectedOutletName = "";
    /** The retailer an FSO orders for, as "cust_name - outlet_name". */
    public static String retailerName = "";
    /** The mobile number of a retailer an FSO signs up, or what the FSO last searched for. */
    public static String retailerMobileNo = "";
    /** The screen on show, where a screen names itself. */
    public static String currentScreen = "";

    /** How many suppliers serve the customer (Get_Suppliers' supplier_count). */
    public static int supplierCount = 0;

    /** The chosen supplier, as Get_Suppliers gives it. */
    public static String storeNo = "";
    public static String storeKey = "";
    public static String storeName = "";
    public static String storeAddress = "";
    public static String storeStatus = "";
    public static String minOrderAmt = "";
    public static String minOrderAmtWithoutCharge = "";
    public static String deliveryCharge = "";
    public static String deliveryTime = "";
    public static String deliveryLimit = "";
    public static String ratings = "";
    public static String imageUrl = "";
    public static String latitude = "";
    public static String longitude = "";
    public static String promotionalMessage = "";
    /** "Y" when the supplier splits an order by brand. */
    public static String splitOrder = "";

    /** The app's own store, which the delivery map shows before any supplier is chosen. */
    public static String STORE_LATITUDE = "19.07";
    public static String STORE_LONGITUDE = "72.87";
    public static String RADIUS_KM = "10";
    public static String MARKER_TITLE = "City Wholesale";

    /** The catalogue query: business, category level and parent category, and the brand. */
    public static String businessId = "";
    public static String catLevel = "";
    public static String parentCat = "";
    public static String brandNo = "";

    /** The product shown in the details screen: its slabs and images. */
    public static ArrayList<CartItem2> slabList = new ArrayList<>();
    public static ArrayList<Remark> productImages = new ArrayList<>();

    /** Texts the category screens show beside the cart: a title prefix and the shop messages. */
    public static String titlePrefix = "";
    public static String message = "";
    public static String showMessage = "";
    public static String minShopMessage = "";
    public static String minShopFlag = "";
    public static String searchType = "";
    public static String pageState = "";

    /** "Y" when an order is placed per brand, and when it spans several stores. */
    public static String brandWiseOrder = "";
    public static String multiStoreFlag = "";
    /**
     * This starts at "0", unlike the other flags, which start empty.
     */
    public static String customerFlagStatus = "0";

    /** An extra query parameter the app can append to a request; none when the key is empty. */
    public static String URL_SUFFIX_KEY = "";
    public static String URL_SUFFIX_VALUE = "";
    /** A query the delivery-charge page's URL ends with; none unless set. */
    public static String baseQuery = "";

    /** Read by the FSO's and DO's screens into their own fields, which nothing else reads. */
    public static String USER_NO = "";
    public static String CUST_NO = "";
    public static String SETTING_VALUE = "";
    public static String CONFIG_KEY = "";
    public static String companyId = "";
    public static String userId = "";
    public static String userName = "";
    public static String userEmail = "";
    public static String userAddress = "";
    public static String deliveryAddress = "";

    /** Read by CartFragment into its own fields, which nothing else reads. */
    public static String E = "";
    public static String F = "";
    public static String G = "";
    public static String J = "";
    public static String K = "";

    /** "&key=value" (the value URL-encoded) to append to a request's query, or "" when the key is empty. */
    public static String buildParams(String key, String value) {
        // A null or empty key gives "" whatever the value is.
        if (key == null || key.isEmpty()) {
            return "";
        }
        // Only the value is encoded, so the key must already be URL-safe. A null value becomes the
        // text "null". For example, ("lang", "en us") gives "&lang=en%20us".
        return "&" + key + "=" + android.net.Uri.encode(String.valueOf(value));
    }
}
