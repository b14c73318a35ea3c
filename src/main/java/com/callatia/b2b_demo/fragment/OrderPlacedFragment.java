/*
 * Shows the confirmation screen after an order is placed and resets the navigation drawer for the
 * logged-in user. The order number, store name and online flag are read from the fragment
 * arguments in onCreate, which runs before onCreateView, so they are set by the time the
 * confirmation sentence is built. On every resume it retitles the toolbar through MainActivity and
 * sets each drawer item's visibility from the login type, outlet count and supplier count held in
 * AppConstants. The continue-shopping button hands control back to MainActivity to show
 * CategoryFragment, so the host activity must be a MainActivity.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.s244_myfamilymart.R;

public class OrderPlacedFragment extends android.support.v4.app.Fragment {

    private android.content.Context context;
    private String param1Value,param2Value;
    private View rootView;
    SessionManager session;
    NavigationView navigationView;
    LinearLayout orderPlacedLayout;
    ImageView confirmImage;
    TextView successText,orderIdText;
    /**
     * Filled from the "Order_No" and "store_name" arguments, and an empty string means that part
     * is unknown and is left out of the message.
     */
    String orderNo,storeName;
    Button continueShoppingButton;
    /**
     * Read from the "OnlineOrder" argument and only written to the log here.
     */
    String onlineOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_placed, container, false);
        context = getActivity();
        session = new SessionManager(getActivity());
        setHasOptionsMenu(true);

        // Looked up in the host activity's layout rather than in rootView, because the drawer
        // belongs to the activity and outlives this fragment.
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        orderPlacedLayout = (LinearLayout) rootView.findViewById(R.id.OrderPlaced_LL);
        confirmImage = (ImageView) rootView.findViewById(R.id.confirm_iv);
        orderIdText = (TextView) rootView.findViewById(R.id.orderID_tv);
        successText = (TextView) rootView.findViewById(R.id.success_tv);
        continueShoppingButton = (Button) rootView.findViewById(R.id.cntn_shopping_btn);

        Log.d("-----", "-----In OrderPlacedFragment OnlineOrder:" + onlineOrder);
        // Hidden as soon as the view exists, and hidden again in onResume so it stays hidden when
        // the user returns to this screen.
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
        // orderNo and storeName come from the arguments in onCreate(Bundle). If either key is
        // absent, the value is null and equals() throws here.
        if(orderNo.equals("") && storeName.equals("")){
            orderIdText.setVisibility(View.GONE);
        }else if(orderNo.equals("")){
            orderIdText.setVisibility(View.VISIBLE);
            orderIdText.setText("Your order at " +storeName+ " has been placed.");
        }else if(storeName.equals("")){
            orderIdText.setVisibility(View.VISIBLE);
            orderIdText.setText("Your order "+orderNo + " has been placed.");
        }else if(!orderNo.isEmpty()&& !storeName.isEmpty()){
            orderIdText.setVisibility(View.VISIBLE);
            orderIdText.setText("Your Order No " +orderNo+ " at " +storeName+ " has been placed.");
        }

        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showFragment(new CategoryFragment());

            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments bundle, every field stays null.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
            orderNo = getArguments().getString("Order_No");
            storeName = getArguments().getString("store_name");
            onlineOrder = getArguments().getString("OnlineOrder");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs each time the options menu is prepared, and it only runs because
        // setHasOptionsMenu(true) is called in onCreateView.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.OrderPlaced));
        Address2 address2 = new Address2();
        ((MainActivity) getActivity()).updateWelcomeText();

        // Uses contains, so any login type that has "FSO" inside it gets the retailer greeting,
        // while the checks below need an exact match.
        if (AppConstants.loginType.contains("FSO"))
            ((MainActivity) getActivity()).showRetailerGreeting(AppConstants.retailerName);

        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);

        // Sets Favorite and addoutlet for "Self" logins versus all others, and addtransaction is
        // set here too, but the FSO check further down decides its final visibility.
        if (AppConstants.loginType.equals("Self")) {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(false);
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
        }

        // Outlet is shown only when more than one outlet exists and the login is neither "FSO" nor
        // "DO". With zero outlets and another login type, neither branch runs and the item keeps
        // its earlier visibility.
        if (AppConstants.outletNames.size() == 1 || AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
        } else if (AppConstants.outletNames.size() > 1) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(true);
        }

        // Inventory is hidden in both branches, so only Retailer depends on the login type.
        if (AppConstants.loginType.equals("FSO")) {
            navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
            navigationView.getMenu().findItem(R.id.Retailer).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
            navigationView.getMenu().findItem(R.id.Retailer).setVisible(false);
        }

        // A supplier count of 2 or more shows the Supplier entry, and 1 or 0 hides it.
        if (AppConstants.supplierCount > 1)
            navigationView.getMenu().findItem(R.id.Supplier).setVisible(true);
        else
            navigationView.getMenu().findItem(R.id.Supplier).setVisible(false);

        // These items get the same visibility whatever the login type.
        navigationView.getMenu().findItem(R.id.ledger).setVisible(true);
        navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
        navigationView.getMenu().findItem(R.id.address).setVisible(true);
        navigationView.getMenu().findItem(R.id.login).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(true);
        navigationView.getMenu().findItem(R.id.feedback).setVisible(true);
        navigationView.getMenu().findItem(R.id.order).setVisible(true);
        navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
        navigationView.getMenu().findItem(R.id.home).setVisible(true);
        navigationView.getMenu().findItem(R.id.cart).setVisible(true);
        navigationView.getMenu().findItem(R.id.aboutapp).setVisible(true);
        if (AppConstants.loginType.equals("FSO")) {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        }

        // Only FSO logins get the condensed title changed, and every other login keeps whatever
        // condensed title the item already had.
        MenuItem Retailer = navigationView.getMenu().findItem(R.id.Retailer);
        if (AppConstants.loginType.equals("FSO")) {
            Retailer.setTitleCondensed("Change Retailer/Buyer");
        }


    }
}
