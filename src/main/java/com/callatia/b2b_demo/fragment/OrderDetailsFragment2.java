/*
 * Shows the details of one order as a single group in an animated expandable list. onCreate reads
 * the order number and date arguments, and onActivityCreated shows the progress view. onResume
 * sets the title, sends the GET request, and creates fresh lists and a new adapter. On success,
 * parseOrderDetails maps the order, store and address JSON objects into one CartDetails, collects
 * the list_detail entries as its items, adds it as the only group and expands it. On failure, the
 * progress view is hidden and showError shows a message.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.OrderAdapter2;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.CartDetails;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsFragment2 extends Fragment {

	ConnectivityChecker dbHelper;
	SessionManager userPrefs;
	TextView errorMessage, toolbarTitle;
	AnimatedExpandableListView orderList;
	RelativeLayout progressLayout, errorLayout;
	/**
	 * Group data for the adapter; parseOrderDetails adds one CartDetails per response.
	 */
	ArrayList<CartDetails> orders;
	/**
	 * Child items of the single order, filled from list_detail.
	 */
	ArrayList<CartItem2> orderItems;
	OrderAdapter2 adapter;
	private int selectedGroup = -1;

	private String orderNo;
	private String orderDate;

	public String cartTitle = "My Cart";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_bulk__order__details, container, false);

		setHasOptionsMenu(true);

		toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);

		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progrssbarload);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorlayout);
		errorMessage = (TextView) rootView.findViewById(R.id.txterrormsg);

		orderList = (AnimatedExpandableListView) rootView.findViewById(R.id.listpost);

		dbHelper = new ConnectivityChecker(getActivity());
		userPrefs = new SessionManager(getActivity());

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MainActivity) getActivity()).enableBackNavigation();

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			orderNo = getArguments().getString("order_no");
			orderDate = getArguments().getString("order_date");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.action_search).setVisible(false);
	}

	/**
	 * Any missing key in order_info, store_info_info or address_info throws JSONException, which
	 * hides the list and shows the server-error message. The values go into CartDetails setters
	 * named for other data, for example Store_Name through setHsnCode and Cust_Name through
	 * setQuantity, so whatever reads them has to use the matching getters.
	 */
	public void parseOrderDetails(JSONObject response) {

		progressLayout.setVisibility(View.GONE);
		Log.d("response", response.toString());
		try {
			CartDetails details = new CartDetails();

			// order_info
			JSONObject orderInfo = response.getJSONObject("order_info");
			details.setSku(orderInfo.getString("Order_Code"));
			// The displayed date comes from the fragment arguments, not from the response.
			details.setName(orderDate);
			details.setBrand(orderInfo.getString("Pref_Del_Date"));
			details.setUnit(orderInfo.getString("Order_ID"));
			details.setCategory(orderInfo.getString("Order_Status"));

			// store_info
			JSONObject storeInfo = response.getJSONObject("store_info_info");
			details.setHsnCode(storeInfo.getString("Store_Name"));
			details.setModel(storeInfo.getString("Address1"));
			details.setModelCode(storeInfo.getString("Locality"));
			details.setWarranty(storeInfo.getString("City_Name"));
			details.setBarcode(storeInfo.getString("State_Name"));
			details.setSeller(storeInfo.getString("Email_ID"));
			details.setStockStatus(storeInfo.getString("Mobile_No_1"));

			// address_info;
			JSONObject addressInfo = response.getJSONObject("address_info");
			details.setQuantity(addressInfo.getString("Cust_Name"));
			details.setDescription(addressInfo.getString("Flat_No"));
			details.setSize(addressInfo.getString("Address"));
			details.setColor(addressInfo.getString("Locality"));
			details.setMaterial(addressInfo.getString("City_Name"));
			details.setOrigin(addressInfo.getString("State_Name"));
			details.setWeight(addressInfo.getString("Email_ID"));
			details.setPrice(addressInfo.getString("Mobile_No"));

			JSONArray details_list = response.getJSONArray("list_detail");
			for (int i = 0; i < details_list.length(); i++) {
				JSONObject listDetail = details_list.getJSONObject(i);

				CartItem2 item = new CartItem2();
				// Only Image_Path is read, stored as the product code; optString returns an empty
				// string when the key is absent, so a missing path does not abort parsing.
				item.setProductCode(listDetail.optString("Image_Path"));

				orderItems.add(item);
			}
			details.setItems(orderItems);
			orders.add(details);
			if (orders.size() > 0) {
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				orderList.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				// Group 0 is the order just added, since each response adds one CartDetails.
				orderList.expandGroupAnimated(0);
			} else {
				progressLayout.setVisibility(View.GONE);
				orderList.setVisibility(View.GONE);
				showError(getString(R.string.ServerError));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressLayout.setVisibility(View.GONE);
			orderList.setVisibility(View.GONE);
			showError(getString(R.string.ServerError));
		}
	}


	/**
	 * orderNo here is a complete query string, for example "Order_Code=...&Cust_No=..." plus the
	 * store parameters, appended to the endpoint URL.
	 */
	public void loadOrderDetails(String orderNo) {

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, getString(R.string.domain_name) + getString(R.string.Bulk_order_details) + orderNo, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (response != null) {
					parseOrderDetails(response);
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					progressLayout.setVisibility(View.GONE);
					VolleyLog.e("TAG", "Error: " + error.getMessage());
					if (error instanceof NetworkError) {
						showError(getString(R.string.NetworkError));
					} else if (error instanceof ServerError) {
						showError(getString(R.string.ServerError));
					} else if (error instanceof AuthFailureError) {
						return;
					} else if (error instanceof ParseError) {
						showError(getString(R.string.ServerError));
					} else if (error instanceof NoConnectionError) {
						showError(getString(R.string.NoConnectionError));
					} else if (error instanceof TimeoutError) {
						showError(getString(R.string.NoConnectionError));
					}
				} catch (Exception e) {

				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}
		};
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
		// Not cached, so every resume fetches the current order state from the server.
		jsonRequest.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Reveals the error panel and fades in the message; a NullPointerException, for example when
	 * the views are no longer there, is ignored.
	 */
	public void showError(String msg) {
		try {
			errorLayout.setVisibility(View.VISIBLE);
			errorMessage.setVisibility(View.VISIBLE);
			Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			errorMessage.setFocusable(true);
			errorMessage.setAnimation(animSlideUp);
			errorMessage.setText(msg);

		} catch (NullPointerException e) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The progress view stays visible until a response or an error arrives.
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}


	@Override
	public void onDestroyView() {
		// Disabling back navigation here pairs with the enableBackNavigation call made in
		// onCreate.
		super.onDestroyView();
		((MainActivity) getActivity()).disableBackNavigation();
	}

	@Override
	public void onResume() {
		super.onResume();
		toolbarTitle.setText("Snap Order Requests Details");

		// Volley delivers the response on the main thread after onResume returns, so the lists and
		// adapter created just below already exist when parseOrderDetails runs. Each resume
		// rebuilds them, so earlier data is dropped and fetched again.
		loadOrderDetails("Order_Code=" + orderNo + "&Cust_No=" + userPrefs.getCustomerNo() + AppConstants.buildParams(AppConstants.storeNo, AppConstants.storeName));
		orders = new ArrayList<>();

		orderItems = new ArrayList<>();

		adapter = new OrderAdapter2(getActivity(), orders);
		orderList.setAdapter(adapter);
		orderList.setGroupIndicator(null);
		// Consume group clicks so the expanded order stays open
		orderList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
				return true;
			}
		});
	}
}
