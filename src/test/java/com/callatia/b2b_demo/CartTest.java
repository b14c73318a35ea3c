package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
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

import stubserver.ShopServer;

/** The cart, the favourites and checkout of one store, for customer 9876543210 of store S1. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private JSONObject data;
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        data = ShopServer.loadData();
        server = new ShopServer(data);
        server.start();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        logIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void logIn() throws Exception {
        drawer(R.id.login);
        waitFor(() -> screen() instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.etnumber)).setText("9876543210");
        ((EditText) main.findViewById(R.id.etpassword)).setText("1234");
        main.findViewById(R.id.Login_btn).performClick();
        waitFor(() -> screen() instanceof CategoryFragment && AppUtils.cartItems.size() > 0);
    }

    private void drawer(int item) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    private Fragment screen() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return !(dialog instanceof AlertDialog) || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The row of the first store group's line, as the cart's nested list shows it. */
    private View cartLine(int line) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listpost);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        ViewGroup child = (ViewGroup) groups.getChildView(0, 0, true, null, list);
        ListAdapter lines = ((android.widget.AbsListView) child.findViewById(R.id.gridsecond)).getAdapter();
        return lines.getView(line, null, child);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The quantity of the first line the server keeps for the customer, or -1. */
    private int savedQuantity(String list) {
        JSONArray lines = data.optJSONObject(list).optJSONArray("C101");
        return lines == null || lines.length() == 0 ? -1 : lines.optJSONObject(0).optInt("quantity");
    }

    @Test
    public void cartIsEditedAndComesBackAfterLoggingInAgain() throws Exception {
        drawer(R.id.cart);
        waitFor(() -> screen() instanceof CartFragment);
        assertEquals("Rs.280.00", text(R.id.txttotal));
        cartLine(0).findViewById(R.id.imgplus).performClick();
        assertEquals("Rs.420.00", text(R.id.txttotal));
        EditText count = (EditText) cartLine(0).findViewById(R.id.txtcount);
        count.setText("5");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Rs.700.00", text(R.id.txttotal));

        drawer(R.id.home);
        waitFor(() -> screen() instanceof CategoryFragment);
        waitFor(() -> savedQuantity("carts") == 5);
        drawer(R.id.Logout);
        AppUtils.cartItems.clear();
        logIn();
        assertEquals(5, (int) AppUtils.cartItems.get(0).getQuantity());
    }
}
