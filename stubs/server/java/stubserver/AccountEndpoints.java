package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;

/**
 * The replacement server's account endpoints: the customer and FSO/DO logins, forgotten passwords,
 * the app's own sign-up and added outlets with their OTP, account activation, the profile and the
 * password change. Users are the data's "users" (passwords MD5-hashed, as the app sends them); a
 * sign-up waits in "signups" under its mobile number until its OTP is checked. OTPs the server
 * issues are kept in "otps", and the new passwords it sends in "sms", both by mobile number.
 */
class AccountEndpoints implements ShopServer.Endpoints {
    private final ShopServer server;
    private final Random random = new Random();

    AccountEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "Get_OutletNames":
                return outletNames(query.get("param"));
            case "Cust_Login":
                return customerLogin(query);
            case "FSO_Login":
                return fsoLogin(query);
            case "Forgot_Password":
                return forgotPassword(body.optString("mobile"));
            case "forgot_pwd":
                return forgotPassword(query.get("param"), query.get("outlet_name"));
            case "fso_forgot_pwd":
                return fsoForgotPassword(query.get("param"), query.get("cust_type"));
            case "fso_retailer_signup":
                return signUp(body.getJSONObject("cust_details"));
            case "Resend_Otp":
                return resendOtp(query.get("param"));
            case "send_otp":
                return sendOtp(body.optString("Mobile_No"));
            case "CheckOTP":
                return checkOtp(body.optString("Mobile_No"), body.optString("otp"));
            case "get_profile":
                return profile(body.optString("User_No"));
            case "update_profile":
                return updateProfile(body);
            case "Update_Prof":
                return updateBasicProfile(body);
            case "Change_PWD":
                return changePassword(body);
            default:
                return null;
        }
    }

    /** A customer's outlets by mobile number; an empty list for a number that has none. */
    private JSONObject outletNames(String mobile) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject user = server.user(mobile, "Self");
        for (int i = 0; user != null && i < user.getJSONArray("accounts").length(); i++) {
            result.put(new JSONObject().put("outlet_name", user.getJSONArray("accounts").getJSONObject(i).getString("OutletName")));
        }
        JSONObject reply = new JSONObject().put("result", result);
        return user != null ? reply
                : reply.put("message", "Your number is not registered with us. Please contact our customer care for sign up.");
    }

    private JSONObject customerLogin(Map<String, String> query) throws JSONException {
        JSONObject user = server.user(query.get("username"), "Self");
        if (user != null && user.getString("password").equals(query.get("password"))) {
            JSONArray accounts = user.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getString("OutletName").equals(query.get("outlet_name"))) {
                    JSONObject customer = new JSONObject().put("no", account.getString("UserNo"))
                            .put("name", account.getString("UserName")).put("mobile", user.getString("mobile"))
                            .put("email", account.optString("Email_ID"));
                    return new JSONObject().put("flag", "0").put("customer", customer);
                }
            }
        }
        return ShopServer.flag("1", "Invalid mobile number or password.");
    }

    private JSONObject fsoLogin(Map<String, String> query) throws JSONException {
        JSONObject user = server.user(query.get("username"), query.get("cust_type"));
        if (user == null || !user.getString("password").equals(query.get("password"))) {
            return ShopServer.flag("1", "Invalid mobile number or password.");
        }
        JSONObject account = user.getJSONArray("accounts").getJSONObject(0);
        JSONObject fso = new JSONObject().put("fso_no", account.getString("UserNo"))
                .put("fso_name", account.getString("UserName")).put("mobile_no", user.getString("mobile"))
                .put("email_id", account.optString("Email_ID"));
        return new JSONObject().put("flag", "0").put("fsoData", fso);
    }

    private JSONObject forgotPassword(String mobile) throws JSONException {
        JSONObject user = server.user(mobile, null);
        if (user == null) {
            return ShopServer.failure("This number is not registered with us.");
        }
        return new JSONObject().put("status", "true").put("message", sendNewPassword(user));
    }

    /** A customer's outlet must be named; each path sends a new password for the whole number. */
    private JSONObject forgotPassword(String mobile, String outletName) throws JSONException {
        JSONObject user = server.user(mobile, "Self");
        JSONArray accounts = user == null ? new JSONArray() : user.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("OutletName").equals(outletName)) {
                return ShopServer.flag("0", sendNewPassword(user));
            }
        }
        return ShopServer.flag("1", "This number is not registered with us.");
    }

    private JSONObject fsoForgotPassword(String mobile, String type) throws JSONException {
        JSONObject user = server.user(mobile, type);
        return user == null ? ShopServer.flag("1", "This number is not registered with us.") : ShopServer.flag("0", sendNewPassword(user));
    }

    private String sendNewPassword(JSONObject user) throws JSONException {
        String password = String.format("%04d", random.nextInt(10000));
        user.put("password", md5(password));
        kept("sms").put(user.getString("mobile"), "Your new password is " + password + ".");
        return "A new password has been sent to your registered mobile number.";
    }

    /**
     * The app's own sign-up (channel "M"): a new customer ("I") or a new outlet for a customer
     * ("B"). It waits for its OTP. Other channels belong to the field-sales endpoints.
     */
    private JSONObject signUp(JSONObject details) throws JSONException {
        if (!details.optString("channel").equals("M")) {
            return null;
        }
        String mobile = details.getString("mobile");
        JSONObject user = server.user(mobile, null);
        JSONObject signup = new JSONObject().put("store_no", details.optString("store_no"));
        if (details.getString("cust_type").equals("B")) {
            if (user == null || outlet(user, details.getString("outlet_name")) != null) {
                return ShopServer.failure("This outlet is already registered.");
            }
        } else if (user != null) {
            return ShopServer.failure("This number is already registered.");
        } else {
            signup.put("password", details.getString("password"));
        }
        signup.put("account", new JSONObject().put("UserNo", server.nextCustomerNo())
                .put("UserName", details.getString("name")).put("OutletName", details.getString("outlet_name")));
        signups().put(mobile, signup);
        issueOtp(mobile);
        return new JSONObject().put("status", "true").put("message", "OTP has been sent on your mobile number.");
    }

    /** "0": an OTP sent for a waiting sign-up; "7": the number is already active; "2": unknown. */
    private JSONObject resendOtp(String mobile) throws JSONException {
        if (signups().has(mobile)) {
            issueOtp(mobile);
            return ShopServer.flag("0", "OTP has been sent on your mobile number.");
        }
        if (server.user(mobile, null) != null) {
            return ShopServer.flag("7", "Your number is already activated. Please login.");
        }
        return ShopServer.flag("2", "User is not registered. Please sign up.");
    }

    private JSONObject sendOtp(String mobile) throws JSONException {
        if (server.user(mobile, null) == null) {
            return ShopServer.failure("This number is not registered with us.");
        }
        issueOtp(mobile);
        return new JSONObject().put("status", "true").put("message", "OTP has been sent on your mobile number.");
    }

    /** The OTP last issued to the number; a waiting sign-up becomes an account. */
    private JSONObject checkOtp(String mobile, String otp) throws JSONException {
        JSONObject otps = kept("otps");
        if (!otp.equals(otps.optString(mobile, null))) {
            return ShopServer.failure("Invalid OTP. Please try again.");
        }
        otps.remove(mobile);
        JSONObject signup = (JSONObject) signups().remove(mobile);
        if (signup != null) {
            JSONObject account = signup.getJSONObject("account");
            JSONObject user = server.user(mobile, null);
            if (user == null) {
                user = new JSONObject().put("mobile", mobile).put("password", signup.getString("password"))
                        .put("type", "Self").put("accounts", new JSONArray());
                server.state().getJSONArray("users").put(user);
            }
            user.getJSONArray("accounts").put(account);
            JSONArray stores = server.state().getJSONArray("stores");
            for (int i = 0; i < stores.length(); i++) {
                if (stores.getJSONObject(i).getString("store_no").equals(signup.getString("store_no"))) {
                    stores.getJSONObject(i).getJSONArray("customers").put(account.getString("UserNo"));
                }
            }
        }
        return new JSONObject().put("status", "true").put("message", "OTP verified.");
    }

    private JSONObject profile(String userNo) throws JSONException {
        JSONObject user = server.owner(userNo);
        if (user == null) {
            return ShopServer.failure("No such user.");
        }
        JSONObject account = ShopServer.account(user, userNo);
        boolean self = user.getString("type").equals("Self");
        JSONObject data = new JSONObject().put("User_No", userNo)
                .put("Cust_Name", self ? account.getString("UserName") : "")
                .put("FSO_Name", self ? "" : account.getString("UserName"))
                .put("Outlet_Name", account.optString("OutletName")).put("Mobile_No", user.getString("mobile"));
        for (String key : new String[] {"GSTIN", "PAN", "Email_ID", "License_No", "License_Expiry_Date"}) {
            data.put(key, account.optString(key));
        }
        return new JSONObject().put("status", "true").put("data", data);
    }

    private JSONObject updateProfile(JSONObject body) throws JSONException {
        JSONObject user = server.owner(body.optString("User_No"));
        if (user == null) {
            return ShopServer.failure("No such user.");
        }
        JSONObject account = ShopServer.account(user, body.getString("User_No"));
        boolean self = user.getString("type").equals("Self");
        account.put("UserName", body.getString(self ? "Cust_Name" : "FSO_Name"));
        if (self) {
            account.put("OutletName", body.getString("Outlet_Name"));
        }
        for (String key : new String[] {"GSTIN", "PAN", "Email_ID", "License_No", "License_Expiry_Date"}) {
            account.put(key, body.optString(key));
        }
        return new JSONObject().put("status", "true").put("message", "Your profile has been updated.");
    }

    /** Name, and the email when one is sent. */
    private JSONObject updateBasicProfile(JSONObject body) throws JSONException {
        JSONObject user = server.owner(body.optString("Cust_No"));
        if (user == null) {
            return ShopServer.failure("No such user.");
        }
        JSONObject account = ShopServer.account(user, body.getString("Cust_No"));
        account.put("UserName", body.getString("name"));
        if (body.has("email")) {
            account.put("Email_ID", body.getString("email"));
        }
        return new JSONObject().put("status", "true").put("message", "Your profile has been updated.");
    }

    private JSONObject changePassword(JSONObject body) throws JSONException {
        JSONObject user = server.owner(body.optString("Cust_No"));
        if (user == null || !user.getString("password").equals(body.optString("Old_Password"))) {
            return ShopServer.failure("Your old password does not match.");
        }
        user.put("password", body.getString("Password"));
        return new JSONObject().put("status", "true").put("message", "Your password has been changed.");
    }

    private static JSONObject outlet(JSONObject user, String outletName) throws JSONException {
        JSONArray accounts = user.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optString("OutletName").equalsIgnoreCase(outletName)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject signups() throws JSONException {
        return kept("signups");
    }

    /** One of the server's own lists by mobile number ("signups", "otps", "sms"), made when first used. */
    private JSONObject kept(String key) throws JSONException {
        if (server.state().optJSONObject(key) == null) {
            server.state().put(key, new JSONObject());
        }
        return server.state().getJSONObject(key);
    }

    private void issueOtp(String mobile) throws JSONException {
        kept("otps").put(mobile, String.format("%04d", random.nextInt(10000)));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
