/*
 * Drives checkout through online payment for the test customer. Each test starts a fresh stub
 * server, logs in and waits for the cart to fill; the helpers then set a cart quantity, check out,
 * pick the one listed gateway and follow the chain of activities the app starts. The gateway
 * class's answerPaidForTest chooses a paid or an unpaid answer, and it is reset to unpaid after
 * every test. Results are checked on screen (dialogs, toasts, fragments) and in the data object
 * the server was built from, which lastOrder reads directly instead of asking the server.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.dialogMessage;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.PaymentResponseActivity;
import com.callatia.b2b_demo.Activity.PaymentResponseFirstTryActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.OrderListFragment;
import com.callatia.b2b_demo.fragment.OrderSummaryFragment2;
import com.callatia.b2b_demo.fragment.RetryPaymentFragment;
import com.callatia.s244_myfamilymart.R;
import com.sydavik.sdk.PaymentOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.ShopServer;

/**
 * Online payment of customer 9876543210's order at store S1 through the gateway stand-in, its
 * result screens, and retrying the payment or paying offline instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private JSONObject data;
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Kept as a field because lastOrder reads the orders from this same object the server
        // holds.
        data = ShopServer.loadData();
        server = new ShopServer(data);
        server.start();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        drawer(R.id.login);
        waitFor(() -> screen() instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.etnumber)).setText("9876543210");
        ((EditText) main.findViewById(R.id.etpassword)).setText("1234");
        main.findViewById(R.id.Login_btn).performClick();
        // The cart is also awaited because checkoutOnline reads the cart's first line.
        // AppUtils.cartItems is static and shared across the app's screens.
        waitFor(() -> screen() instanceof CategoryFragment && AppUtils.cartItems.size() > 0);
    }

    @After
    public void stopServer() {
        // The paid flag is static on the gateway class, so it is cleared here to keep one test's
        // paid answer from leaking into the next.
        PaymentOptions.answerPaidForTest(false);
        server.stop();
    }

    private void drawer(int item) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    /** The order placed last (the data file seeds older ones). */
    private JSONObject lastOrder() throws Exception {
        // The last entry is taken because the data file already seeds earlier orders, so index 0
        // would not be the new one.
        return data.getJSONArray("orders").getJSONObject(data.getJSONArray("orders").length() - 1);
    }

    private Fragment screen() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The next activity the app started; the list is the app's, whichever activity is asked. */
    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep what it found. getNextStartedActivity removes
        // the intent it returns, so the short-circuit stops calling it once one is captured; a
        // second call would consume the following intent.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the next activity the app started, which must be of the given class. */
    private <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        Intent intent = nextStarted();
        // The started class is checked by name before it is built, so a wrong screen fails here
        // rather than later with a confusing error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void choose(String label) {
        // payment_layout holds groups of RadioButtons. Every button whose label matches is
        // clicked, and a label with no match clicks nothing without failing.
        ViewGroup payments = (ViewGroup) screen().getView().findViewById(R.id.payment_layout);
        for (int i = 0; i < payments.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) payments.getChildAt(i);
            for (int j = 0; j < group.getChildCount(); j++) {
                RadioButton button = (RadioButton) group.getChildAt(j);
                if (button.getText().toString().equals(label)) {
                    button.performClick();
                }
            }
        }
    }

    /** Taps the listed online method "Sydavik" on the screen shown; the gateway it starts is built. */
    private void payWithSydavik() throws InterruptedException {
        RecyclerView methods = (RecyclerView) screen().getView().findViewById(R.id.online_payment_options);
        // An explicit measure and layout at a fixed size make the RecyclerView create its rows.
        // Without them, getChildAt(0) would find no child.
        methods.measure(0, 0);
        methods.layout(0, 0, 480, 800);
        TextView row = (TextView) methods.getChildAt(0);
        assertEquals(1, methods.getAdapter().getItemCount());
        assertEquals("Sydavik", row.getText().toString());
        row.performClick();
        // Building the gateway activity runs it, and its answer reaches the app as the next
        // started activity, which each test then follows.
        follow(PaymentOptions.class);
    }

    /** Checks out four of the cart's first line online and pays, up to the gateway's answer. */
    private void checkoutOnline() throws Exception {
        drawer(R.id.cart);
        waitFor(() -> screen() instanceof CartFragment);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listpost);
        ViewGroup child = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        android.widget.ListAdapter lines = ((android.widget.AbsListView) child.findViewById(R.id.gridsecond)).getAdapter();
        EditText count = (EditText) lines.getView(0, null, child).findViewById(R.id.txtcount);
        // Setting the quantity to 4 and sending IME_ACTION_DONE commits the edit, as the
        // keyboard's done key would.
        count.setText("4");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        main.findViewById(R.id.btncheckout).performClick();
        waitFor(() -> screen() instanceof OrderSummaryFragment2
                && ((TextView) main.findViewById(R.id.txtdelivery)).getText().toString().equals("Rs.50.00"));
        choose("Online Payment");
        payWithSydavik();
    }

    @Test
    public void unpaidFirstTryLeavesThePendingOnlineOrder() throws Exception {
        checkoutOnline();
        JSONObject order = lastOrder();
        assertEquals("online_sydavik", order.getString("Payment_Type"));
        assertEquals("Pending", order.getString("Payment_Status"));
        // The first transaction is 560.0 while the order amount in the dialog is 610.0. 610.0 -
        // 560.0 = 50.0, the delivery charge shown on the summary, so this first charge leaves the
        // delivery charge out.
        assertEquals("560.0", order.getJSONArray("Transactions").getJSONObject(0).getString("Amount"));
        // The cart is emptied once the order is created, even though the payment is still pending.
        assertTrue(AppUtils.cartItems.isEmpty());
        PaymentResponseFirstTryActivity result = follow(PaymentResponseFirstTryActivity.class);
        // The text after the bar is the message that the order list later shows as a toast.
        assertEquals("1|Payment not completed.", result.getIntent().getStringExtra("status"));
        // follow builds a new MainActivity. Assigning it to main makes screen() and the lookups
        // that follow read the new instance.
        main = follow(MainActivity.class);
        assertTrue(screen() instanceof OrderListFragment);
        assertEquals("Payment not completed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Your Order 1001 at City Wholesale is created. Order Amount is Rs 610.0."
                + " Thanks for Shopping - City Wholesale", dialogMessage());
    }

    @Test
    public void paidFirstTryShowsTheOrderPlacedAndItsOrder() throws Exception {
        PaymentOptions.answerPaidForTest(true);
        checkoutOnline();
        PaymentResponseFirstTryActivity result = follow(PaymentResponseFirstTryActivity.class);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Your Order 1001 at City Wholesale is created. Order Amount is Rs 610.0."
                + " Thanks for Shopping - City Wholesale", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        main = follow(MainActivity.class);
        // The neutral button closes the result screen as it moves on to the order's payment
        // screen.
        assertTrue(result.isFinishing());
        // After a paid first try, the app opens RetryPaymentFragment showing order 1001 and the
        // full 610.0.
        assertTrue(screen() instanceof RetryPaymentFragment);
        assertEquals("1001", ((TextView) main.findViewById(R.id.txt_orderno)).getText().toString());
        assertEquals("610.0", ((TextView) main.findViewById(R.id.txt_netpayable)).getText().toString());
    }

    /** After an unpaid first try, the drawer's Retry screen for the order, its options listed. */
    private void retryScreen() throws Exception {
        // The unpaid default answer leaves order 1001 pending, which the drawer's Retry item
        // needs.
        checkoutOnline();
        follow(PaymentResponseFirstTryActivity.class);
        follow(MainActivity.class);
        drawer(R.id.Retry);
        waitFor(() -> screen() instanceof RetryPaymentFragment
                && ((ViewGroup) main.findViewById(R.id.payment_layout)).getChildCount() > 0);
        assertEquals("1001", ((TextView) main.findViewById(R.id.txt_orderno)).getText().toString());
    }

    @Test
    public void retriedPaymentShowsThePaidMessageOrGoesToTheOrderHistory() throws Exception {
        retryScreen();
        choose("Online Payment");
        payWithSydavik();
        // Index 1 is the retry's transaction, and it charges the full 610.0 where the first try
        // charged 560.0.
        assertEquals("610.0", lastOrder().getJSONArray("Transactions")
                .getJSONObject(1).getString("Amount"));
        PaymentResponseActivity result = follow(PaymentResponseActivity.class);
        // An unpaid retry's result screen finishes at once. A paid one stays open (checked below)
        // until back is pressed.
        assertTrue(result.isFinishing());
        main = follow(MainActivity.class);
        assertTrue(screen() instanceof OrderListFragment);
        assertEquals("Payment not completed.", ShadowToast.getTextOfLatestToast());

        // From here the gateway answers paid, so the same retry path now reaches the
        // payment-received message.
        PaymentOptions.answerPaidForTest(true);
        drawer(R.id.Retry);
        waitFor(() -> screen() instanceof RetryPaymentFragment
                && ((ViewGroup) main.findViewById(R.id.payment_layout)).getChildCount() > 0);
        choose("Online Payment");
        payWithSydavik();
        result = follow(PaymentResponseActivity.class);
        assertEquals("Payment received.", ((TextView) result.findViewById(R.id.status_text)).getText().toString());
        assertFalse(result.isFinishing());
        result.onBackPressed();
        main = follow(MainActivity.class);
        assertTrue(screen() instanceof OrderListFragment);
    }

    @Test
    public void pendingOrderIsChangedToCashOnDelivery() throws Exception {
        retryScreen();
        main.findViewById(R.id.btn_conform).performClick();
        // Confirming with nothing selected shows this prompt and leaves the order unchanged.
        assertEquals("Please Select Payment Option", dialogMessage());
        choose("Cash on delivery");
        main.findViewById(R.id.btn_conform).performClick();
        // The prefix filter skips the earlier prompt, which can still be the latest dialog while
        // the server's update is in flight.
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Payment Mode for"));
        assertEquals("Payment Mode for Order1001 has been updated to Cash on delivery successfully.", dialogMessage());
        // The stored payment type switches from online_sydavik to cash_on_delivery for the same
        // order.
        assertEquals("cash_on_delivery", lastOrder().getString("Payment_Type"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button on the update dialog returns the app to the category home screen.
        waitFor(() -> screen() instanceof CategoryFragment);
    }
}
