/*
 * Robolectric tests of the ledger tabs, the transaction history and the collection form, run
 * against a local stub shop server. Each test starts a fresh server from its loaded data before
 * building MainActivity, opens the login screen from the drawer and stops the server afterwards.
 * Each test then drives screens through drawer items and clicks, polling with StartTest.waitFor
 * until the fragment in R.id.frame is the expected one. Results are read both from the UI lists
 * through StartTest.rows and from the server's JSON state under ledgers, C101, S1, rows.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.StartTest.visibleItems;
import static com.callatia.b2b_demo.StartTest.rows;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.fragment.AddTransactionFragment;
import com.callatia.b2b_demo.fragment.AddTransactionFragment2;
import com.callatia.b2b_demo.fragment.BuyerSelectFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.LedgerFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.RetailerTabFragment;
import com.callatia.b2b_demo.fragment.TransactionFragment;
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

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import stubserver.ShopServer;

/** The ledger tabs, the transaction history and recording a collection, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {
    /**
     * A new server per test, so rows appended by one test never reach another; tests read and edit
     * its state() directly.
     */
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // The server is started before the activity is built, so the activity's first requests
        // already reach it.
        server = new ShopServer(ShopServer.loadData());
        server.start();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        open(R.id.login);
        // waitFor polls until the login fragment is the one in the frame.
        waitFor(() -> screen() instanceof LoginFragment);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Pending fragment transactions are run first, because a replace that has only been requested
     * is not yet found by findFragmentById.
     */
    private Fragment screen() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void open(int drawerItem) {
        // Calls the activity's drawer handler with the menu item directly instead of opening the
        // drawer and clicking.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(drawerItem));
    }

    private void logIn(String mobile, String password) {
        ((EditText) main.findViewById(R.id.etnumber)).setText(mobile);
        ((EditText) main.findViewById(R.id.etpassword)).setText(password);
        main.findViewById(R.id.Login_btn).performClick();
    }

    /**
     * This customer has a single outlet, so login goes straight to the category home.
     */
    private void logInCustomer() throws Exception {
        logIn("9876543210", "1234");
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    /** The FSO logs in and serves retailer C101 of store S1, as the retailer pick leaves it. */
    private void logInFsoForRetailer() throws Exception {
        logIn("9876500009", "5555");
        waitFor(() -> screen() instanceof BuyerSelectFragment);
        // The retailer pick is skipped by saving retailer C101 and store S1 directly, the same
        // keys that lastLedgerRow reads on the server.
        new SessionManager(main).saveRetailerDetails("C101", AppConstants.fsoNo, "", "");
        AppConstants.storeNo = "S1";
        open(R.id.addtransaction);
        // The wait also covers the bank name field becoming enabled, so fill never starts on a
        // form that is still being set up.
        waitFor(() -> screen() instanceof AddTransactionFragment && main.findViewById(R.id.edt_Bank_Name).isEnabled());
    }

    /** The ledger tab's rows: label and reference, then the available credit after the row. */
    private List<String> ledgerRows(int tab) {
        // Searches the tab host's child fragments for the LedgerFragment whose "tab_pos" argument
        // matches the tab index, for example "1" for the second tab.
        for (Fragment page : screen().getChildFragmentManager().getFragments()) {
            if (page instanceof LedgerFragment && page.getArguments().getString("tab_pos").equals(String.valueOf(tab))) {
                ListView list = page.getView().findViewById(R.id.ledgerListView);
                List<String> labels = rows(list, R.id.tv_TransType);
                List<String> credits = rows(list, R.id.availCredit);
                // Label and credit lists are joined by position, for example "Opening Balance" and
                // "Rs.45000.00" give "Opening Balance Rs.45000.00"; both columns must have the
                // same number of rows.
                for (int i = 0; i < labels.size(); i++) {
                    labels.set(i, labels.get(i) + " " + credits.get(i));
                }
                return labels;
            }
        }
        // An empty list when the page does not exist yet, so waitFor conditions can call this
        // early and simply keep polling.
        return List.of();
    }

    /**
     * Waits for at least one row, so this helper cannot be used on an empty history; it would keep
     * waiting.
     */
    private List<String> transactionRows() throws Exception {
        open(R.id.transaction);
        waitFor(() -> screen() instanceof TransactionFragment && rows(main.findViewById(R.id.listpost), R.id.txtorderid).size() > 0);
        return rows(main.findViewById(R.id.listpost), R.id.txtorderid);
    }

    /**
     * Clicks the positive button of the latest dialog once it is an AlertDialog and is showing.
     */
    private static void confirm() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void fill(int mode, String amount, String number, String bank, String ifsc, String remark) {
        // The payment mode is clicked before the texts are set, and every field is filled whatever
        // the mode; the IFSC value goes into edt_Branch_Name.
        main.findViewById(mode).performClick();
        ((EditText) main.findViewById(R.id.edt_Amount)).setText(amount);
        ((EditText) main.findViewById(R.id.edt_Cheque_No)).setText(number);
        ((EditText) main.findViewById(R.id.edt_Bank_Name)).setText(bank);
        ((EditText) main.findViewById(R.id.edt_Branch_Name)).setText(ifsc);
        ((EditText) main.findViewById(R.id.edt_Remark)).setText(remark);
    }

    private JSONObject lastLedgerRow() throws Exception {
        // Reads what the server stored, not what the screen shows; with no rows the index is -1
        // and getJSONObject throws.
        JSONArray rows = server.state().getJSONObject("ledgers").getJSONObject("C101").getJSONObject("S1").getJSONArray("rows");
        return rows.getJSONObject(rows.length() - 1);
    }

    @Test
    public void ledgerShowsTheAvailableCreditAndEachTabsTransactionTypes() throws Exception {
        logInCustomer();
        assertTrue(visibleItems(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()).contains(R.id.ledger));
        open(R.id.ledger);
        // Waits for both tabs and the credit label, since each fills in independently.
        waitFor(() -> screen() instanceof RetailerTabFragment && ledgerRows(0).size() > 0 && ledgerRows(1).size() > 0
                && ((TextView) main.findViewById(R.id.tv_ws_Avail_Cred)).length() > 0);
        // The header credit equals the last row's running credit.
        assertEquals("Rs.37500.00", ((TextView) main.findViewById(R.id.tv_ws_Avail_Cred)).getText().toString());
        // Running credit traced: 45000 opening, order to 33000, cheque payment to 37000, order to
        // 34000, reverse order back to 37000, cash to 37500.
        assertEquals(List.of("Opening Balance Rs.45000.00", "Order (ORD1001) Rs.33000.00", "Payment (Cheque# 123456) Rs.37000.00",
                "Order (ORD1002) Rs.34000.00", "Reverse Order Rs.37000.00", "Cash Payment Rs.37500.00"), ledgerRows(0));
        // The second tab lists bills, credit notes and payments but not orders, and it ends on the
        // same 37500.
        assertEquals(List.of("Bill (INV501) Rs.33000.00", "Payment (Cheque# 123456) Rs.37000.00",
                "Credit Note Rs.37000.00", "Cash Payment Rs.37500.00"), ledgerRows(1));
    }

    /** Back on the ledger, it is loaded again and lists each row once, one dated without a time too. */
    @Test
    public void ledgerReloadedAfterBackListsEachRowOnce() throws Exception {
        logInCustomer();
        open(R.id.ledger);
        // Waits for exactly the six rows of the loaded data.
        waitFor(() -> screen() instanceof RetailerTabFragment && ledgerRows(0).size() == 6);
        // Opening the history replaces the ledger screen, so coming back has to load it again.
        transactionRows();
        // The copy made through toString leaves the stored last row unchanged; the new row has a
        // date without a time, type "2", order ORD1003 and a withdrawal of 1000.
        server.state().getJSONObject("ledgers").getJSONObject("C101").getJSONObject("S1").getJSONArray("rows")
                .put(new JSONObject(lastLedgerRow().toString()).put("Transaction_Date", "2026-01-07").put("Transaction_Type", "2").put("Order_NO", "ORD1003")
                        .put("Deposit_Amt", 0).put("Withdraw_Amt", 1000));
        main.onBackPressed();
        // Seven rows rather than thirteen shows that the reload replaced the list instead of
        // adding to it.
        waitFor(() -> screen() instanceof RetailerTabFragment && ledgerRows(0).size() == 7);
        // 37500 minus the 1000 withdrawal gives 36500.
        assertEquals("Order (ORD1003) Rs.36500.00", ledgerRows(0).get(6));
    }

    @Test
    public void transactionsAreLabelledByOrderIdOrTransactionId() throws Exception {
        logInCustomer();
        // Orders are labelled "Order Id:" and other transactions "Transaction Id :", with
        // different spacing.
        assertEquals(List.of("Order Id: ORD1001", "Transaction Id : TXN1002"), transactionRows());
    }

    @Test
    public void collectionOnAccountShowsInTheLedgerAndTheTransactions() throws Exception {
        logInFsoForRetailer();
        fill(R.id.rb_NEFT, "2500", "UTR778899", "HDFC Bank", "HDFC0000456", "Collected at shop");
        // The default zone is kept so it can be restored.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now mid-afternoon, which a 12-hour clock would send as morning.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // Only the submit click runs in the changed zone, so the timestamp is taken then.
        try {
            main.findViewById(R.id.btn_Submit).performClick();
        } finally {
            // Restored in finally so a failing click does not leave the zone changed for later
            // tests.
            TimeZone.setDefault(zone);
        }
        confirm();
        waitFor(() -> screen() instanceof RetailerTabFragment && ledgerRows(0).size() > 0);
        assertEquals("Payment is successful", ShadowToast.getTextOfLatestToast());
        // 37500 plus the 2500 NEFT payment gives 40000.
        assertEquals("Payment (NEFT# UTR778899) Rs.40000.00", ledgerRows(0).get(ledgerRows(0).size() - 1));
        // The new collection is the third entry in the history, after the two loaded ones.
        assertEquals("Transaction Id : TXN1003", transactionRows().get(2));
        // Characters 11 to 13 are the hour after "yyyy-MM-dd "; at about 15:xx, a value of 13 or
        // more shows a 24-hour clock was used.
        assertTrue(Integer.parseInt(lastLedgerRow().getString("Transaction_Date").substring(11, 13)) >= 13);
    }

    /** The ledger and the transactions left before their answers come: the answers are dropped. */
    @Test
    public void screensLeftBeforeTheirAnswersComeStayQuiet() throws Exception {
        logInCustomer();
        // The finished-request list is taken before the screens are opened, and it is polled later
        // to tell when each request has ended.
        List<String> finished = StartTest.finishedRequests();
        // The ledger is opened and left inside one block synchronized on the server's state, so
        // the screen is already gone when the block ends.
        synchronized (server.state()) {
            open(R.id.ledger);
            waitFor(() -> screen() instanceof RetailerTabFragment && !screen().getChildFragmentManager().getFragments().isEmpty());
            main.onBackPressed();
        }
        // Waits for the outstanding-balance request, whose answer arrives after the ledger was
        // left.
        waitFor(() -> finished.stream().anyMatch(url -> url.contains("Get_Retailer_Outstanding_Bal")));
        // With the server stopped, the history request that follows cannot get a normal answer.
        server.stop();
        open(R.id.transaction);
        assertTrue(screen() instanceof TransactionFragment);
        main.onBackPressed();
        waitFor(() -> finished.stream().anyMatch(url -> url.contains("Get_Transaction_History")));
        // After both late requests end, the home screen is still shown.
        assertTrue(screen() instanceof CategoryFragment);
    }

    @Test
    public void collectionAgainstAnInvoiceIsRecordedWithItsOrderAndInvoice() throws Exception {
        logInFsoForRetailer();
        fill(R.id.rb_Cash, "8000", "", "", "", "Settles INV501");
        // Choosing to pay against an invoice turns the submit into a "Next" step.
        main.findViewById(R.id.rb_Invoice).performClick();
        assertEquals("Next", ((Button) main.findViewById(R.id.btn_Submit)).getText().toString());
        main.findViewById(R.id.btn_Submit).performClick();
        // Waits for the invoice list on the second form page to have rows.
        waitFor(() -> screen() instanceof AddTransactionFragment2
                && rows(main.findViewById(R.id.OrderInvoiceListView), R.id.invoiceNo_ws_tv).size() > 0);
        ListView invoices = main.findViewById(R.id.OrderInvoiceListView);
        assertEquals(List.of("8000.00"), rows(invoices, R.id.amount_ws_tv));
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        invoices.performItemClick(invoices.getAdapter().getView(0, null, invoices), 0, 0);
        confirm();
        waitFor(() -> screen() instanceof RetailerTabFragment);
        JSONObject row = lastLedgerRow();
        // The stored row carries the invoice's order and invoice numbers, the 8000 deposit, cash
        // as mode "4" and "NA" as reference.
        assertEquals(List.of("ORD1001", "INV501", 8000.0, "4", "NA"), List.of(row.getString("Order_NO"),
                row.getString("Invoice_No"), row.getDouble("Deposit_Amt"), row.getString("Deposit_Mode"), row.getString("Ref_No")));
    }

    /** Each of the form's checks stops the submit with its own message, and nothing is recorded. */
    @Test
    public void entryChecksGiveTheirMessages() throws Exception {
        logInFsoForRetailer();
        // Each case breaks exactly one rule, for example an IFSC of 10 characters, one short of
        // "SBIN0001234", for the length message.
        String[][] cases = {
                // mode, amount, number, bank, IFSC, remark, the field that complains, its message
                {"cheque", "", "1", "b", "SBIN0001234", "r", "amount", main.getString(R.string.edt_amount_error)},
                {"cheque", "0", "1", "b", "SBIN0001234", "r", "amount", main.getString(R.string.zero_amount_error)},
                {"neft", "10", "", "b", "SBIN0001234", "r", "number", main.getString(R.string.edt_UTR_error)},
                {"cheque", "10", "", "b", "SBIN0001234", "r", "number", main.getString(R.string.edt_chequeno_error)},
                {"cheque", "10", "1", "", "SBIN0001234", "r", "bank", main.getString(R.string.edt_bankname_error)},
                {"cheque", "10", "1", "b", "", "r", "ifsc", main.getString(R.string.edt_branchname_error)},
                {"neft", "10", "1", "b", "SBIN000123", "r", "ifsc", main.getString(R.string.edt_branchnamelength_error)},
                {"cash", "10", "", "", "", "", "remark", main.getString(R.string.edt_remark_error)},
        };
        // The names at each index match the ids at the same index, so indexOf turns a case's name
        // into its view id; a misspelt name gives -1 and an index exception.
        int[] modes = {R.id.rb_NEFT, R.id.rb_Cheque, R.id.rb_Cash};
        int[] fields = {R.id.edt_Amount, R.id.edt_Cheque_No, R.id.edt_Bank_Name, R.id.edt_Branch_Name, R.id.edt_Remark};
        List<String> modeNames = List.of("neft", "cheque", "cash");
        List<String> fieldNames = List.of("amount", "number", "bank", "ifsc", "remark");
        // Counted before the cases so the end can show that no row was added.
        int rowsBefore = server.state().getJSONObject("ledgers").getJSONObject("C101").getJSONObject("S1").getJSONArray("rows").length();
        for (String[] c : cases) {
            for (int field : fields) {
                ((EditText) main.findViewById(field)).setError(null);
            }
            fill(modes[modeNames.indexOf(c[0])], c[1], c[2], c[3], c[4], c[5]);
            main.findViewById(R.id.btn_Submit).performClick();
            EditText complaining = main.findViewById(fields[fieldNames.indexOf(c[6])]);
            // The field name is the failure message; String.valueOf turns a missing error into
            // "null".
            assertEquals(c[6], c[7], String.valueOf(complaining.getError()));
        }
        // No confirmation dialog is showing after all the cases.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(rowsBefore, server.state().getJSONObject("ledgers").getJSONObject("C101").getJSONObject("S1").getJSONArray("rows").length());
    }

    @Test
    public void withoutAConnectionTheCollectionIsKeptInThePreferences() throws Exception {
        logInFsoForRetailer();
        fill(R.id.rb_Cash, "750", "", "", "", "Collected offline");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set to null in the shadow, so the app finds no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        main.findViewById(R.id.btn_Submit).performClick();
        // With nothing saved the default "[]" has length 0, and reading index -1 throws.
        String saved = main.getSharedPreferences("OFFLINE_ORDERS", Context.MODE_PRIVATE).getString("OFFLINE_TRANSACTIONS", "[]");
        JSONObject details = new JSONArray(saved).getJSONObject(new JSONArray(saved).length() - 1).getJSONObject("transaction_details");
        // The amount is kept as the string "750", the cash mode as the number 4, and "NA" stands
        // in the cheque number.
        assertEquals(List.of("750", 4, "NA", "Collected offline", "C101"), List.of(details.getString("Trans_Amt"),
                details.getInt("Payment_Mode"), details.getString("Cheque_No"), details.getString("Remark"), details.getString("Cust_No")));
        assertEquals("Offline Transaction", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The collection did not reach the server's ledger.
        assertFalse(lastLedgerRow().getString("Remark").equals("Collected offline"));
    }
}
