/*
 * Hosts every screen of the app. onCreate binds the toolbar, the drawer and its toggle, then picks
 * the first fragment from the session and handles extras sent by a notification or a payment
 * result. Drawer items, and fragments that call back through showFragment or its aliases, replace
 * what is in R.id.frame and push it onto the back stack; a few items start separate activities
 * instead. The drawer's visible items, its greeting header and the retailer line are kept in step
 * with the session. Fragments switch the toolbar between drawer toggle and up arrow through
 * enableBackNavigation and disableBackNavigation.
 */
package com.callatia.b2b_demo.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.Util.ShopDataLoader;
import com.callatia.b2b_demo.fragment.AboutFragment;
import com.callatia.b2b_demo.fragment.ActivateAccountFragment;
import com.callatia.b2b_demo.fragment.AddTransactionFragment;
import com.callatia.b2b_demo.fragment.AddressFragment;
import com.callatia.b2b_demo.fragment.BulkOrderFragment;
import com.callatia.b2b_demo.fragment.BuyerSelectFragment;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.ChangeOutletFragment;
import com.callatia.b2b_demo.fragment.ChangeSupplierFragment;
import com.callatia.b2b_demo.fragment.CustomerServiceFragment;
import com.callatia.b2b_demo.fragment.FavoriteFragment;
import com.callatia.b2b_demo.fragment.FeedbackFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.OfferProductsFragment;
import com.callatia.b2b_demo.fragment.OrderListFragment;
import com.callatia.b2b_demo.fragment.OrderSummaryFragment;
import com.callatia.b2b_demo.fragment.ProcessOrderFragment;
import com.callatia.b2b_demo.fragment.ProfileFragment;
import com.callatia.b2b_demo.fragment.RetailerListFragment2;
import com.callatia.b2b_demo.fragment.RetailerTabFragment;
import com.callatia.b2b_demo.fragment.RetryPaymentFragment;
import com.callatia.b2b_demo.fragment.TransactionFragment;
import com.callatia.b2b_demo.fragment.UserSignUpFragment;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The hub every screen runs in: a toolbar with its title, the navigation drawer whose items each
 * user type sees, and the container R.id.frame that the fragments replace one another in.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    /**
     * The toolbar's own title view, set through setToolbarTitle; onCreate hides the action bar's
     * built-in title, so text must go here.
     */
    TextView toolbarTitle;
    /**
     * Line under the toolbar naming the retailer being served, shown by showRetailerGreeting and
     * hidden again on logout.
     */
    TextView retailerText;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    SessionManager session;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Without this the action bar would draw its own title beside toolbarTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        retailerText = (TextView) findViewById(R.id.txt_retailer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Draws the toggle's icon in the state that matches the drawer straight away, not only
        // after the first open or close.
        drawerToggle.syncState();
        // The navigation button, while enableBackNavigation shows the up arrow in place of the
        // toggle, acts exactly like the Back key.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setToolbarTitle(getString(R.string.app_name));
        updateWelcomeText();
        // Only on a fresh start: after a recreation the fragment manager restores the previous
        // screen itself, and adding one here would lay a second screen over it.
        if (savedInstanceState == null) {
            // A guest starts at the login screen; a user still logged in starts at home.
            if (session.isLoggedIn()) {
                // Not added to the back stack, so Back on this first screen goes to
                // super.onBackPressed with nothing to pop and leaves the activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new CategoryFragment()).commit();
            } else {
                // Hides every drawer item except the guest entries before the login screen shows.
                resetMenuForGuest();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new LoginFragment()).commit();
            }
        }
        // A tapped push notification (NotificationHelper) opens this screen with its title and message.
        if (savedInstanceState == null && getIntent().hasExtra("title")) {
            new android.support.v7.app.AlertDialog.Builder(this).setTitle(getIntent().getStringExtra("title"))
                    .setMessage(getIntent().getStringExtra("message")).setPositiveButton(android.R.string.ok, null).show();
        }
        // The payment result screens send "retryfragment": "retry" opens the order's retry screen with
        // the order they pass; "OrderConfirmation" (a first try not paid) and "orderhistory" open the
        // order list, the first with its order-placed message; the gateway's message is shown.
        String payment = getIntent().getStringExtra("retryfragment");
        // The savedInstanceState check keeps a recreated activity from opening the payment screen
        // or showing the toast a second time.
        if (savedInstanceState == null && payment != null) {
            if (payment.equals("retry")) {
                // The whole intent extras bundle becomes the fragment's arguments, so the retry
                // screen reads the same keys the sender wrote.
                showFragmentWithArgs(new RetryPaymentFragment(), getIntent().getExtras());
            } else {
                // Only "OrderConfirmation" sets the flag to "yes"; "orderhistory" or any other
                // value leaves AppUtils.orderPlacedFlag as it was.
                AppUtils.orderPlacedFlag = payment.equals("OrderConfirmation") ? "yes" : AppUtils.orderPlacedFlag;
                Bundle args = new Bundle();
                args.putString("source", "MainActivity");
                showFragmentWithArgs(new OrderListFragment(), args);
            }
            if (getIntent().hasExtra("message")) {
                AppUtils.showToast(getIntent().getStringExtra("message"), this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Closed first so the drawer does not stay open over the screen chosen next.
        drawerLayout.closeDrawer(GravityCompat.START);
        // One bundle for the whole switch; only the cases that pass arguments fill it.
        Bundle args = new Bundle();
        switch (item.getItemId()) {
            case R.id.login:
                showFragment(new LoginFragment());
                break;
            case R.id.ActiveUser:
                showFragment(new ActivateAccountFragment());
                break;
            case R.id.Logout:
                // Session cleared before the menu reset, so updateWelcomeText inside
                // resetMenuForGuest already sees a logged-out user and greets a guest.
                session.clearSession();
                resetMenuForGuest();
                hideRetailerText();
                showFragment(new LoginFragment());
                break;
            case R.id.home:
                showFragment(new CategoryFragment());
                break;
            case R.id.profile:
                showFragment(new ProfileFragment());
                break;
            case R.id.cart:
                showFragment(new CartFragment());
                break;
            case R.id.Favorite:
                showFragment(new FavoriteFragment());
                break;
            case R.id.order:
                args.putString("source", "MainActivity");
                showFragmentWithArgs(new OrderListFragment(), args);
                break;
            case R.id.fsoorder:
                // A "DO" login gets ProcessOrderFragment; any other type, e.g. "FSO" or "Self",
                // gets the same order list as the order item. loginType starts as "", so equals is
                // never called on null here.
                if (AppConstants.loginType.equals("DO")) {
                    showFragment(new ProcessOrderFragment());
                } else {
                    args.putString("source", "MainActivity");
                    showFragmentWithArgs(new OrderListFragment(), args);
                }
                break;
            case R.id.bulkorder:
                showFragment(new BulkOrderFragment());
                break;
            case R.id.ordersummary:
                showFragment(new OrderSummaryFragment());
                break;
            case R.id.address:
                showFragment(new AddressFragment());
                break;
            case R.id.Supplier:
                // The supplier screen is told which customer to change suppliers for, taken from
                // the session.
                args.putString("retailer_no", session.getCustomerNo());
                showFragmentWithArgs(new ChangeSupplierFragment(), args);
                break;
            case R.id.Outlet:
                showFragment(new ChangeOutletFragment());
                break;
            case R.id.addoutlet:
                // The sign-up screen is reused for this item with cust_type "B".
                args.putString("cust_type", "B");
                showFragmentWithArgs(new UserSignUpFragment(), args);
                break;
            case R.id.Retailer:
                showFragment(new BuyerSelectFragment());
                break;
            case R.id.retailersignup:
                showFragment(new RetailerListFragment2());
                break;
            case R.id.Retry:
                // The order whose online payment is pending (AppUtils.retryModel), under the keys the
                // payment screens pass it with; a value not set is read as missing.
                args.putString("OrderNo", AppUtils.retryModel.getStoreId());
                args.putString("OrderDate", AppUtils.retryModel.getStoreName());
                args.putString("DeliveryCharges", AppUtils.retryModel.getCurrencyCode());
                args.putString("NetPayable", AppUtils.retryModel.getAppLanguage());
                args.putString("Store_No", AppUtils.retryModel.getDeviceToken());
                args.putString("Payment_Type", AppUtils.retryModel.getLoginToken());
                args.putString("OrderAmount", AppUtils.retryModel.getLastSync());
                args.putString("store_name", AppUtils.retryModel.getSessionKey());
                showFragmentWithArgs(new RetryPaymentFragment(), args);
                break;
            case R.id.feedback:
                showFragment(new FeedbackFragment());
                break;
            case R.id.aboutapp:
            case R.id.contact:
                // Both items open AboutFragment; menu_type tells it which text to show, "About"
                // for aboutapp and "Contact" for contact.
                args.putString("menu_type", item.getItemId() == R.id.aboutapp ? "About" : "Contact");
                showFragmentWithArgs(new AboutFragment(), args);
                break;
            case R.id.customerservice:
                showFragment(new CustomerServiceFragment());
                break;
            case R.id.terms_condn:
                // These items start separate activities, which stack above this one and leave the
                // fragment back stack as it is.
                startActivity(new Intent(this, Terms_CondnActivity.class));
                break;
            case R.id.aboutus:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.successstories:
                startActivity(new Intent(this, Success_StoriesActivity.class));
                break;
            case R.id.deliverycharge:
                startActivity(new Intent(this, DeliveryChargeActivity.class));
                break;
            case R.id.ledger:
                showFragment(new RetailerTabFragment());
                break;
            case R.id.transaction:
                showFragment(new TransactionFragment());
                break;
            case R.id.addtransaction:
                showFragment(new AddTransactionFragment());
                break;
            case R.id.offer:
                showFragment(new OfferProductsFragment());
                break;
            default:
                break;
        }
        // Returning true shows the item as selected in the drawer; unknown ids fall to default and
        // do nothing else.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only pops a screen when the drawer is already shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Pops the top fragment transaction, or finishes the activity when the back stack is
            // empty.
            super.onBackPressed();
        }
    }

    /** Replaces the screen in R.id.frame and adds it to the back stack. */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        // A null name means Back simply undoes this one replace and brings back the previous
        // fragment.
        transaction.addToBackStack(null);
        // commit runs the transaction asynchronously; calling it after the activity has saved its
        // state throws IllegalStateException.
        transaction.commit();
    }

    public void showFragmentWithArgs(Fragment fragment, Bundle args) {
        // Arguments are set before the fragment is added, so it can read them when it is created.
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void loadFragment(Fragment fragment) {
        // Alias of showFragment; every loadFragment variant ends in the same back-stacked replace.
        showFragment(fragment);
    }

    public void loadFragment(Fragment fragment, Bundle args) {
        showFragmentWithArgs(fragment, args);
    }

    public void loadFragmentWithArgs(Fragment fragment, Bundle args) {
        showFragmentWithArgs(fragment, args);
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /** The drawer's greeting, from the logged-in user's name; its info entries show while logged in. */
    public void updateWelcomeText() {
        // Header index 0 is the drawer's first header view, which holds the greeting.
        TextView welcome = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_welcome);
        if (session.isLoggedIn()) {
            // For a user name "Asha" the header reads "Welcome, Asha".
            welcome.setText("Welcome, " + session.getUserName());
        } else {
            welcome.setText(R.string.welcome_guest);
        }
        navigationView.getMenu().setGroupVisible(R.id.info_group, session.isLoggedIn());
    }

    /** Shows which retailer an FSO is ordering for, as "name - outlet". */
    public void showRetailerGreeting(String text) {
        retailerText.setText(text);
        retailerText.setVisibility(View.VISIBLE);
    }

    public void hideRetailerText() {
        retailerText.setVisibility(View.GONE);
    }

    /** Reloads the addresses of the customer being served. */
    public void refreshAddresses() {
        // A new loader is built on each call, with the session's current customer number.
        new ShopDataLoader(this).loadAddress(session.getCustomerNo());
    }

    /**
     * The body that saves a cart or the favourites for the customer being served: each line's
     * store, article number and quantity.
     */
    public JSONObject buildCartJson(List<OrderRecord> records) {
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            // One object per record: a record with store S1, article A10 and quantity 3 becomes
            // {"store_no": S1, "no": A10, "quantity": 3}; an empty list gives an empty items
            // array.
            for (OrderRecord record : records) {
                items.put(new JSONObject().put("store_no", record.getStoreNo())
                        .put("no", record.getArticleNo()).put("quantity", record.getQuantity()));
            }
            // cust_no comes from the session, not from the records.
            body.put("cust_no", session.getCustomerNo()).put("items", items);
        } catch (JSONException e) {
            // On a failed put the body built so far is still returned, which may lack cust_no or
            // items.
            e.printStackTrace();
        }
        return body;
    }

    /** The up arrow in place of the drawer toggle, for screens reached from another screen. */
    public void enableBackNavigation() {
        // Hiding the toggle's icon first lets the home-as-up arrow take its place.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Locked closed so a swipe cannot open the drawer while the up arrow shows.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void disableBackNavigation() {
        // Reverses enableBackNavigation step by step: arrow off, toggle icon back, swipe unlocked.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** The drawer as a logged-out user sees it: login, account activation and the terms. */
    public void resetMenuForGuest() {
        Menu menu = navigationView.getMenu();
        // Every item is hidden first, so any entry added to the menu stays hidden for guests
        // unless it is re-enabled below.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        menu.findItem(R.id.login).setVisible(true);
        menu.findItem(R.id.ActiveUser).setVisible(true);
        menu.findItem(R.id.terms_condn).setVisible(true);
        // Called last because it also sets info_group's visibility from the session and refreshes
        // the header greeting.
        updateWelcomeText();
    }
}
