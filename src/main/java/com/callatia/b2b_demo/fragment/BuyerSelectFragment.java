/*
 * Shows the buyer selection screen as a ViewPager of day tabs, "All" and then "Mon" to "Sun",
 * whose pages come from DayPagerAdapter, and opens on the tab for today's day name. onCreateView
 * finds the views and sets the toolbar title. onCreate copies AppConstants values into fields only
 * when arguments exist. onResume builds a new adapter on every resume, binds the tab strip and
 * posts the page change. A Back key listener hides cartLayout while the toolbar title contains "My
 * Cart".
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
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.PageTransformer;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.DayPagerAdapter;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class BuyerSelectFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private String param1Value;
    private String param2Value;
    MenuItem searchMenuItem;

    public int scrollState = 0;
    public int tabCount = 0;
    private int lastSelectedIndex = -1;
    public String cartTitle = "My Cart";

    DayPagerAdapter dayAdapter;

    /**
     * These are set from AppConstants only when arguments exist. BeatRouteMappingFragment creates
     * this fragment without arguments, so in that case they stay null.
     */
    String configKey, fragmentName, userNo, storeNo, custNo, fsoNo, loginType, settingI;

    ViewPager viewPager;
    ArrayList<String> dayNames = new ArrayList<String>();

    NavigationView navigationView;
    PagerSlidingTabStrip tabStrip;

    TextView errorMessageView;

    RelativeLayout errorLayout;
    RelativeLayout cartLayout;
    RelativeLayout progressLayout;
    TextView toolbarTitle;

    ListView listView;

    SessionManager session;

    Handler handler = new Handler();


    /**
     * 0 is the "All" tab. onResume overwrites it when the day name matches a label.
     */
    int selectedDayIndex = 0;

    /**
     * The order of these labels must match the indexes used in the switch in onResume(): All=0,
     * Mon=1 through Sun=7.
     */
    public BuyerSelectFragment() {
        dayNames.add("All");
        dayNames.add("Mon");
        dayNames.add("Tue");
        dayNames.add("Wed");
        dayNames.add("Thu");
        dayNames.add("Fri");
        dayNames.add("Sat");
        dayNames.add("Sun");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_retailer, container, false);

        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);

        // The pager and tab views use IDs from com.sydavik.sdk.R, while the other views use the
        // app's R.
        viewPager = (ViewPager) v.findViewById(com.sydavik.sdk.R.id.pager);

        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);

        // Applies the ZOOM transform to each page as it is swiped. false keeps the normal drawing
        // order.
        viewPager.setPageTransformer(false, new PageTransformer(PageTransformer.PageTransformType.ZOOM));

        tabStrip = (PagerSlidingTabStrip) v.findViewById(com.sydavik.sdk.R.id.tabs);

        // Hidden until onResume binds it to the pager and shows it.
        tabStrip.setVisibility(View.GONE);

        setHasOptionsMenu(true);
        // Keeps this instance and its fields, such as dayNames and selectedDayIndex, across
        // activity recreation. onCreate is not called again in that case.
        setRetainInstance(true);


        progressLayout = (RelativeLayout) v.findViewById(R.id.progrssbarload);
        errorLayout = (RelativeLayout) v.findViewById(R.id.errorlayout);
        errorMessageView = (TextView) v.findViewById(R.id.txterrormsg);

        errorLayout = (RelativeLayout) v.findViewById(R.id.errorlayout);
        errorMessageView = (TextView) v.findViewById(R.id.txterrormsg);

        listView = (ListView) v.findViewById(R.id.listpost);

        // The root view must hold focus to receive the key events handled by the listener set in
        // onActivityCreated.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        session = new SessionManager(getActivity());

        // The Back listener acts only on a title containing "My Cart", so with this title Back
        // goes to default handling.
        toolbarTitle.setText("Select Buyer");

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");

            // The default applies when the key is missing, so fragmentName is never null here.
            fragmentName = getArguments().getString("fragment_name","").toString();

            storeNo = AppConstants.storeNo;
            userNo = AppConstants.USER_NO;
            custNo = AppConstants.CUST_NO;
            fsoNo = AppConstants.fsoNo;
            loginType = AppConstants.loginType;
            settingI = AppConstants.SETTING_VALUE;
            configKey = AppConstants.CONFIG_KEY;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the view from onCreateView, which has already run.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press is checked, so the key release always returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back closes the cart panel only while the toolbar title contains "My
                        // Cart". Otherwise the key goes on to default handling, as it also does
                        // while cartLayout has not been set.
                        if (cartLayout != null && toolbarTitle.getText().toString().contains("My Cart")) {
                            cartLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.toptobottom));
                            cartLayout.setVisibility(View.GONE);
                            dayAdapter.notifyDataSetChanged();
                            return true;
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

        // The progress panel is hidden on every resume.
        progressLayout.setVisibility(View.GONE);

        navigationView.getMenu().findItem(R.id.profile).setVisible(true);


        // A new adapter is built on each resume. The child fragment manager makes the day pages
        // nested fragments of this one.
        dayAdapter = new DayPagerAdapter(getChildFragmentManager(), dayNames);
        Log.d("Coming here", "resume Category Fragment");

        tabStrip.setVisibility(View.VISIBLE);

        viewPager.setAdapter(dayAdapter);

        // Maps today's name to its tab index, for example "Wed" gives 3, the fourth tab. A name
        // matching no case leaves selectedDayIndex unchanged, which is 0 on first resume.
        switch (AppUtils.getDayName()) {

            case "All":
                selectedDayIndex = 0;
                break;

            case "Mon":
                selectedDayIndex = 1;
                break;

            case "Tue":
                selectedDayIndex = 2;
                break;

            case "Wed":
                selectedDayIndex = 3;
                break;

            case "Thu":
                selectedDayIndex = 4;
                break;

            case "Fri":
                selectedDayIndex = 5;
                break;

            case "Sat":
                selectedDayIndex = 6;
                break;

            case "Sun":
                selectedDayIndex = 7;
                break;
        }

        // Must follow setAdapter, because the strip builds its tabs from the pager's adapter.
        tabStrip.setViewPager(viewPager);
        // Keeps up to 3 pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        Typeface tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        // Style 0 is Typeface.NORMAL.
        tabStrip.setTypeface(tfNormal, 0);

        Log.v("Todays day", AppUtils.getDayName());
        // Only logs the selected page.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int state) {
                Log.v("Page", String.valueOf(state));
            }
        });

        // Posting the call defers the page change until the pager has handled the adapter set
        // above.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(selectedDayIndex);
            }
        });

    }


}
