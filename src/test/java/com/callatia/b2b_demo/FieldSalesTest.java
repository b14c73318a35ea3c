/*
 * Drives the field-sales side of the app under Robolectric: each test logs in with a field-sales
 * number against a fresh ShopServer and starts on the buyer screen, whose pager holds an All page
 * and one retailer list per weekday. Tests pick retailers to make them the current customer,
 * search retailers by mobile, fill in the sign-up form and its beat-route mapping, then check the
 * app's static state in SessionManager, AppConstants and AppUtils and the JSON in server.state()
 * that the app's requests changed. Helpers find the shown fragment, a day page's list, the toolbar
 * search and expandable-list picks, waiting on asynchronous loads through the shared waitFor
 * helper.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.dialogMessage;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.fragment.BeatRouteMappingFragment;
import com.callatia.b2b_demo.fragment.BuyerSelectFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.ChangeSupplierFragment;
import com.callatia.b2b_demo.fragment.RetailerListFragment;
import com.callatia.b2b_demo.fragment.RetailerListFragment2;
import com.callatia.b2b_demo.fragment.RetailerSignUpFragment;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/** An FSO logs in and works with retailers: day tabs, picking, search, sign-up, beat routes. */
@RunWith(RobolectricTestRunner.class)
public class FieldSalesTest {
    /**
     * The label expected for the Monday retailer and for the rav search, built as person name,
     * dash, outlet name.
     */
    private static final String RAVI = "Ravi Kumar - Ravi General Stores";
    private ShopServer server;
    private MainActivity main;

    @Before
    public void logInAsFso() throws Exception {
        server = new ShopServer(ShopServer.loadData());
        server.start();
        // Static and kept between tests, so it is reset to empty before each login.
        AppConstants.retailerMobileNo = "";
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        // Stored before login, this order for C102 is what later marks that retailer's row in the
        // All list with the bg colour.
        main.getSharedPreferences("TODAY_ORDERS", 0).edit().putString("TODAY_ORDERS", "[{\"cust_no\":\"C102\"}]").commit();
        drawer(R.id.login);
        ((EditText) main.findViewById(R.id.etnumber)).setText("9876500009");
        ((EditText) main.findViewById(R.id.etpassword)).setText("5555");
        main.findViewById(R.id.Login_btn).performClick();
        // A field-sales login lands on the buyer screen, not on the categories.
        waitFor(() -> screen() instanceof BuyerSelectFragment);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void drawer(int id) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(id));
    }

    private Fragment screen() {
        // Runs committed transactions first so the lookup returns the screen just opened.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The day page (0 All, 1 Mon ... 7 Sun) of the buyer screen, once its retailers are shown. */
    private ListView dayPage(int day) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(day);
        // The lambda cannot assign a local variable, so the page it finds is passed out through
        // this list.
        List<RetailerListFragment> found = new ArrayList<>();
        waitFor(() -> {
            // lets the frames pass in which the toolbar rebuilds its menu for the page on show
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Fragment page : screen().getChildFragmentManager().getFragments()) {
                // Pages are matched by their day_num argument rather than by pager index, and only
                // once their view exists, since the list lives in that view.
                if (page.getArguments().getString("day_num").equals(String.valueOf(day)) && page.getView() != null) {
                    found.add((RetailerListFragment) page);
                    return true;
                }
            }
            return false;
        });
        return (ListView) found.get(0).getView().findViewById(R.id.listpost);
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // The first address line is shown, falling back to the mobile when that line is null.
            names.add(((Address2) row).getLine1() != null ? ((Address2) row).getLine1() : ((Address2) row).getMobile());
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // A freshly bound row is passed as the clicked view, with the row's position and an id of
        // 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private SearchView toolbarSearch() throws Exception {
        // The toolbar menu is rebuilt on a later frame, so the search item may be missing at
        // first.
        waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search) != null);
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
    }

    @Test
    public void buyerScreenOpensOnTodayAndEachDayTabListsThatDaysRetailers() throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // getValue() numbers Monday 1 through Sunday 7, which matches the tab order, so on a
        // Wednesday the pager should open on tab 3.
        int today = LocalDate.now().getDayOfWeek().getValue();
        waitFor(() -> pager.getCurrentItem() == today);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(List.of("All", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), titles);
        ListView monday = dayPage(1);
        waitFor(() -> monday.getAdapter().getCount() > 0);
        assertEquals(List.of(RAVI), rows(monday));
        ListView wednesday = dayPage(3);
        waitFor(() -> wednesday.getAdapter().getCount() > 0);
        assertEquals(List.of("Asha Patel - Asha Mart", "Asha Patel - Asha Mart Annexe"), rows(wednesday));
        ListView all = dayPage(0);
        // The All page lists the three retailers across every day.
        waitFor(() -> all.getAdapter().getCount() == 3);
    }

    @Test
    public void pickingARetailerMakesItTheCustomerAndGoesToItsSupplier() throws Exception {
        ListView all = dayPage(0);
        waitFor(() -> all.getAdapter().getCount() == 3);
        int bg = main.getResources().getColor(R.color.bg);
        assertEquals(bg, ((ColorDrawable) all.getAdapter().getView(1, null, all).getBackground()).getColor());
        // Row 1 carries the bg colour and row 0 does not, matching the order stored in
        // TODAY_ORDERS.
        assertFalse(bg == ((ColorDrawable) all.getAdapter().getView(0, null, all).getBackground()).getColor());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = toolbarSearch();
        search.setQuery("ra", false);
        // Ten rounds of idling and short sleeps give any filtering time to run; the list must
        // still hold all three, as filtering starts at the third letter.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, all.getAdapter().getCount());
        search.setQuery("rav", false);
        waitFor(() -> all.getAdapter().getCount() == 1);
        // Picking the one remaining retailer makes it the session's customer with store S1, shows
        // its label in the header and loads its cart and favourites.
        tap(all, 0);
        waitFor(() -> screen() instanceof CategoryFragment);
        assertEquals("C101", new SessionManager(main).getCustomerNo());
        assertEquals("S1", AppConstants.storeNo);
        assertEquals(RAVI, ((TextView) main.findViewById(R.id.txt_retailer)).getText().toString());
        waitFor(() -> !AppUtils.cartItems.isEmpty() && !AppUtils.favoriteItems.isEmpty());
        assertEquals("P1002", AppUtils.cartItems.get(0).getArticleNo());
    }

    @Test
    public void aRetailerWithSeveralSuppliersGoesToTheSupplierChoice() throws Exception {
        ListView wednesday = dayPage(3);
        waitFor(() -> wednesday.getAdapter().getCount() == 2);
        // This retailer has more than one supplier, so the supplier choice opens with its number
        // as the retailer_no argument.
        tap(wednesday, 0);
        waitFor(() -> screen() instanceof ChangeSupplierFragment);
        assertEquals("C102", screen().getArguments().getString("retailer_no"));
    }

    private ListView searchRetailers(String mobile) throws Exception {
        drawer(R.id.retailersignup);
        // searchView is a static field set once the screen is ready, so it must be non-null before
        // the query is submitted.
        waitFor(() -> screen() instanceof RetailerListFragment2 && RetailerListFragment2.searchView != null);
        // Passing true submits the query, which starts the search by mobile.
        RetailerListFragment2.searchView.setQuery(mobile, true);
        ListView list = (ListView) screen().getView().findViewById(R.id.listpost);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void searchByMobileOffersMapAndNewOnActiveRetailers() throws Exception {
        ListView list = searchRetailers("98765");
        List<String> rows = new ArrayList<>();
        List<Integer> buttons = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txtname)).getText().toString());
            buttons.add(row.findViewById(R.id.Submit_map).getVisibility());
            // Each row shows its map and new buttons together or hides both.
            assertEquals(row.findViewById(R.id.Submit_map).getVisibility(), row.findViewById(R.id.Submit_new).getVisibility());
        }
        assertEquals(List.of("Ravi General Stores(A)", "Asha Mart(A)", "Asha Mart Annexe(I)"), rows);
        // Names end in (A) or (I); the two buttons show on the (A) rows and stay invisible on the
        // (I) one.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.INVISIBLE), buttons);

        // New from a found retailer opens the form with that retailer's mobile filled in and
        // locked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.Submit_new).performClick();
        waitFor(() -> screen() instanceof RetailerSignUpFragment && screen().getView() != null);
        EditText mobile = (EditText) screen().getView().findViewById(R.id.Mobile_Number_edt);
        assertEquals("9876543210", mobile.getText().toString());
        assertFalse(mobile.isEnabled());

        main.onBackPressed();
        waitFor(() -> screen() instanceof RetailerListFragment2 && screen().getView() != null);
        screen().getView().findViewById(R.id.btn_new).performClick();
        waitFor(() -> screen() instanceof RetailerSignUpFragment && screen().getView() != null);
        assertEquals("I", screen().getArguments().getString("cust_type"));
        assertTrue(screen().getView().findViewById(R.id.Mobile_Number_edt).isEnabled());
    }

    private void signUpForm(String name, String mobile, String password) {
        View form = screen().getView();
        ((EditText) form.findViewById(R.id.Name_edt)).setText(name);
        ((EditText) form.findViewById(R.id.Mobile_Number_edt)).setText(mobile);
        ((EditText) form.findViewById(R.id.Password_edt)).setText(password);
        // Next checks the fields before any request, so each bad case below shows its dialog at
        // once.
        form.findViewById(R.id.Next_btn).performClick();
    }

    private void openNewRetailerForm() throws Exception {
        drawer(R.id.retailersignup);
        waitFor(() -> screen() instanceof RetailerListFragment2 && screen().getView() != null);
        screen().getView().findViewById(R.id.btn_new).performClick();
        waitFor(() -> screen() instanceof RetailerSignUpFragment && screen().getView() != null);
    }

    @Test
    public void signUpChecksNameMobileAndPasswordAndRefusesAKnownMobile() throws Exception {
        openNewRetailerForm();
        // An empty name fails first; then a nine-digit mobile, 912345678, fails; then a
        // three-digit password, 432, fails.
        signUpForm("", "9123456789", "4321");
        assertEquals(main.getString(R.string.NameError), dialogMessage());
        signUpForm("Meena Stores", "912345678", "4321");
        assertEquals(main.getString(R.string.PhoneError), dialogMessage());
        signUpForm("Meena Stores", "9123456789", "432");
        assertEquals(main.getString(R.string.PasswordError), dialogMessage());

        // A mobile already on file comes back from the server with an already-exists dialog, whose
        // positive button returns to the list of that mobile's two outlets.
        signUpForm("Meena Stores", "9876500001", "4321");
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("already exists"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen() instanceof RetailerListFragment2 && screen().getView() != null);
        ListView list = (ListView) screen().getView().findViewById(R.id.listpost);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Asha Mart", "Asha Mart Annexe"), rows(list));
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            // The route adapter's groups are the supplier names as strings.
            names.add((String) adapter.getGroup(i));
        }
        return names;
    }

    private static void pickRoute(ExpandableListView list, int group, int child) {
        // A child of a collapsed group has no visible flat position, so the group is expanded
        // before the child's position is computed.
        if (!list.isGroupExpanded(group)) {
            list.expandGroup(group);
        }
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        // The click goes through the list at the child's flat position, which fires the list's
        // child-click handling.
        list.performItemClick(row, flat, 0);
    }

    @Test
    public void beatRoutesTakeOneRoutePerSupplierAndSignTheRetailerUp() throws Exception {
        openNewRetailerForm();
        signUpForm("Meena Stores", "9123456789", "4321");
        waitFor(() -> screen() instanceof BeatRouteMappingFragment && screen().getView() != null);
        ExpandableListView routes = (ExpandableListView) screen().getView().findViewById(R.id.rBr_lv);
        waitFor(() -> groups(routes).size() == 2);
        assertEquals(List.of("City Wholesale", "Metro Distributors"), groups(routes));

        screen().getView().findViewById(R.id.btn_sbmt).performClick();
        // Submitting with no route picked is refused with a dialog.
        assertEquals("Nothing is selected.", dialogMessage());

        // Three picks are made, two in the first supplier and one in the second, yet only two
        // mappings result below, one route per supplier.
        pickRoute(routes, 0, 0);
        pickRoute(routes, 0, 1);
        pickRoute(routes, 1, 1);
        screen().getView().findViewById(R.id.btn_sbmt).performClick();
        waitFor(() -> screen() instanceof BuyerSelectFragment);

        JSONArray mappings = server.state().getJSONObject("fieldsales").getJSONArray("mappings");
        List<String> picked = new ArrayList<>();
        // Index 3 is where the comparison starts, so only mappings after the first three are
        // compared.
        for (int i = 3; i < mappings.length(); i++) {
            JSONObject mapping = mappings.getJSONObject(i);
            picked.add(mapping.getString("cust_no") + " " + mapping.getString("beatroute_no"));
        }
        // C104 is held by the sign-up of data.json still waiting for its OTP.
        assertEquals(List.of("C105 BR2", "C105 BR5"), picked);
        ListView wednesday = dayPage(3);
        // The new retailer also joins the Wednesday list, making three rows.
        waitFor(() -> wednesday.getAdapter().getCount() == 3);
        assertTrue(rows(wednesday).contains("Meena Stores - Meena Stores"));
    }

    @Test
    public void aNewOutletForAKnownMobileSkipsTheLookupAndIsAddedToThatCustomer() throws Exception {
        ListView list = searchRetailers("9876543210");
        list.getAdapter().getView(0, null, list).findViewById(R.id.Submit_new).performClick();
        waitFor(() -> screen() instanceof RetailerSignUpFragment && screen().getView() != null);
        // A known mobile needs no new password, so that field is hidden.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.Password_edt).getVisibility());
        ((EditText) screen().getView().findViewById(R.id.Name_edt)).setText("Ravi Annexe");
        screen().getView().findViewById(R.id.Next_btn).performClick();
        // Next opens the route mapping straight away with no server lookup, so running the pending
        // transaction is enough before the check.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen() instanceof BeatRouteMappingFragment);
        ExpandableListView routes = (ExpandableListView) screen().getView().findViewById(R.id.rBr_lv);
        waitFor(() -> groups(routes).size() == 2);
        pickRoute(routes, 1, 0);
        screen().getView().findViewById(R.id.btn_sbmt).performClick();
        waitFor(() -> screen() instanceof BuyerSelectFragment);
        // The outlet is added as the last account of the first user in the server's data.
        JSONArray accounts = server.state().getJSONArray("users").getJSONObject(0).getJSONArray("accounts");
        assertEquals("Ravi Annexe", accounts.getJSONObject(accounts.length() - 1).getString("OutletName"));
    }

    @Test
    public void mapOffersOnlyTheSuppliersTheRetailerLacks() throws Exception {
        ListView list = searchRetailers("9876543210");
        list.getAdapter().getView(0, null, list).findViewById(R.id.Submit_map).performClick();
        waitFor(() -> screen() instanceof BeatRouteMappingFragment && screen().getView() != null);
        ExpandableListView routes = (ExpandableListView) screen().getView().findViewById(R.id.rBr_lv);
        waitFor(() -> groups(routes).size() > 0);
        // Map offers only the one supplier the retailer does not have yet.
        assertEquals(List.of("Metro Distributors"), groups(routes));
    }
}
