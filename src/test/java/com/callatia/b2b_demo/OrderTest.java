package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/**
 * The order jobs against the data file's orders of customer 9876543210 (C101, store S1): 501
 * Cancelled (2025), 502 Delivered, 503 Delivered with a promo discount, 504 Open, 505 Ready To
 * Deliver, 506 Accepted (505 and 506 placed by the FSO F201 on one day); photo orders B701, B702.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private JSONObject data;
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        data = ShopServer.loadData();
        server = new ShopServer(data);
        server.start();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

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
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    private Fragment screen() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private JSONObject order(String no) throws Exception {
        for (int i = 0; i < data.getJSONArray("orders").length(); i++) {
            if (data.getJSONArray("orders").getJSONObject(i).getString("Order_No").equals(no)) {
                return data.getJSONArray("orders").getJSONObject(i);
            }
        }
        return null;
    }

    /** The texts of one view id in each row of the list. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private ListView myOrders() throws Exception {
        drawer(R.id.order);
        waitFor(() -> screen() instanceof OrderListFragment && ((ListView) main.findViewById(R.id.listpost)).getChildCount() > 0);
        return (ListView) main.findViewById(R.id.listpost);
    }

    /** Opens an order's details from My orders and answers its group view, laid out. */
    private View details(String orderNo) throws Exception {
        ListView list = myOrders();
        int row = rows(list, R.id.txtorderid).indexOf("Order Id: " + orderNo);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor(() -> screen() instanceof OrderDetailsFragment
                && ((ExpandableListView) main.findViewById(R.id.listpost)).getChildCount() > 0);
        return ((ExpandableListView) main.findViewById(R.id.listpost)).getChildAt(0);
    }

    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static void answer(int button) throws Exception {
        waitFor(() -> alert() != null);
        alert().getButton(button).performClick();
    }

    @Test
    public void myOrdersListTheCustomersOrdersWithStatusAndOpenTheirDetails() throws Exception {
        logIn("9876543210", "1234", CategoryFragment.class);
        ListView list = myOrders();
        assertEquals(List.of("Order Id: 506", "Order Id: 505", "Order Id: 504", "Order Id: 503", "Order Id: 502", "Order Id: 501"),
                rows(list, R.id.txtorderid));
        assertEquals(List.of("Accepted", "Ready To Deliver", "Open", "Delivered", "Delivered", "Cancelled"),
                rows(list, R.id.order_status));
        assertEquals("2025-11-15", rows(list, R.id.txtdate).get(5));

        View group = details("503");
        assertEquals("503", ((TextView) group.findViewById(R.id.tvorder_no)).getText().toString());
        assertEquals("Rs.878.00", ((TextView) group.findViewById(R.id.tvnetpay)).getText().toString());
        assertEquals("-Rs.92.00", ((TextView) group.findViewById(R.id.tvdiscount)).getText().toString());
        ListView lines = (ListView) group.findViewById(R.id.myListView);
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("Green Tea 100g", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.txtproduct)).getText().toString());
    }
}
