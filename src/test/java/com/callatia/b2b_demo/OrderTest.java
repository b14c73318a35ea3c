/*
 * Drives the app's order screens end to end under Robolectric against a stub shop server that
 * shares one JSON data object with the tests. Each test loads the data, starts the server and a
 * logged-out MainActivity, logs in through the drawer, and then steers fragments by clicks while
 * waitFor polls for the next screen or for laid-out rows. The server reads and writes that same
 * object. A test can therefore change an order before the app fetches it, and can check the
 * server's side of an action by reading the object afterwards.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.alert;
import static com.callatia.b2b_demo.LoginTest.dialogMessage;
import static com.callatia.b2b_demo.StartTest.rows;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.fragment.BulkOrderFragment;
import com.callatia.b2b_demo.fragment.BuyerSelectFragment;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.FilterOrdersFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.OrderDetailsFragment;
import com.callatia.b2b_demo.fragment.OrderDetailsFragment2;
import com.callatia.b2b_demo.fragment.OrderListFragment;
import com.callatia.b2b_demo.fragment.OrderSummaryFragment;
import com.callatia.b2b_demo.fragment.ProcessOrderFragment;
import com.callatia.b2b_demo.fragment.RetryPaymentFragment;
import com.callatia.s244_myfamilymart.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ShopServer;

/**
 * The order jobs against the data file's orders of customer 9876543210 (C101, store S1): 501
 * Cancelled (2025), 502 Delivered, 503 Delivered with a promo discount, 504 Open, 505 Ready To
 * Deliver, 506 Accepted (505 and 506 placed by the FSO F201 on one day); photo orders B701, B702.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * The data object the stub server serves. Tests edit it before logging in and read it after an
     * action to see what the server stored.
     */
    private JSONObject data;
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        data = ShopServer.loadData();
        server = new ShopServer(data);
        server.start();
        // An empty "login" extra is what the launcher passes for a guest, so the app opens logged
        // out and each test logs in itself.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
    }

    @After
    public void stopServer() {
        // Runs after each test, whether it passed or failed.
        server.stop();
    }

    /**
     * Logs in from the drawer's login screen and returns once a fragment of class landing is
     * current. Callers name where each kind of user lands: the category screen, the process-orders
     * screen or the buyer-select screen.
     */
    private void logIn(String mobile, String password, Class<?> landing) throws Exception {
        drawer(R.id.login);
        waitFor(() -> screen() instanceof LoginFragment);
        ((TextView) main.findViewById(R.id.etnumber)).setText(mobile);
        ((TextView) main.findViewById(R.id.etpassword)).setText(password);
        main.findViewById(R.id.Login_btn).performClick();
        waitFor(() -> landing.isInstance(screen()));
    }

    private void drawer(int item) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        // Selects a drawer entry by handing its menu item straight to the activity's navigation
        // handler, without opening the drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    private Fragment screen() {
        // Runs pending fragment transactions first, so a fragment just committed by a click is the
        // one findFragmentById returns.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Scans the data's orders for an Order_No and returns the object held in the array, so put()
     * on it changes what the server serves. Answers null when no order has that number.
     */
    private JSONObject order(String no) throws Exception {
        for (int i = 0; i < data.getJSONArray("orders").length(); i++) {
            if (data.getJSONArray("orders").getJSONObject(i).getString("Order_No").equals(no)) {
                return data.getJSONArray("orders").getJSONObject(i);
            }
        }
        return null;
    }

    private ListView myOrders() throws Exception {
        drawer(R.id.order);
        // Waits for rows as well as the fragment, since the list only fills once the server's
        // answer has arrived.
        waitFor(() -> screen() instanceof OrderListFragment && ((ListView) main.findViewById(R.id.listpost)).getChildCount() > 0);
        return (ListView) main.findViewById(R.id.listpost);
    }

    /** Opens an order's details from My orders and answers its group view, laid out. */
    private View details(String orderNo) throws Exception {
        ListView list = myOrders();
        // The row index comes from the texts "Order Id: <no>" that rows reads. orderNo must be in
        // the list, because indexOf answers -1 otherwise.
        int row = rows(list, R.id.txtorderid).indexOf("Order Id: " + orderNo);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The details screen reuses the listpost id for an expandable list, and its first child is
        // the order's group view.
        waitFor(() -> screen() instanceof OrderDetailsFragment
                && ((ExpandableListView) main.findViewById(R.id.listpost)).getChildCount() > 0);
        return ((ExpandableListView) main.findViewById(R.id.listpost)).getChildAt(0);
    }

    /**
     * Waits for an alert dialog, then presses the given AlertDialog BUTTON_ constant.
     */
    private static void answer(int button) throws Exception {
        waitFor(() -> alert() != null);
        alert().getButton(button).performClick();
    }

    @Test
    public void myOrdersListTheCustomersOrdersWithStatusAndOpenTheirDetails() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        ListView list = myOrders();
        // Orders come with the highest number first, 506 down to 501, each with its own status.
        assertEquals(List.of("Order Id: 506", "Order Id: 505", "Order Id: 504", "Order Id: 503", "Order Id: 502", "Order Id: 501"),
                rows(list, R.id.txtorderid));
        assertEquals(List.of("Accepted", "Ready To Deliver", "Open", "Delivered", "Delivered", "Cancelled"),
                rows(list, R.id.order_status));
        // Row 5 is order 501, which is dated in 2025.
        assertEquals("2025-11-15", rows(list, R.id.txtdate).get(5));

        View group = details("503");
        assertEquals("503", ((TextView) group.findViewById(R.id.tvorder_no)).getText().toString());
        // 503 carries the promo discount, shown as a negative amount beside the net payable.
        assertEquals("Rs.878.00", ((TextView) group.findViewById(R.id.tvnetpay)).getText().toString());
        assertEquals("-Rs.92.00", ((TextView) group.findViewById(R.id.tvdiscount)).getText().toString());
        ListView lines = (ListView) group.findViewById(R.id.myListView);
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("Green Tea 100g", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.txtproduct)).getText().toString());
    }

    @Test
    public void filterAppliesAStatusAndAYearFromTheServersChoices() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        myOrders();
        main.findViewById(R.id.filter_orders_tv).performClick();
        waitFor(() -> screen() instanceof FilterOrdersFragment);
        ListView statuses = (ListView) main.findViewById(R.id.order_typeList);
        ListView years = (ListView) main.findViewById(R.id.time_filterList);
        // Statuses follow "All" in alphabetical order, and years follow "Last 30 Days" with the
        // newest first.
        assertEquals(List.of("All", "Accepted", "Cancelled", "Delivered", "Open", "Ready To Deliver"), rows(statuses, R.id.radio_button));
        assertEquals(List.of("Last 30 Days", "2026", "2025"), rows(years, R.id.radio_button));
        // getChildAt needs laid-out rows, so each click first waits for all six status rows, then
        // for all three year rows.
        waitFor(() -> statuses.getChildCount() == 6);
        // Index 3 picks "Delivered" and index 1 below picks "2026". Only 503 and 502 meet both,
        // since 501 is cancelled and dated 2025.
        statuses.performItemClick(statuses.getChildAt(3), 3, 3);
        waitFor(() -> years.getChildCount() == 3);
        years.performItemClick(years.getChildAt(1), 1, 1);
        main.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> screen() instanceof OrderListFragment && ((ListView) main.findViewById(R.id.listpost)).getChildCount() > 0);
        assertEquals(List.of("Order Id: 503", "Order Id: 502"), rows((ListView) main.findViewById(R.id.listpost), R.id.txtorderid));
    }

    @Test
    public void retryOnAPendingOnlineOrderOpensItsPayment() throws Exception {
        // Makes the open order 504 an online-payment order before the app fetches the list.
        order("504").put("Payment_Type", "online_sydavik");
        logIn("9876543210", "1234", CategoryFragment.class);
        ListView list = myOrders();
        List<String> ids = rows(list, R.id.txtorderid);
        // Order 505's retry button stays hidden, in contrast to 504's.
        assertEquals(View.GONE, list.getAdapter().getView(ids.indexOf("Order Id: 505"), null, list).findViewById(R.id.btn_retry).getVisibility());
        View row = list.getAdapter().getView(ids.indexOf("Order Id: 504"), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_retry).getVisibility());
        row.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> screen() instanceof RetryPaymentFragment);
        // The retry screen receives the order number as its OrderNo argument.
        assertEquals("504", screen().getArguments().getString("OrderNo"));
    }

    @Test
    public void cancellingAnOpenOrderCancelsItOnTheServerAndInTheList() throws Exception {
        // Dates 504 today before the app loads it.
        order("504").put("Order_Date", java.time.LocalDate.now().toString());
        logIn("9876543210", "1234", CategoryFragment.class);
        // The delivered order 502 shows no cancel button.
        assertEquals(View.GONE, details("502").findViewById(R.id.btnordercancel).getVisibility());
        View group = details("504");
        group.findViewById(R.id.btnordercancel).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The message is compared in full, spaces included, and appears once the server has
        // answered the cancel.
        waitFor(() -> "Your Order ID 504 with  is cancelled successfully.".equals(dialogMessage()));
        // The server wrote the new status into the shared data.
        assertEquals("Cancelled", order("504").getString("Order_Status"));
        // The neutral button closes the result dialog and leads back to the order list.
        answer(AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> screen() instanceof OrderListFragment && ((ListView) main.findViewById(R.id.listpost)).getChildCount() > 0);
        // The list shown afterwards holds a single row, and its status is Cancelled.
        assertEquals(List.of("Cancelled"), rows((ListView) main.findViewById(R.id.listpost), R.id.order_status));
    }

    @Test
    public void reorderPutsTheOrdersLinesInTheCartAndOpensIt() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        // Reorder asks first, and the neutral button goes on to the cart.
        details("502").findViewById(R.id.btn_reorder).performClick();
        waitFor(() -> alert() != null);
        answer(AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> screen() instanceof CartFragment);
        // The cart holds 502's line P1002 with quantity 5, both in the app's static cart list and
        // in the server's cart for C101.
        assertEquals("P1002", AppUtils.cartItems.get(0).getArticleNo());
        assertEquals(5, (int) AppUtils.cartItems.get(0).getQuantity());
        assertEquals(5, data.getJSONObject("carts").getJSONArray("C101").getJSONObject(0).getInt("quantity"));
    }

    /**
     * Opens the return options on an order's group view and checks one return-type radio button,
     * rb_full or rb_partial.
     */
    private static void returnType(View group, int radio) throws Exception {
        group.findViewById(R.id.return_order_tv).performClick();
        ((RadioButton) group.findViewById(radio)).setChecked(true);
    }

    @Test
    public void customersFullReturnOfADeliveredOrderIsARequestForItsLines() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        View group = details("502");
        returnType(group, R.id.rb_full);
        ((Spinner) group.findViewById(R.id.ReasonSpinner)).setSelection(1);
        group.findViewById(R.id.btnRSubmit).performClick();
        // Confirms the submission. The app then goes back to the order list and shows the toast.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> screen() instanceof OrderListFragment);
        assertEquals("Return request has been placed successfully, we will contact you soon.", ShadowToast.getTextOfLatestToast());
        // The return is stored as a new order, 1001, that points back to 502 and carries its
        // line's full quantity of 3. In turn, 502 lists 1001 among its return orders.
        JSONObject back = order("1001");
        assertEquals("Return Request", back.getString("Order_Status"));
        assertEquals("502", back.getString("Original_Order_No"));
        assertEquals("Damaged Goods", back.getString("Return_Reason"));
        assertEquals(3, back.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        assertEquals("1001", order("502").getJSONArray("Return_Order_No").getString(0));
    }

    @Test
    public void returnRules() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        // 503, the order with the promo discount, offers no full return.
        assertEquals(View.GONE, details("503").findViewById(R.id.rb_full).getVisibility());

        View group = details("502");
        assertEquals(View.VISIBLE, group.findViewById(R.id.rb_full).getVisibility());
        returnType(group, R.id.rb_full);
        ((Spinner) group.findViewById(R.id.ReasonSpinner)).setSelection(3);
        group.findViewById(R.id.btnRSubmit).performClick();
        assertEquals("Please enter your reason", ((TextView) group.findViewById(R.id.edtReason)).getError().toString());
        assertNull(alert());

        returnType(group, R.id.rb_partial);
        // A partial return lists the order's one line for selection.
        waitFor(() -> ((ListView) group.findViewById(R.id.myListView)).getChildCount() == 1);
        group.findViewById(R.id.btnRSubmit).performClick();
        // Submitting with no line checked is refused by a message dialog, which is dismissed
        // before going on.
        assertEquals("Please select item(s) to return.", dialogMessage());
        alert().dismiss();

        // Checks the one line shown and sets its count to 1, out of the 3 delivered.
        View row = ((ListView) group.findViewById(R.id.myListView)).getChildAt(0);
        ((CheckBox) row.findViewById(R.id.selectReturn_cb)).setChecked(true);
        ((TextView) row.findViewById(R.id.txtcount)).setText("1");
        group.findViewById(R.id.btnRSubmit).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> screen() instanceof OrderListFragment);
        // The return order now holds quantity 1 and net amount 140.00, where the full return held
        // 3.
        assertEquals(1, order("1001").getJSONArray("items").getJSONObject(0).getInt("quantity"));
        assertEquals("140.00", order("1001").getString("Net_Amount"));
    }

    @Test
    public void deliveryUserMarksAReadyOrderDelivered() throws Exception {
        // The delivery user lands on the process-orders screen, whose pager has three tab
        // fragments once they are created.
        logIn("9876500010", "1111", ProcessOrderFragment.class);
        Fragment tabs = screen();
        waitFor(() -> tabs.getChildFragmentManager().getFragments().size() == 3);
        assertEquals("Return Request", ((android.support.v4.view.ViewPager) tabs.getView().findViewById(R.id.pager)).getAdapter().getPageTitle(1));
        // Tab 0 lists the ready-to-deliver orders, and only 505 is there.
        ListView ready = (ListView) tabs.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listpost);
        waitFor(() -> ready.getAdapter().getCount() > 0);
        assertEquals(List.of("Order Id: 505"), rows(ready, R.id.txtorderid));
        View row = ready.getAdapter().getView(0, null, ready);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_delivered).getVisibility());
        row.findViewById(R.id.btn_delivered).performClick();
        // Confirms the status change. Success is reported by a toast and written to the shared
        // data.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Order status changed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Delivered", order("505").getString("Order_Status"));
        // After the change, a new process-orders fragment replaces the one held in tabs.
        waitFor(() -> screen() instanceof ProcessOrderFragment && screen() != tabs);
    }

    @Test
    public void photoOrdersListAndShowAnOrdersImages() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        drawer(R.id.bulkorder);
        waitFor(() -> screen() instanceof BulkOrderFragment && ((ListView) main.findViewById(R.id.listpost)).getChildCount() > 0);
        ListView list = (ListView) main.findViewById(R.id.listpost);
        // Two photo orders are listed, and the list is checked only by its count.
        assertEquals(List.of("Delivered", "Open").size(), list.getAdapter().getCount());
        // Row 1 opens that order in the second details screen, which has one group.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> screen() instanceof OrderDetailsFragment2
                && ((ExpandableListView) main.findViewById(R.id.listpost)).getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListView details = (ExpandableListView) main.findViewById(R.id.listpost);
        // The group's first child view holds the image grid and is built straight from the
        // adapter. The grid shows two images.
        View images = details.getExpandableListAdapter().getChildView(0, 0, true, null, details);
        assertEquals(2, ((android.widget.AdapterView<?>) images.findViewById(R.id.gridsecond)).getAdapter().getCount());
    }

    @Test
    public void dailySalesChartShowsTheFsosTotalsAndCountsPerDate() throws Exception {
        // The FSO user lands on the buyer-select screen.
        logIn("9876500009", "5555", BuyerSelectFragment.class);
        drawer(R.id.ordersummary);
        waitFor(() -> screen() instanceof OrderSummaryFragment && ((BarChart) main.findViewById(R.id.chart)).getData() != null);
        BarData chart = ((BarChart) main.findViewById(R.id.chart)).getData();
        // The chart has one bar per order date, with totals in data set 0 and order counts in data
        // set 1. Here 330 is the total on 2025-11-15, and 2 orders fall on 2026-04-01.
        assertEquals(List.of("2025-11-15", "2026-04-01"), chart.getXVals());
        assertEquals(330f, chart.getDataSets().get(0).getYVals().get(0).getVal(), 0.001);
        assertEquals(2f, chart.getDataSets().get(1).getYVals().get(1).getVal(), 0.001);

        // Moving 501 to 2026-04-01 leaves one date after the refresh, with 1 + 2 = 3 orders.
        order("501").put("Order_Date", "2026-04-01");
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitFor(() -> ((BarChart) main.findViewById(R.id.chart)).getData().getXVals().size() == 1);
        assertEquals(3f, ((BarChart) main.findViewById(R.id.chart)).getData().getDataSets().get(1).getYVals().get(0).getVal(), 0.001);

        // Refreshed and left before the answer comes: the answer is dropped.
        List<String> finished = StartTest.finishedRequests();
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_refresh);
        main.onBackPressed();
        waitFor(() -> finished.stream().anyMatch(url -> url.contains("Get_Order_Summary")));
        assertTrue(screen() instanceof BuyerSelectFragment);
    }

    /** Order details left before their request fails: the failure is dropped. */
    @Test
    public void orderDetailsLeftBeforeTheirRequestFailsStayQuiet() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        ListView list = myOrders();
        List<String> finished = StartTest.finishedRequests();
        // With the server down, the details request fails instead of being answered.
        server.stop();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // No wait is needed here, because screen() runs the pending transaction.
        assertTrue(screen() instanceof OrderDetailsFragment);
        main.onBackPressed();
        // Waits until the failed request has finished, which is after the details were left, then
        // checks the list screen is still current.
        waitFor(() -> finished.stream().anyMatch(url -> url.contains("My_Order_List")));
        assertTrue(screen() instanceof OrderListFragment);
    }
}
