/*
 * Lets the user pick an order status and a time range from two single-choice lists and passes the
 * choice to an order screen. onCreate replaces the empty lists with string lists from the
 * arguments, and onCreateView binds them to adapters, sizes each ListView to its full content
 * height and wires the clicks. Each row click checks only that row's radio button and records its
 * text in orderStatus or orderYear. The apply button stays hidden until a first pick, and choosing
 * "All" hides the time section. Apply opens ProcessOrderFragment for login type "DO", and
 * otherwise OrderListFragment with the choice in a bundle.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.FilterOrdersAdapter;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class FilterOrdersFragment extends android.support.v4.app.Fragment {
    TextView toolbarTitle, orderTypeLabel, timeFilterLabel;
    RadioGroup orderTypeGroup, timeFilterGroup;
    View dividerView;
    Button applyButton;
    ListView orderTypeList, timeFilterList;
    LinearLayout timeFilterLayout;
    private View rootView;
    private Context context;
    SessionManager session;
    /**
     * These defaults are what Apply sends for a list the user never clicked.
     */
    String orderStatus = "All", orderYear = "Last 30 Days";
    ArrayList<String> orderStatusList = new ArrayList<>(), orderYearList = new ArrayList<>();
    /**
     * Positions of the last clicked row in each list, written by the click listeners.
     */
    int selectedOrderTypePosition, selectedTimeFilterPosition;

    public FilterOrdersFragment() {
        // Required empty public constructor
    }

    // Need to do this to make the height of ListView programmatically
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the height stays unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // UNSPECIFIED mode measures each row at its preferred width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        android.view.View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row as convertView lets the adapter reuse one view while
            // measuring.
            listItem = listAdapter.getView(i, listItem, listView);
            if(i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            listItem.measure(desiredWidth, android.view.View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n − 1 dividers between them.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_filter_orders, container, false);
        // The activity is cached as context for the adapters and for the MainActivity cast in the
        // Apply handler.
        context = getActivity();
        session = new SessionManager(getActivity());
        setHasOptionsMenu(true);
        // The toolbar title lives in the activity's layout, so it is looked up through the
        // activity rather than rootView.
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        timeFilterLabel = (TextView) rootView.findViewById(R.id.tv_timeFilter);
        orderTypeLabel = (TextView) rootView.findViewById(R.id.tv_order_type);
        orderTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_orderType);
        timeFilterGroup = (RadioGroup) rootView.findViewById(R.id.rg_time_filter);
        timeFilterLayout = (LinearLayout) rootView.findViewById(R.id.LL_time_filter);
        applyButton = (Button) rootView.findViewById(R.id.btn_apply);
        orderTypeList = (ListView) rootView.findViewById(R.id.order_typeList);
        dividerView = rootView.findViewById(R.id.dividerView);
        timeFilterList = (ListView) rootView.findViewById(R.id.time_filterList);
        // Hidden until a row in either list is clicked.
        applyButton.setVisibility(View.GONE);

        FilterOrdersAdapter orderTypeAdapter = new FilterOrdersAdapter(context, orderStatusList);
        orderTypeList.setAdapter(orderTypeAdapter);

        FilterOrdersAdapter timeFilterAdapter = new FilterOrdersAdapter(context, orderYearList);
        timeFilterList.setAdapter(timeFilterAdapter);

        // Runs right after the adapters are set, so the heights are fixed before the first layout
        // pass.
        setListViewHeightBasedOnChildren(orderTypeList);
        setListViewHeightBasedOnChildren(timeFilterList);

        orderTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyButton.setVisibility(View.VISIBLE);

                // Uncheck(Revert color) all radio buttons before checking the selected one
                for (int i = 0; i < orderTypeList.getChildCount(); i++) {
                    RadioButton checkButton = (RadioButton) orderTypeList.getChildAt(i).findViewById(R.id.radio_button);
                    checkButton.setChecked(false);
                }

                RadioButton checkForUpdRadioButton = (RadioButton) view.findViewById(R.id.radio_button);
                checkForUpdRadioButton.setChecked(true);
                selectedOrderTypePosition = position;
                // The status comes from the radio button's text, not from looking up
                // orderStatusList by position.
                orderStatus = checkForUpdRadioButton.getText().toString();
                Log.d("-----","----OrderStatus in listOnClick & getSelectedItem in FilterOrdersFragment:" + orderStatus + " & " + orderTypeList.getSelectedItem());
                // For "All" the time section is hidden, and a fresh adapter redraws its rows
                // unchecked; orderYear keeps whatever value it last had.
                if (orderStatus.equals("All")) {
                    FilterOrdersAdapter timeFilterAdapter = new FilterOrdersAdapter(context, orderYearList);
                    timeFilterList.setAdapter(timeFilterAdapter);
                    timeFilterLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }

                else {
                    timeFilterLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        });

        timeFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyButton.setVisibility(View.VISIBLE);

                // Uncheck(Revert color) all radio buttons before checking the selected one
                for (int i = 0; i < timeFilterList.getChildCount(); i++) {
                    RadioButton checkButton = (RadioButton) timeFilterList.getChildAt(i).findViewById(R.id.radio_button);
                    checkButton.setChecked(false);
                }

                RadioButton checkForUpdRadioButton = (RadioButton) view.findViewById(R.id.radio_button);
                checkForUpdRadioButton.setChecked(true);
                selectedTimeFilterPosition = position;
                orderYear = checkForUpdRadioButton.getText().toString();
            }
        });

        // Set listener on applyButton click
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send selected order status and order year to OrderListFragment
                Log.d("-----","OrderStatus in FilterOrdersFragment:" + orderStatus);
                Log.d("-----","OrderYear in FilterOrdersFragment:" + orderYear);
                Bundle retainedBundle = new Bundle();
                retainedBundle.putString("source", "FOFrag");
                retainedBundle.putString("OrderStatus", orderStatus);
                retainedBundle.putString("OrderYear", orderYear);

                // The "DO" path opens ProcessOrderFragment without the bundle, so the chosen
                // status and year are not passed to it.
                if (AppConstants.loginType.equals("DO")) {
                    ((MainActivity)getActivity()).showFragment(new ProcessOrderFragment());
                }

                else
                    ((MainActivity)context).showFragmentWithArgs(new OrderListFragment(), retainedBundle);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both lists come from the arguments under these keys and replace the empty lists
            // created with the fields.
            orderStatusList = getArguments().getStringArrayList("order_status_array");
            orderYearList = getArguments().getStringArrayList("order_year_array");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide the search action on this screen
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // toolbarTitle was found in onCreateView, which runs before onResume.
        toolbarTitle.setText(getString(R.string.Filter_Order));
    }
}
