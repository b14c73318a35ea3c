/*
 * Robolectric tests that run MainActivity against a ShopServer built over a JSONObject the test
 * keeps. A test can therefore rewrite the server's carts, favourites, ledgers and addresses before
 * acting, and read back carts, orders and flags afterwards. Each test starts with a new server and
 * a logged-in customer whose cart has loaded into the static AppUtils.cartItems. Helpers open
 * drawer items, settle fragment transactions, reach rows of the nested cart list and drive
 * checkout as far as the order summary.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.alert;
import static com.callatia.b2b_demo.LoginTest.dialogMessage;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.fragment.AddressPickFragment;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.FavoriteFragment;
import com.callatia.b2b_demo.fragment.OrderPlacedFragment;
import com.callatia.b2b_demo.fragment.OrderSummaryFragment2;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ShopServer;

/** The cart, the favourites and checkout of one store, for customer 9876543210 of store S1. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * The server serves from this same object, so changes made here are seen by the app on its
     * next request.
     */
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
        // Login counts as complete only when the category screen shows and the cart has been
        // fetched into the static list that later assertions read.
        waitFor(() -> screen() instanceof CategoryFragment && AppUtils.cartItems.size() > 0);
    }

    private void drawer(int item) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        // Calls the activity's item handler directly instead of tapping the drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    private Fragment screen() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The row of the first store group's line, as the cart's nested list shows it. */
    private View cartLine(int line) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listpost);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Each store group has one child view holding a grid of that store's lines; group 0, child
        // 0 belongs to the first store.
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
        // Returns -1 when the list is missing or empty. An entry stored without a quantity gives
        // 0, which is how a saved favourite shows up.
        return lines == null || lines.length() == 0 ? -1 : lines.optJSONObject(0).optInt("quantity");
    }

    /**
     * At its starting quantity the first line totals Rs.280.00, and one plus takes it to 420, so
     * one unit is 140 and typing 5 gives 700. An emptied count is ignored. The edited quantity
     * reaches the server, and a new login brings it back.
     */
    @Test
    public void cartIsEditedAndComesBackAfterLoggingInAgain() throws Exception {
        drawer(R.id.cart);
        waitFor(() -> screen() instanceof CartFragment);
        assertEquals("Rs.280.00", text(R.id.txttotal));
        cartLine(0).findViewById(R.id.txtpdf).performClick();
        // The line's PDF link opens an activity and passes it the file name as the pdf_link extra.
        assertEquals("P1002.pdf", shadowOf(main).getNextStartedActivity().getStringExtra("pdf_link"));
        cartLine(0).findViewById(R.id.imgplus).performClick();
        assertEquals("Rs.420.00", text(R.id.txttotal));
        EditText count = (EditText) cartLine(0).findViewById(R.id.txtcount);
        count.setText("5");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Rs.700.00", text(R.id.txttotal));
        // An empty quantity confirmed with Done keeps the last valid quantity and total.
        count.setText("");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Rs.700.00", text(R.id.txttotal));

        drawer(R.id.home);
        waitFor(() -> screen() instanceof CategoryFragment);
        // Waits until the server holds quantity 5 before logging out, so the next login reads the
        // edited cart.
        waitFor(() -> savedQuantity("carts") == 5);
        drawer(R.id.Logout);
        // Emptied by hand, so the list after login can only come from the server.
        AppUtils.cartItems.clear();
        logIn();
        assertEquals(5, (int) AppUtils.cartItems.get(0).getQuantity());
    }

    @Test
    public void favouritesAreListedAddedToTheCartAndRemovedForGood() throws Exception {
        drawer(R.id.Favorite);
        waitFor(() -> screen() instanceof FavoriteFragment);
        // 0 means the favourite entry is stored without a quantity.
        waitFor(() -> savedQuantity("favourites") == 0);
        View row = cartLine(0);
        assertEquals("Butter Cookies 200g", ((TextView) row.findViewById(R.id.txtproduct)).getText().toString());
        row.findViewById(R.id.txtpdf).performClick();
        assertEquals("P2001.pdf", shadowOf(main).getNextStartedActivity().getStringExtra("pdf_link"));
        row.findViewById(R.id.imgadd).performClick();
        assertEquals("Product has been added in to cart", ShadowToast.getTextOfLatestToast());
        // The added product is appended at the end of the cart list.
        assertEquals("P2001", AppUtils.cartItems.get(AppUtils.cartItems.size() - 1).getArticleNo());

        // Removing a favourite asks for confirmation, and the positive button removes it on the
        // server. After leaving the screen the entry reads as -1, and the next login brings back
        // no favourites.
        row.findViewById(R.id.txtfav).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drawer(R.id.home);
        waitFor(() -> savedQuantity("favourites") == -1);
        drawer(R.id.Logout);
        logIn();
        assertTrue(AppUtils.favoriteItems.isEmpty());
    }

    @Test
    public void slabPricedFavouriteIsListedAndAddedAtItsSlabPrice() throws Exception {
        // P1004 replaces the starting favourites, and logging in again makes the app fetch it.
        data.getJSONObject("favourites").put("C101", new JSONArray("[{\"store_no\": \"S1\", \"no\": \"P1004\"}]"));
        drawer(R.id.Logout);
        AppUtils.cartItems.clear();
        logIn();
        waitFor(() -> !AppUtils.favoriteItems.isEmpty() && AppUtils.favoriteItems.get(0).getArticleNo().equals("P1004"));
        drawer(R.id.Favorite);
        waitFor(() -> screen() instanceof FavoriteFragment);
        View row = cartLine(0);
        assertEquals("Coffee Capsules 10pk", ((TextView) row.findViewById(R.id.txtproduct)).getText().toString());
        // The five taps build up on one cart line, which ends with quantity 5.
        for (int tap = 0; tap < 5; tap++) {
            row.findViewById(R.id.imgadd).performClick();
        }
        OrderRecord added = AppUtils.cartItems.get(AppUtils.cartItems.size() - 1);
        assertEquals(List.of("P1004", 5, "250"), List.of(added.getArticleNo(), added.getQuantity(), added.getOfferPrice()));
        // The amount is the quantity times the slab price: 5 × 250 = 1250.
        assertEquals(1250.0, added.getAmount(), 0.001);
    }

    /** Opens the cart and sets its first line's quantity. */
    private void setFirstCartLine(int quantity) throws Exception {
        drawer(R.id.cart);
        waitFor(() -> screen() instanceof CartFragment);
        EditText count = (EditText) cartLine(0).findViewById(R.id.txtcount);
        count.setText(String.valueOf(quantity));
        // The Done action commits the typed quantity, as in the editing test.
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Sets the first cart line's quantity and checks out its store, up to the order summary. */
    private OrderSummaryFragment2 checkout(int quantity) throws Exception {
        setFirstCartLine(quantity);
        main.findViewById(R.id.btncheckout).performClick();
        // The summary is ready once its payment options have been added to the payment layout.
        waitFor(() -> screen() instanceof OrderSummaryFragment2
                && ((ViewGroup) main.findViewById(R.id.payment_layout)).getChildCount() > 0);
        return (OrderSummaryFragment2) screen();
    }

    private void payBy(String label) {
        // Payment options are radio buttons inside groups in the layout, and every button whose
        // label matches is clicked.
        ViewGroup payments = (ViewGroup) main.findViewById(R.id.payment_layout);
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

    private void applyPromo(String code) throws Exception {
        main.findViewById(R.id.txtpromotext).performClick();
        ((EditText) main.findViewById(R.id.edtpromocode)).setText(code);
        main.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Four units at 140 make 560, the delivery charge is 50, and save10 takes 10% off 560, which
     * is 56, so the amount to pay is 560 + 50 − 56 = 554. Delivery and billing both start at the
     * customer's default address, with home delivery chosen.
     */
    @Test
    public void checkoutShowsTheDefaultAddressChargeAndPromoDiscount() throws Exception {
        checkout(4);
        // The delivery charge arrives after the summary shows, so the test waits for it before
        // reading the totals.
        waitFor(() -> text(R.id.txtdelivery).equals("Rs.50.00"));
        assertEquals("Rs.560.00", text(R.id.txttotal));
        assertEquals("Ravi Kumar", text(R.id.txtaddname));
        assertEquals("Ravi Kumar", text(R.id.txtaddnamebill));
        assertTrue(((RadioButton) main.findViewById(R.id.rbtnhomedelivery)).isChecked());
        applyPromo("save10");
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("10% off on orders above Rs.500"));
        assertEquals("-Rs.56.0", text(R.id.txtdiscount));
        assertEquals(554.0, Double.parseDouble(text(R.id.txtamountpay).substring("Rs.".length())), 0.001);
    }

    /**
     * Choosing a delivery address from the summary also makes it the server's default: the second
     * address becomes A and the first becomes I.
     */
    @Test
    public void deliveryAddressIsPickedFromTheSavedListAndBecomesTheDefault() throws Exception {
        checkout(4);
        main.findViewById(R.id.txtaddicon).performClick();
        waitFor(() -> screen() instanceof AddressPickFragment
                && ((android.widget.AbsListView) main.findViewById(R.id.listaddress)).getAdapter().getCount() == 2);
        android.widget.AbsListView list = (android.widget.AbsListView) main.findViewById(R.id.listaddress);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Ravi Godown", ((TextView) row.findViewById(R.id.txtname)).getText().toString());
        row.findViewById(R.id.imcheck).performClick();
        waitFor(() -> screen() instanceof OrderSummaryFragment2 && text(R.id.txtaddname).equals("Ravi Godown"));
        assertEquals("A", data.getJSONObject("addresses").getJSONArray("C101").getJSONObject(1).getString("def_flag"));
        assertEquals("I", data.getJSONObject("addresses").getJSONArray("C101").getJSONObject(0).getString("def_flag"));
    }

    /**
     * The billing pick changes only the billing name; the delivery name and the first address's
     * default flag stay as they were.
     */
    @Test
    public void billingAddressIsPickedWithoutChangingTheDeliveryOrTheDefault() throws Exception {
        checkout(4);
        main.findViewById(R.id.txtaddiconbill).performClick();
        waitFor(() -> screen() instanceof AddressPickFragment
                && ((android.widget.AbsListView) main.findViewById(R.id.listaddress)).getAdapter().getCount() == 2);
        android.widget.AbsListView list = (android.widget.AbsListView) main.findViewById(R.id.listaddress);
        list.getAdapter().getView(1, null, list).findViewById(R.id.imcheck).performClick();
        // Waits until the summary is back and has drawn its delivery name.
        waitFor(() -> screen() instanceof OrderSummaryFragment2 && text(R.id.txtaddname).length() > 0);
        assertEquals("Ravi Godown", text(R.id.txtaddnamebill));
        assertEquals("Ravi Kumar", text(R.id.txtaddname));
        assertEquals("A", data.getJSONObject("addresses").getJSONArray("C101").getJSONObject(0).getString("def_flag"));
    }

    /**
     * Cash on delivery places order 1001 at the store and empties the cart. It appends an order
     * whose amount is 560.00 and whose net amount, 610.00, adds the 50 delivery charge.
     */
    @Test
    public void offlineOrderIsPlacedAndLeavesTheCart() throws Exception {
        checkout(4);
        waitFor(() -> text(R.id.txtdelivery).equals("Rs.50.00"));
        payBy("Cash on delivery");
        main.findViewById(R.id.txtconform).performClick();
        waitFor(() -> screen() instanceof OrderPlacedFragment);
        assertEquals("Your Order No 1001 at City Wholesale has been placed.", text(R.id.orderID_tv));
        assertTrue(AppUtils.cartItems.isEmpty());
        // The new order is the last entry in the server's orders array.
        JSONObject order = data.getJSONArray("orders").getJSONObject(data.getJSONArray("orders").length() - 1);
        assertEquals("C101", order.getString("Cust_No"));
        assertEquals("560.00", order.getString("Order_Amount"));
        assertEquals("610.00", order.getString("Net_Amount"));
        assertEquals("cash_on_delivery", order.getString("Payment_Type"));
        assertEquals(4, order.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        main.findViewById(R.id.cntn_shopping_btn).performClick();
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    /**
     * The starting cart totals 280, below the store's 500 minimum, so checkout is refused with a
     * dialog and the cart screen stays.
     */
    @Test
    public void cartBelowTheStoresMinimumIsNotCheckedOut() throws Exception {
        drawer(R.id.cart);
        waitFor(() -> screen() instanceof CartFragment);
        main.findViewById(R.id.btncheckout).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Minimum shopping amount required Rs.500.0 to place order successfully", dialogMessage());
        assertTrue(screen() instanceof CartFragment);
    }

    /**
     * Store S1's ledger is set to a 5000 limit with 4800 already withdrawn, and adding this 560
     * checkout gives 5360, which is 360 over. Declining the warning keeps the cart; accepting it
     * goes on to the summary.
     */
    @Test
    public void creditLimitExceededIsWarnedOf() throws Exception {
        data.getJSONObject("ledgers").getJSONObject("C101").put("S1", new JSONObject("{\"Credit_Limit\": 5000, \"Credit_Days\": \"30\", \"rows\": [{\"Transaction_Date\": \"2026-01-01 09:00:00\", \"Transaction_Type\": \"4\", \"Deposit_Amt\": 0, \"Withdraw_Amt\": 4800, \"Outstanding_Amt\": 0}]}"));
        setFirstCartLine(4);
        // The first pass answers no and the second yes; each pass must see the warning again with
        // the cart still shown.
        for (int answer : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            main.findViewById(R.id.btncheckout).performClick();
            waitFor(() -> dialogMessage() != null);
            assertEquals("You are exceeding your credit Limit by 360.00", dialogMessage());
            assertTrue(screen() instanceof CartFragment);
            alert().getButton(answer).performClick();
            waitFor(() -> alert() == null);
        }
        waitFor(() -> screen() instanceof OrderSummaryFragment2);
    }

    /** Checking out another store's group weighs that store's credit against that group's total. */
    @Test
    public void creditCheckIsForTheStoreGroupCheckedOut() throws Exception {
        // A second store, S2, gets a line of 14 units and its own ledger with a 1500 limit and 600
        // withdrawn, and logging in again loads the extended cart. Selecting group 1 before
        // checkout makes the warning use S2's ledger and S2's group total, which gives 108 rather
        // than S1's figures.
        data.getJSONObject("carts").getJSONArray("C101").put(new JSONObject("{\"store_no\": \"S2\", \"no\": \"P3001\", \"quantity\": 14}"));
        data.getJSONObject("ledgers").getJSONObject("C101").put("S2", new JSONObject("{\"Credit_Limit\": 1500, \"Credit_Days\": \"30\", \"rows\": [{\"Transaction_Date\": \"2026-01-01 09:00:00\", \"Transaction_Type\": \"4\", \"Deposit_Amt\": 0, \"Withdraw_Amt\": 600, \"Outstanding_Amt\": 0}]}"));
        drawer(R.id.Logout);
        AppUtils.cartItems.clear();
        logIn();
        drawer(R.id.cart);
        waitFor(() -> screen() instanceof CartFragment);
        ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.listpost);
        // An item click on group 1's flat position selects that store group for checkout.
        groups.performItemClick(new View(main), groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        main.findViewById(R.id.btncheckout).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("You are exceeding your credit Limit by 108.00", dialogMessage());
    }

    @Test
    public void customerWithoutACreditAccountStillChecksOut() throws Exception {
        // With no ledger for the customer, checkout still reaches the summary, which checkout
        // itself waits for.
        data.getJSONObject("ledgers").remove("C101");
        checkout(4);
    }

    /**
     * A two-letter code is refused in the form with a hint. A longer unknown code gets the
     * server's message, which names the code in capitals. The button then reads Cancel, and
     * pressing it hides the promo form, leaving 560 + 50 = 610 to pay.
     */
    @Test
    public void unknownPromoCodeGetsTheServersMessageAndIsCancelled() throws Exception {
        checkout(4);
        waitFor(() -> text(R.id.txtdelivery).equals("Rs.50.00"));
        applyPromo("ab");
        assertEquals("Invalid Promo Code", ((EditText) main.findViewById(R.id.edtpromocode)).getHint().toString());
        applyPromo("nope");
        waitFor(() -> dialogMessage() != null);
        assertEquals("Sorry, NOPE is not a valid promo code.", dialogMessage());
        assertEquals("Cancel", ((TextView) main.findViewById(R.id.btnOk)).getText().toString());
        main.findViewById(R.id.btnOk).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.promolayout).getVisibility());
        assertEquals("Rs.610.0", text(R.id.txtamountpay));
    }

    /**
     * Confirming with no payment option picked shows a message, and the server's order count stays
     * at the starting count.
     */
    @Test
    public void orderNeedsAPaymentChoice() throws Exception {
        checkout(4);
        main.findViewById(R.id.txtconform).performClick();
        assertEquals("Please Select Payment Option", dialogMessage());
        assertEquals(ShopServer.loadData().getJSONArray("orders").length(), data.getJSONArray("orders").length());
    }

    /**
     * With no saved addresses both address checks fail in turn: the delivery message appears first
     * and the billing one after it, so they are the second-last and last dialogs shown.
     */
    @Test
    public void orderNeedsAnAddress() throws Exception {
        data.getJSONObject("addresses").put("C101", new JSONArray());
        checkout(4);
        payBy("Cash on delivery");
        main.findViewById(R.id.txtconform).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals("Please Select Delivery Address",
                ((TextView) shown.get(shown.size() - 2).findViewById(android.R.id.message)).getText().toString());
        assertEquals("Please Select Billing Address", dialogMessage());
        assertEquals(ShopServer.loadData().getJSONArray("orders").length(), data.getJSONArray("orders").length());
    }
}
