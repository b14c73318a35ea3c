/*
 * Shows orders in three swipeable tabs, one per status in statusList, through a
 * PagerSlidingTabStrip bound to a ViewPager. Its OrderPagerAdapter is created anew on every resume
 * from the user number, the OrderStatus argument and the child fragment manager. onCreate reads
 * the arguments and copies user details from AppConstants, and onCreateView finds the views and
 * keeps the tab strip hidden. onResume attaches the adapter, shows the strip and moves to
 * startPage. The instance is retained across configuration changes, and a key listener on the root
 * view handles the back key.
 */
package com.callatia.b2b_demo.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.PageTransformer;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.OrderPagerAdapter;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class ProcessOrderFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    public int selectedPosition = 0;
    public int previousPosition = 0;
    public String cartTitle = "My Cart";
    /**
     * Global Variabes
     */
    ListView listView;
    Handler handler = new Handler();
    /**
     * Views
     */
    TextView toolbarTitle;
    TextView errorMessage;
    ViewPager viewPager;
    RelativeLayout progressLayout;
    RelativeLayout errorLayout, emptyLayout;
    SessionManager sessionManager;
    NavigationView navigationView;
    MenuItem searchItem;
    PagerSlidingTabStrip tabStrip;
    OrderPagerAdapter orderPagerAdapter;
    /**
     * Selects the tab shown on each resume; nothing in this class changes it from 0.
     */
    int startPage = 0;
    /**
     * Filled by the constructor, and its order is the tab order.
     */
    ArrayList<String> statusList = new ArrayList<String>();
    String fragmentName;
    String primaryKey, userId, userName, userMobile, userEmail, userAddress, deliveryKey;
    private String mParam1;
    private String mParam2;
    private String orderStatus;
    private int selectedIndex = -1;

    public ProcessOrderFragment() {
        // The constructor runs once per instance, and since the instance is retained the list is
        // not filled again on rotation.
        statusList.add("Ready To Deliver");
        statusList.add("Return Request");
        statusList.add("Delivered");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_retailer, container,
                false);
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The navigation drawer lives in the activity, which lets onResume change its menu.
        navigationView = getActivity().findViewById(R.id.navigation_view);
        viewPager.setPageTransformer(false, new PageTransformer(PageTransformer.PageTransformType.ZOOM));
        tabStrip = (PagerSlidingTabStrip) view
                .findViewById(R.id.tabs);
        // Kept hidden until onResume() attaches the adapter, so an empty strip is never shown.
        tabStrip.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        // A retained fragment skips onDestroy and onCreate on a configuration change, so the
        // fields read from the arguments survive while the views are looked up again here.
        setRetainInstance(true);
        progressLayout = (RelativeLayout) view
                .findViewById(R.id.progrssbarload);
        errorLayout = (RelativeLayout) view
                .findViewById(R.id.errorlayout);
        errorMessage = (TextView) view.findViewById(R.id.txterrormsg);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorlayout);
        errorMessage = (TextView) view.findViewById(R.id.txterrormsg);
        listView = (ListView) view.findViewById(R.id.listpost);
        view.setFocusableInTouchMode(true);
        // The view takes focus so the back key listener set in onActivityCreated() receives key
        // events.
        view.requestFocus();
        sessionManager = new SessionManager(getActivity());
        toolbarTitle.setText("Process Order");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
            // Falls back to "All" when the key is missing; with no arguments at all, orderStatus
            // and the user fields below stay null.
            orderStatus = getArguments().getString("OrderStatus", "All");
            fragmentName = getArguments().getString("fragment_name", "")
                    .toString();
            // User details are copied from AppConstants at creation, so this instance does not see
            // later reassignments there.
            primaryKey = AppConstants.companyId;
            userId = AppConstants.userId;
            userName = AppConstants.userName;
            userMobile = AppConstants.mobileNumber;
            userEmail = AppConstants.userEmail;
            userAddress = AppConstants.userAddress;
            deliveryKey = AppConstants.deliveryAddress;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchItem = menu.findItem(R.id.action_search);
        // The search item is hidden each time the options menu is built for this screen.
        searchItem.setVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are checked; returning false passes the key to default
                // handling, including every key-up event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // emptyLayout is never assigned in this class; while it is unset the key
                            // goes on to default handling.
                            if (emptyLayout != null && toolbarTitle.getText().toString().contains("My Cart")) {
                                emptyLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.toptobottom));
                                emptyLayout.setVisibility(View.GONE);
                                orderPagerAdapter.notifyDataSetChanged();
                                return true;
                            }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        progressLayout.setVisibility(View.GONE);
        navigationView.getMenu().findItem(R.id.profile)
                .setVisible(true);
        // A new adapter is made on each resume, and the child fragment manager nests the tab pages
        // inside this fragment.
        orderPagerAdapter = new OrderPagerAdapter(sessionManager.getUserNo(), orderStatus, getChildFragmentManager(), statusList);
        Log.d("Coming here", "resume Category Fragment");
        tabStrip.setVisibility(View.VISIBLE);
        viewPager.setAdapter(orderPagerAdapter);
        tabStrip.setViewPager(viewPager);
        // With three tabs, a limit of 3 on each side keeps every tab page alive once it has
        // loaded.
        viewPager.setOffscreenPageLimit(3);
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        tabStrip.setTypeface(myTypeface, Typeface.NORMAL);
        // Page selection only logs the position and posts a task with a 600 ms delay.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v("Page", String.valueOf(position));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 600);
            }
        });
        // Posted so the page change runs after the current layout work, once the newly attached
        // adapter is in place.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(startPage);
            }
        });

    }
}
