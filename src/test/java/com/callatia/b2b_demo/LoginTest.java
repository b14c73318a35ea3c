/*
 * Robolectric tests of login through the general button and the customer, FSO and delivery
 * buttons, of forgot password and of logout, against a local stub server. Each test starts a fresh
 * server, builds MainActivity and selects the drawer's login item before acting, and the server is
 * stopped afterwards. Results come from the fragment in R.id.frame, static AppConstants fields,
 * SessionManager, the visible drawer items and the server's JSON state. The package-level alert
 * and dialogMessage helpers read the newest showing alert, and they are shared with other tests.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.StartTest.visibleItems;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.ChangeOutletFragment;
import com.callatia.b2b_demo.fragment.BuyerSelectFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.ProcessOrderFragment;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.s244_myfamilymart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/** A customer logs in from the drawer and lands on the supplier's home categories. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new server per test, so password changes and SMS records stay within one test.
     */
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        server = new ShopServer(ShopServer.loadData());
        server.start();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.login));
        waitFor(() -> screen() instanceof LoginFragment);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Pending transactions are run first so a just-requested replace is visible.
     */
    private Fragment screen() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void logIn(String mobile, String password) {
        ((EditText) main.findViewById(R.id.etnumber)).setText(mobile);
        ((EditText) main.findViewById(R.id.etpassword)).setText(password);
        main.findViewById(R.id.Login_btn).performClick();
    }

    /** The alert shown last and still showing (progress dialogs aside), or null. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from newest to oldest, skipping anything that is not an
        // AlertDialog or is no longer showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String dialogMessage() {
        // Null while no alert shows, which is what waitFor conditions poll on.
        return alert() == null ? null : ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void customerLandsOnTheSuppliersHomeCategories() throws Exception {
        logIn("9876543210", "1234");
        waitFor(() -> screen() instanceof CategoryFragment && groups().size() > 0);
        // Login sets the static store number to the customer's single store.
        assertEquals("S1", AppConstants.storeNo);
        assertEquals(List.of("Beverages", "Snacks", "Shop by Brand"), groups());
        List<Integer> drawer = visibleItems(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu());
        // A logged-in customer sees the account items, and neither the login nor the Supplier
        // item.
        assertTrue(drawer.containsAll(List.of(R.id.Logout, R.id.address, R.id.profile, R.id.order, R.id.Favorite, R.id.cart, R.id.terms_condn)));
        assertFalse(drawer.contains(R.id.login));
        assertFalse(drawer.contains(R.id.Supplier));
    }

    private List<String> groups() {
        List<String> names = new ArrayList<>();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listpost);
        // A missing list or adapter gives an empty list, so the wait can poll before the
        // categories load.
        ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            // getGroupView with a null convertView builds a fresh row, so the name can be read
            // without the list being laid out.
            names.add(((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.txtcat)).getText().toString());
        }
        return names;
    }

    @Test
    public void customerWithSeveralOutletsChoosesAnOutletFirst() throws Exception {
        // This customer has two outlets, so an outlet must be chosen before the home screen.
        logIn("9876500001", "4321");
        waitFor(() -> screen() instanceof ChangeOutletFragment);
        assertEquals(List.of("Asha Mart", "Asha Mart Annexe"), AppConstants.outletNames);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        logIn("9876543210", "9999");
        // The message comes from the server, so the test waits for it.
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid mobile number or password.", dialogMessage());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void nineDigitMobileIsRefusedByTheApp() throws Exception {
        logIn("987654321", "1234");
        // Checked right after the click with no wait: the length check runs in the app and shows
        // its alert at once.
        assertEquals(main.getString(R.string.PhoneError), dialogMessage());
    }

    /**
     * Like logIn but with the chosen role's button.
     */
    private void logInWith(int button, String mobile, String password) {
        ((EditText) main.findViewById(R.id.etnumber)).setText(mobile);
        ((EditText) main.findViewById(R.id.etpassword)).setText(password);
        main.findViewById(button).performClick();
    }

    @Test
    public void customerButtonWithOneOutletLandsOnTheSuppliersHome() throws Exception {
        logInWith(R.id.btnCustomer_Login, "9876543210", "1234");
        waitFor(() -> screen() instanceof CategoryFragment && groups().size() > 0);
        assertEquals("C101", new SessionManager(main).getCustomerNo());
        assertEquals("S1", AppConstants.storeNo);
    }

    @Test
    public void customerButtonWithSeveralOutletsListsThemWithTheSamePassword() throws Exception {
        logInWith(R.id.btnCustomer_Login, "9876500001", "4321");
        // Waits for the adapter too, since the outlet list is filled after the fragment appears.
        waitFor(() -> screen() instanceof ChangeOutletFragment
                && ((android.widget.ListView) main.findViewById(R.id.OutletList)).getAdapter() != null);
        assertEquals(2, ((android.widget.ListView) main.findViewById(R.id.OutletList)).getAdapter().getCount());
    }

    @Test
    public void fsoButtonOpensTheBuyerDayScreen() throws Exception {
        logInWith(R.id.btnFSO_Login, "9876500009", "5555");
        waitFor(() -> screen() instanceof BuyerSelectFragment);
        assertEquals("F201", new SessionManager(main).getFsoNo());
        // The credentials are not in the URL, so no cache key holds them.
        assertNull(AppController.getInstance().getRequestQueue().getCache().get("1-" + main.getString(R.string.domain_name)
                + main.getString(R.string.FSO_Login) + "username=9876500009&password=" + AppUtils.md5Hash("5555") + "&cust_type=FSO"));
        List<Integer> drawer = visibleItems(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu());
        // The FSO drawer has Retailer and Logout but not the terms item.
        assertTrue(drawer.containsAll(List.of(R.id.Logout, R.id.Retailer)));
        assertFalse(drawer.contains(R.id.terms_condn));
    }

    @Test
    public void deliveryUserLandsOnProcessOrders() throws Exception {
        logIn("9876500010", "1111");
        waitFor(() -> screen() instanceof ProcessOrderFragment);
        // The general login sets the login type from the user's role.
        assertEquals("DO", AppConstants.loginType);
        assertFalse(visibleItems(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()).contains(R.id.terms_condn));
    }

    @Test
    public void doButtonLandsTheDeliveryUserOnProcessOrders() throws Exception {
        logInWith(R.id.btnDO_Login, "9876500010", "1111");
        waitFor(() -> screen() instanceof ProcessOrderFragment);
    }

    @Test
    public void fsoCredentialsOnTheDoButtonGetTheServersMessage() throws Exception {
        // The DO button refuses FSO credentials with the server's own message.
        logInWith(R.id.btnDO_Login, "9876500009", "5555");
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid mobile number or password.", dialogMessage());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void threeDigitPasswordIsRefusedByTheApp() throws Exception {
        logInWith(R.id.btnFSO_Login, "9876500009", "555");
        // Three digits are refused in the app, before any request.
        assertEquals("Please Enter 4 Digit Password", dialogMessage());
    }

    @Test
    public void forgotPasswordOnEachPathSendsANewPassword() throws Exception {
        String sent = "A new password has been sent to your registered mobile number.";
        ((EditText) main.findViewById(R.id.etnumber)).setText("9876543210");
        // The general forgot-password link uses the number typed in the mobile field.
        main.findViewById(R.id.Forgot_Password_tv).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(sent, dialogMessage());
        // Dismissing is needed because alert skips dialogs that are not showing, so the next wait
        // then sees only the new message.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) main.findViewById(R.id.etnumber)).setText("9876500001");
        main.findViewById(R.id.txtforgotCust).performClick();
        // The spinner holds this customer's two outlets; the second one is picked.
        waitFor(() -> ((Spinner) main.findViewById(R.id.spinner1)).getCount() == 2);
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1);
        main.findViewById(R.id.btnverify).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(sent, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) main.findViewById(R.id.etnumber)).setText("9876500009");
        main.findViewById(R.id.txtforgotFSO).performClick();
        main.findViewById(R.id.btnverify).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(sent, dialogMessage());
        // The server's sms object is keyed by mobile number, one entry for each of the three
        // paths.
        assertTrue(server.state().getJSONObject("sms").keySet().containsAll(List.of("9876543210", "9876500001", "9876500009")));
        // Removing all non-digits from the SMS text leaves the new password.
        String newPassword = server.state().getJSONObject("sms").getString("9876500009").replaceAll("\\D", "");
        // The server keeps the MD5 of that password for the FSO, the third user in its data.
        assertEquals(com.callatia.b2b_demo.Util.AppUtils.md5Hash(newPassword), server.state().getJSONArray("users").getJSONObject(2).getString("password"));
    }

    @Test
    public void forgotPasswordForAnUnknownNumberShowsTheServersMessage() throws Exception {
        ((EditText) main.findViewById(R.id.etnumber)).setText("9000000000");
        main.findViewById(R.id.Forgot_Password_tv).performClick();
        waitFor(() -> dialogMessage() != null);
        // An unknown number gets the server's message, not a local one.
        assertEquals("This number is not registered with us.", dialogMessage());
    }

    @Test
    public void logoutClearsTheSessionAndShowsTheGuestsDrawer() throws Exception {
        logIn("9876543210", "1234");
        waitFor(() -> screen() instanceof CategoryFragment);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.Logout));
        waitFor(() -> screen() instanceof LoginFragment);
        assertFalse(new SessionManager(main).isLoggedIn());
        // After logout only login, ActiveUser and the terms item are visible, in that order.
        assertEquals(List.of(R.id.login, R.id.ActiveUser, R.id.terms_condn), visibleItems(drawer.getMenu()));
    }
}
