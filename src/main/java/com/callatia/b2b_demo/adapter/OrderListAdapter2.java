/*
 * Binds a list of orders to an animated expandable list: each group row shows one order's totals,
 * store and address sections, its line items in a nested list, and buttons to cancel, reorder,
 * return goods or reject a return. getGroupView builds each row with a ViewHolder and attaches
 * listeners that call reorder, cancelOrder and submitReturn. Those methods send Volley requests
 * with auth headers behind a non-cancelable progress dialog. A successful reorder chains into
 * loadCartForReorder, which rebuilds the cart list held in AppUtils and then offers the cart
 * screen. The fields items, hasPartialReturn, hasReturnQuantity and goodsCollected are shared by
 * every row, so they hold whatever the last bound row or last action left in them.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.OrderListFragment;
import com.callatia.b2b_demo.fragment.ProcessOrderFragment;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Contact;
import com.callatia.b2b_demo.model.Order;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Product2;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the group and child views for AnimatedExpandableListView. Almost all visible content
 * sits in the group view; each group has a single child row.
 */
public class OrderListAdapter2 extends AnimatedExpandableListView.AnimatedBaseExpandableAdapter {

	/**
	 * Scratch list that loadCartForReorder rebuilds for each cart item. Each record keeps its own
	 * new list, because the field is reassigned before every item's slabs are parsed.
	 */
	ArrayList<CartItem2> slabs;
	/**
	 * Holds the line items of the order bound most recently, by either getRealChildView or
	 * getGroupView; it does not stay tied to any one group.
	 */
	ArrayList<Product2> items = new ArrayList<>();
	/**
	 * Reuses the recycled child view when it is already a ViewGroup. Otherwise it inflates
	 * custom_cart_child without attaching it, so the list can add it to the parent itself.
	 */
	private ViewGroup getChildContainer(View v, ViewGroup parent)
	{
		ViewGroup viewGroup;
		if (!(v instanceof ViewGroup))
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			viewGroup = (ViewGroup) inflater.inflate(R.layout.custom_cart_child,null);
		}
		else
			viewGroup = (ViewGroup) v;
		return viewGroup;
	}
	/**
	 * Sets the nested list's height to a fixed base of 650 plus every row's measured height plus
	 * the dividers between rows. Rows are measured through the adapter, reusing one view as
	 * convertView. Example: three rows of 120 px and a 1 px divider give 650 + 360 + 2 = 1012.
	 * With an empty adapter the height is 650 minus one divider height, because the divider count
	 * is getCount() - 1.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int listViewWidth = listView.getWidth();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		// The sum starts from this base value, not from zero.
		int totalHeight = 650;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing the previous row back as convertView lets the adapter reuse one view for
			// measuring instead of inflating one per row.
			listItem = listAdapter.getView(i, listItem, listView);
			if(i == 0)
				listItem.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));

			listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so n rows add n - 1 divider heights.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * Same measuring as setListViewHeight but from a base of 600. It is used when the list shows
	 * the partial-return rows.
	 */
	public static void setListViewHeightSmall(ListView listView) {
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int listViewWidth = listView.getWidth();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		int totalHeight = 600;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			listItem = listAdapter.getView(i, listItem, listView);
			if(i == 0)
				listItem.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));

			listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * Image loader taken from the application singleton when the adapter is created.
	 */
	com.android.volley.toolbox.ImageLoader requestQueue = AppController.getInstance().getImageLoader();
	private Activity activity;
	private ArrayList<Order> orders = new ArrayList<Order>();
	private ArrayList<Product2> childItems = new ArrayList<Product2>();
	private LayoutInflater inflater;
	// Values for return
	boolean hasPartialReturn = false;
	/**
	 * Set to true by getGroupView when any line item has a positive quantity. Nothing in this
	 * class sets it back to false.
	 */
	boolean hasReturnQuantity = false;
	/**
	 * Set to true when a ticked partial-return row carries a positive whole-number quantity.
	 * submitReturn reads it to choose its toast, and the partial "Return Request" case reads it to
	 * choose the order action.
	 */
	boolean goodsCollected = false;
	/**
	 * Set to true by the reject button and to false by the submit button.
	 */
	Boolean rejectingOrder = false;
	SessionManager session;
	/**
	 * Reason choices for the full-return spinner. The literal "Other" is compared elsewhere to
	 * show the free-text reason field.
	 */
	String[] returnReasons ={"Incorrect Order", "Damaged Goods", "Faulty Goods", "Other"};
	String reason = "";

	// constructor
	public OrderListAdapter2(Activity activity, ArrayList<Order> orders, boolean FSO) {
		this.activity = activity;
		this.orders = orders;
		session = new SessionManager(activity);
		hasPartialReturn = FSO;
		Log.d("chlist+","created");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Replaces childItems with this group's line items before indexing them. childPosition
		// must be within that list.
		childItems = orders.get(groupPosition).getLineItems();
		return childItems.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; with hasStableIds returning true, the list treats a position as
		// the same row across data changes.
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Every order reports exactly one child row, whatever its number of line items.
		return 1;
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// Repoints the shared items field at this group's line items. The returned container is
		// whatever getChildContainer produced.
		items = new ArrayList<>();
		items = orders.get(groupPosition).getLineItems();
		Log.d("chlist+", String.valueOf(childPosition));

		ViewGroup container = getChildContainer(convertView,parent);

		return container;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orders.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return orders.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// Re-adds the items of an order to the cart, then reloads the cart
		public void reorder(final String code) {
			final ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog .setIndeterminate(true);
			progressDialog.setMessage(activity.getString(R.string.PleaseWait));
			progressDialog.setCancelable(false);
			progressDialog.show();

		// code is appended as-is, so it must already carry its own parameter name and value.
		String url = activity.getString(R.string.domain_name) + activity.getString(R.string.Reorder) + code;
		Log.d("TAG REORDER", url.toString());

		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {

			@Override
			public void onResponse(String response) { // response
				progressDialog.dismiss();
				// getString throws JSONException when "message" or "flag" is missing, which lands
				// in the catch below with no alert shown.
				if(response != null) {
					try {
						JSONObject response_json = new JSONObject(response.toString());
						String message = response_json.getString("message");
						String flag = response_json.getString("flag");
						if(flag.equals("1")){
							// The cart is fetched by the session's user number, not by the order
							// code passed in.
							loadCartForReorder(session.getUserNo());
						}else{
							AppUtils.showAlert("Re Order", "Sorry! something wrong,please try later", activity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				try {
					progressDialog.dismiss();
					Log.d("VolleyTAG", "Error: " + error.getMessage());
					if (error instanceof com.android.volley.NetworkError) {
						AppUtils.showAlert("Error", activity.getString(R.string.NetworkError), activity);
					} else if (error instanceof com.android.volley.ServerError) {
						AppUtils.showAlert("Error", activity.getString(R.string.ServerError), activity);
					} else if (error instanceof com.android.volley.AuthFailureError) {
						// nothing is shown for this error type
					} else if (error instanceof com.android.volley.ParseError) {
						AppUtils.showAlert("Error", activity.getString(R.string.ServerError), activity);
					} else if (error instanceof com.android.volley.NoConnectionError) {
						AppUtils.showAlert("Error", activity.getString(R.string.NoConnectionError), activity);
					} else if (error instanceof com.android.volley.TimeoutError) {
						AppUtils.showAlert("Error", activity.getString(R.string.NoConnectionError), activity);
					}
				}
				catch (Exception e) {}
			}
		}) { // to set header parameters
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}
		};
		// Volley's DefaultRetryPolicy with a 50 s timeout, one retry and a backoff multiplier of
		// 1.0: the retry waits up to 50 + 50 * 1.0 = 100 s.
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
		// Reorder responses are never served from Volley's cache, so every tap reaches the server.
		request.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(request);
	}

	/**
	 * Shows a message dialog; Ok opens the cart.
	 * @param title - Dialog Title
	 * @param message - Dialog Message
	 * @param context -Activity Context
	 */
	public void showDialog(String title, String message, final Context context) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
								int which) {
				dialog.dismiss();
				CartFragment fragment = new CartFragment();
				android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context)
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.frame,
						fragment);
				// Adding to the back stack lets Back return to the order list after the cart
				// opens.
				transaction.addToBackStack((String) null);
				transaction.commit();
			}
		});
		final android.support.v7.app.AlertDialog alert = builder.create();
		// Showing a dialog on a finishing activity would fail, so nothing is shown then.
		if (!((Activity) context).isFinishing()) {
			if (!alert.isShowing())
				builder.show();
		}
	}
	// Cancels an order; data holds the request parameters, code and partner go into the confirmation message
	public void cancelOrder(String data, final String code, final String partner){
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog .setIndeterminate(true);
		progressDialog.setMessage(activity.getString(R.string.PleaseWait));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// data is followed directly by the suffix parameter built by AppConstants, so data must
		// end where that parameter can be appended.
		String url = activity.getString(R.string.domain_name) + activity.getString(R.string.Order_Cancel)+data
				+ AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE);
		com.android.volley.toolbox.StringRequest OrderCancel_request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) { // response
						progressDialog.dismiss();
						if(response != null) {
							try {
								JSONObject response_json = new JSONObject(response.toString());
								String flag = response_json.getString("flag");
								if(flag.equals("1")){
										// showOrderDialog, unlike AppUtils.showAlert, navigates
										// back to the order list when dismissed, so the cancelled
										// status is reloaded.
										showOrderDialog("Order Cancel", "Your Order ID "+code+" with "+partner+" is cancelled successfully.", activity);


								}else{
									AppUtils.showAlert("Order Cancel", "Sorry! something wrong,please try later", activity);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				try {
					progressDialog.dismiss();
					Log.d("VolleyTAG", "Error: " + error.getMessage());
					if (error instanceof com.android.volley.NetworkError) {
						AppUtils.showAlert("Error",activity.getString(R.string.NetworkError), activity);
					} else if (error instanceof com.android.volley.ServerError) {
						AppUtils.showAlert("Error",activity.getString(R.string.ServerError), activity);
					} else if (error instanceof com.android.volley.AuthFailureError) {
						// nothing is shown for this error type
					} else if (error instanceof com.android.volley.ParseError) {
						AppUtils.showAlert("Error",activity.getString(R.string.ServerError), activity);
					} else if (error instanceof com.android.volley.NoConnectionError) {
						AppUtils.showAlert("Error",activity.getString(R.string.NoConnectionError), activity);
					} else if (error instanceof com.android.volley.TimeoutError) {
						AppUtils.showAlert("Error",activity.getString(R.string.NoConnectionError), activity);
					}
				}
				catch (Exception e) {}
			}
		}) { // to set header parameters
					@Override
					public Map<String, String> getHeaders() {
						return AppUtils.getAuthHeaders();
					}
		};
		OrderCancel_request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
		// This request is marked cacheable in Volley, unlike the other requests in this class.
		OrderCancel_request.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(OrderCancel_request);
	}

	// for return full and partial
	public void submitReturn(JSONObject returnOrder_json) {
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(activity.getResources().getString(R.string.PleaseWait));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		Log.d("------:", "-----JSONObject returnOrder_json in WS:" + returnOrder_json.toString());
		Log.d("order",activity.getResources().getString(R.string.domain_name)+activity.getResources().getString(R.string.returnorder));
		com.android.volley.toolbox.JsonObjectRequest order_request = new com.android.volley.toolbox.JsonObjectRequest(
				com.android.volley.Request.Method.POST,activity.getResources().getString(R.string.domain_name)+activity.getResources().getString(R.string.returnorder),returnOrder_json,
				new com.android.volley.Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject order_response) {
						progressDialog.dismiss();
						try {
							Log.d("-----:", "-----ReturnOrder onResponse:" + order_response.toString());
							// Success is read from a "status" string of "true"; optString returns
							// an empty string when the key is missing, which counts as failure.
							if (order_response.optString("status").equals("true")) {
								Toast showStatus = null;
								if (AppConstants.loginType.equals("Self")) {
									showStatus = Toast.makeText(activity, "Return request has been placed successfully, we will contact you soon.", Toast.LENGTH_LONG);
								} else if ((!AppConstants.loginType.equals("FSO") && !AppConstants.loginType.equals("DO")) || goodsCollected) {
									showStatus = Toast.makeText(activity, "Goods have been collected successfully.", Toast.LENGTH_LONG);
								} else {
									showStatus = Toast.makeText(activity, "Success...!", Toast.LENGTH_SHORT);
								}
								showStatus.show();

								Bundle b = new Bundle();
								b.putString("source", "MainActivity");
								b.putString("OrderStatus", "All");
								b.putString("OrderYear", "Last 30 Days");
								// contains, not equals, is used here, so any login type that
								// includes "DO" goes to ProcessOrderFragment with source replaced
								// by "DOfrag".
								if (AppConstants.loginType.contains("DO")) {
									b.putString("source", "DOfrag");
									((MainActivity) activity).showFragmentWithArgs(new ProcessOrderFragment(), b);
								} else {
									((MainActivity) activity).showFragmentWithArgs(new OrderListFragment(), b);
								}
							} else {
								Toast.makeText(activity, "Error, Sorry! something's wrong, please try again", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				try {
					progressDialog.dismiss();
					com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

					// Unlike the other requests, a ParseError also shows nothing here.
					if (error instanceof com.android.volley.NetworkError) {
						AppUtils.showErrorDialog(activity.getResources().getString(R.string.NetworkError), activity);
					} else if (error instanceof com.android.volley.ServerError) {
						AppUtils.showErrorDialog(activity.getResources().getString(R.string.ServerError), activity);
					} else if (error instanceof com.android.volley.AuthFailureError) {
						// nothing is shown for this error type
					} else if (error instanceof com.android.volley.ParseError) {
						// nothing is shown for this error type
					} else if (error instanceof com.android.volley.NoConnectionError) {
						AppUtils.showErrorDialog(activity.getResources().getString(R.string.NoConnectionError), activity);
					} else if (error instanceof com.android.volley.TimeoutError) {
						AppUtils.showErrorDialog(activity.getResources().getString(R.string.NoConnectionError), activity);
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
		// Same 50 s timeout with one retry as the other requests.
		order_request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
		order_request.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(order_request);
	}

	// Loads the user's cart and rebuilds the local cart items after a reorder
	public void loadCartForReorder(final String code) {
		String url = activity.getString(R.string.domain_name) + activity.getString(R.string.Get_Cart) + code;
		Log.d("TAG", url.toString());

		com.android.volley.toolbox.JsonObjectRequest strRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) { // response
				// The shared cart list is replaced before the flag is checked, so a response
				// without flag "1" or with a parse failure leaves it empty.
				AppUtils.cartItems = new ArrayList<>();
				// US symbols keep '.' as the decimal separator, so the formatted text always
				// parses back with Double.valueOf whatever the device locale.
				DecimalFormat twoDForm = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				try {
					String flag = response.getString("flag");
					if(flag.equals("1")) {

						JSONObject cart = response.getJSONObject("cart_data");
						JSONArray stores2 = cart.getJSONArray("stores");
						Log.v("Get cart after recreate",response.toString());
						for(int j=0;j<stores2.length();j++) {
							JSONArray item = stores2.getJSONObject(j).getJSONArray("items");
							for(int i=0; i<item.length(); i++) {
								// Items with zero or negative quantity are skipped entirely and
								// never reach the cart.
								if(item.getJSONObject(i).getInt("quantity") > 0) {
									OrderRecord cartItem = new OrderRecord();
									cartItem.setStoreNo(stores2.getJSONObject(j).getString("store_no"));
									cartItem.setStoreName(stores2.getJSONObject(j).getString("store_name"));
									cartItem.setArticleNo(item.getJSONObject(i).getString("no"));
									cartItem.setArticleDesc(item.getJSONObject(i).getString("descp"));
									cartItem.setMake(item.getJSONObject(i).getString("make"));
									cartItem.setModel(item.getJSONObject(i).getString("model"));
									cartItem.setYear(item.getJSONObject(i).getString("year"));
									cartItem.setOemNo(item.getJSONObject(i).getString("oemno"));
									cartItem.setBrandName(item.getJSONObject(i).getString("brandname"));
									cartItem.setSplitStoreNo(item.getJSONObject(i).optString("split_store_no"));
									// The favorite flag is "1" when the article number is in
									// AppUtils.favoriteItems, else "0".
									cartItem.setFavoriteFlag(checkCartItem(item.getJSONObject(i).getString("no")));
									cartItem.setSingleImage(item.getJSONObject(i).getString("image"));
									cartItem.setUnit(item.getJSONObject(i).getString("unit"));
									cartItem.setVolume(item.getJSONObject(i).getString("volume"));
									cartItem.setUnitPrice(item.getJSONObject(i).getString("unit_price"));
									cartItem.setOfferPrice(item.getJSONObject(i).getString("offer_price"));
									cartItem.setSchemeId(item.getJSONObject(i).getString("scheme_id"));
									cartItem.setSchemePrice(item.getJSONObject(i).getString("scheme_price"));
									cartItem.setSchemeName(item.getJSONObject(i).getString("scheme_name"));
									cartItem.setQuantity(item.getJSONObject(i).getInt("quantity"));
									// Line amount is the record's price times its quantity.
									// Example: price 10.5 and quantity 3 give 31.5, formatted as
									// "31.50" and stored as 31.5. A value below 1 such as 0.5
									// formats as ".50", which still parses.
									Double amt = cartItem.getPrice() * Double.parseDouble(cartItem.getQuantity().toString());
									cartItem.setMinAmount(stores2.getJSONObject(j).getString("min"));
									cartItem.setFreeAmount(stores2.getJSONObject(j).getString("min_free"));
									cartItem.setDeliveryCharges(stores2.getJSONObject(j).getString("charge"));
									cartItem.setAmount(Double.valueOf(twoDForm.format(amt)));
									cartItem.setTechSpec(item.getJSONObject(i).getString("tech_spec"));
									cartItem.setProductPdf(item.getJSONObject(i).getString("product_pdf"));
									cartItem.setUnitRate(item.getJSONObject(i).getString("unit_rate"));
									cartItem.setOfferRate(item.getJSONObject(i).getString("offer_rate"));
									cartItem.setCaseSize(item.getJSONObject(i).getString("case_size"));
									cartItem.setGst(item.getJSONObject(i).getString("gst"));
									cartItem.setHasSlabsFlag(item.getJSONObject(i).getString("slabs_flag"));
									// Get "slabs" JSONArray
									JSONArray slabs = item.getJSONObject(i).optJSONArray("slabs");
									OrderListAdapter2.this.slabs = new ArrayList<CartItem2>();
									for (int slab = 0; slab < slabs.length(); slab++) {
										JSONObject slab_json = slabs.getJSONObject(slab);
										CartItem2 cartInvoice = new CartItem2();
										// Min_Qty uses getString, so a slab without it throws and
										// stops the whole parse; the other slab fields use
										// optString and fall back to an empty string.
										cartInvoice.setMinQuantity(slab_json.getString("Min_Qty"));
										cartInvoice.setMaxQuantity(slab_json.optString("Max_Qty").toString());
										cartInvoice.setSupplierPrice(slab_json.optString("Supplier_Price").toString());
										cartInvoice.setSkOfferPrice(slab_json.optString("SK_Offer_Price").toString());
										cartInvoice.setOfferFrom(slab_json.optString("Offer_From").toString());
										cartInvoice.setOfferTo(slab_json.optString("Offer_To").toString());
										OrderListAdapter2.this.slabs.add(cartInvoice);
									}
									((OrderRecord) cartItem).setSlabs(OrderListAdapter2.this.slabs);

									//getting array list for more images
									JSONArray more_img = item.getJSONObject(i).optJSONArray("more_images");
									ArrayList<Remark> feedImages = new ArrayList<Remark>();
									for (int img = 0; img < more_img.length(); img++) {
										JSONObject feedObj2 = more_img.getJSONObject(img);
										Remark image = new Remark();
										image.setImageUrl(feedObj2.optString("Large_Image_Url"));
										feedImages.add(image);
										Log.i("---", "feedImages in OrderListAdapter" + feedImages.get(img).toString());
									}
									((OrderRecord) cartItem).setMoreImages(feedImages);

									// Each entry's make, model and year are copied into a Contact,
									// with missing keys becoming empty strings.
									JSONArray where_use = item.getJSONObject(i).optJSONArray("where_use");
									// Storing value in array list
									ArrayList<Contact> whereUse = new ArrayList<Contact>();
									for (int where = 0; where < where_use.length(); where++) {
										JSONObject feedObj3 = where_use.getJSONObject(where);
										Contact contact = new Contact();
										contact.setMake(feedObj3.optString("make"));
										contact.setModel(feedObj3.optString("model"));
										contact.setYear(feedObj3.optString("year"));
										whereUse.add(contact);
										Log.i("---", "whereUse in getCart in LoginFragment" + whereUse.get(where).toString());
									}
									((OrderRecord) cartItem).setWhereUse(whereUse);
									AppUtils.cartItems.add(cartItem);

								}

							}
						}
						// Reached only after every store and item parsed without a JSONException.
						showDialog("Reorder", "Items from this Order are added to cart. Please proceed to checkout", activity);
					} else {
						AppUtils.showAlert("Error", "Cart not created", activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				try {
					com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
				}
				catch (Exception e) {}
			}
		}) { // to set header parameters
					@Override
					public Map<String, String> getHeaders() {
						return AppUtils.getAuthHeaders();
					}
				};
		strRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
		strRequest.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(strRequest);
	}
	/**
	 * Same non-cancelable dialog as showDialog, but Ok replaces R.id.frame with a new
	 * OrderListFragment on the back stack. context must be a FragmentActivity.
	 */
	public void showOrderDialog(String title, String message, final Context context) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OrderListFragment fragment = new OrderListFragment();
				android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.frame, fragment);
				transaction.addToBackStack((String) null);
				transaction.commit();
			}
		});
		final android.support.v7.app.AlertDialog alert = builder.create();
		if (!((Activity) context).isFinishing()) {
			if (!alert.isShowing())
				builder.show();
		}
	}

	/**
	 * Returns "1" as soon as an entry of AppUtils.favoriteItems has the given article number, and
	 * "0" otherwise, including when the list is empty. It searches the favorites list, not the
	 * cart.
	 */
	public String checkCartItem(String itemNo){

		String instock = "0";
		for(int i=0; i<AppUtils.favoriteItems.size(); i++){

			if(AppUtils.favoriteItems.get(i).getArticleNo().equals(itemNo)){
				instock = "1";
				break;
			}
		}
		return instock;
	}

	/**
	 * Caches a group row's views so a recycled row skips the findViewById calls. The row's View
	 * stores it as its tag.
	 */
	static class ViewHolder {
		TextView orderNo, invoiceNo,invoiceNoLabel, deliveryDate, orderAmount, discount, charges, netPay, status, storeName, storeFlat, storeCity, storeState,
				storeMobile, name, flat, city, state, mobile,orderDate,offerDesc,paymentMethod,orderDetails,addressDetails,storeDetails,orderList,
				returnOrderText,orderPhoto;
		Button cancelButton, reorderButton, submitButton, rejectReturnButton;
		SimpleDraweeView catImage;
		LinearLayout spinnerLayout,returnLayout,offerDescLayout,orderLayout,storeLayout,addressLayout,orderPhotoLayout, returnOrderLayout;
		Spinner reasonSpinner;
		EditText reasonEdit;
		RadioGroup returnTypeGroup;
		RadioButton fullReturnRadio, partialReturnRadio;
		ListView itemList;
		RelativeLayout buttonsLayout;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final Order order = (Order) getGroup(groupPosition);

		// The inflater is fetched once and then reused for every later row.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		// Only a freshly inflated row looks up its views; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.custom_order_group, null);
			holder = new ViewHolder();
			holder.orderNo = (TextView) convertView.findViewById(R.id.tvorder_no);
			holder.invoiceNoLabel = (TextView) convertView.findViewById(R.id.tv_invoiceno_text);
			holder.invoiceNo = (TextView) convertView.findViewById(R.id.tvinvoiceno);
			holder.deliveryDate = (TextView) convertView.findViewById(R.id.tvdeliverydate);
			holder.orderAmount = (TextView) convertView.findViewById(R.id.tvorderamount);
			holder.discount = (TextView) convertView.findViewById(R.id.tvdiscount);
			holder.charges = (TextView) convertView.findViewById(R.id.tvcharges);
			holder.netPay = (TextView) convertView.findViewById(R.id.tvnetpay);
			holder.status = (TextView) convertView.findViewById(R.id.tvstatus);
			holder.storeName= (TextView) convertView.findViewById(R.id.tvstore_name);
			holder.storeFlat = (TextView) convertView.findViewById(R.id.tvstore_flat);
			holder.storeCity = (TextView) convertView.findViewById(R.id.tvstore_city);
			holder.storeState = (TextView) convertView.findViewById(R.id.tvstore_state);
			holder.storeMobile = (TextView) convertView.findViewById(R.id.tvstore_mobile);
			holder.name= (TextView) convertView.findViewById(R.id.tvname);
			holder.flat= (TextView) convertView.findViewById(R.id.tvflat);
			holder.city = (TextView) convertView.findViewById(R.id.tvcity);
			holder.state = (TextView) convertView.findViewById(R.id.tvstate);
			holder.mobile = (TextView) convertView.findViewById(R.id.tvmobile);
			holder.orderDate= (TextView) convertView.findViewById(R.id.txtorderdate);
			holder.cancelButton = (Button) convertView.findViewById(R.id.btnordercancel);
			holder.reorderButton = (Button) convertView.findViewById(R.id.btn_reorder);
			holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.OrderLayout);
			holder.returnOrderLayout = (LinearLayout) convertView.findViewById(R.id.return_order_LL);
			holder.returnLayout = (LinearLayout) convertView.findViewById(R.id.returnLayout);
			holder.spinnerLayout = (LinearLayout) convertView.findViewById(R.id.spinner_LL);
			holder.storeLayout = (LinearLayout) convertView.findViewById(R.id.StoreLayout);
			holder.orderPhotoLayout = (LinearLayout) convertView.findViewById(R.id.OrderPhotoLayout);
			holder.addressLayout = (LinearLayout) convertView.findViewById(R.id.AddressLayout);
			holder.orderDetails= (TextView) convertView.findViewById(R.id.tvorderdetails);
			holder.returnOrderText= (TextView) convertView.findViewById(R.id.return_order_tv);
			holder.reasonSpinner = (Spinner) convertView.findViewById(R.id.ReasonSpinner);
			holder.reasonEdit = (EditText) convertView.findViewById(R.id.edtReason);
			holder.submitButton =(Button) convertView.findViewById(R.id.btnRSubmit);
			holder.rejectReturnButton = (Button) convertView.findViewById(R.id.rejectReturn_btn);
			holder.returnTypeGroup = (RadioGroup) convertView.findViewById(R.id.rg_returnType);
			holder.fullReturnRadio = (RadioButton) convertView.findViewById(R.id.rb_full);
			holder.partialReturnRadio = (RadioButton) convertView.findViewById(R.id.rb_partial);
			holder.itemList = (ListView) convertView.findViewById(R.id.myListView);
			holder.addressDetails= (TextView) convertView.findViewById(R.id.tvaddressdetails);
			holder.storeDetails= (TextView) convertView.findViewById(R.id.tvstoredetails);
			holder.offerDesc= (TextView) convertView.findViewById(R.id.tvofferdesc);
			holder.offerDescLayout = (LinearLayout) convertView.findViewById(R.id.offerdesclayout);
			holder.paymentMethod= (TextView) convertView.findViewById(R.id.payment_method);
			holder.orderList= (TextView) convertView.findViewById(R.id.tvorderlist);
			holder.orderPhoto= (TextView) convertView.findViewById(R.id.tvorderphoto);
			holder.catImage= (SimpleDraweeView) convertView.findViewById(R.id.catimg);
			holder.buttonsLayout= (RelativeLayout) convertView.findViewById(R.id.buttons_RL);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// An order with any discount entries hides the full-return option, so only partial return
		// can be chosen.
		if(!order.getDiscounts().isEmpty())
			hasPartialReturn = true;
		else
			hasPartialReturn = false;

		if(hasPartialReturn) {
			holder.fullReturnRadio.setVisibility(View.GONE);
		}
		else {
			holder.fullReturnRadio.setVisibility(View.VISIBLE);
		}

		//check if order has any item with return quantity
		for(int i=0; i< order.getLineItems().size(); i++){

			if(order.getLineItems().get(i).getQuantity() > 0)
				hasReturnQuantity = true;
		}

		// The return section starts hidden on every bind, including for a recycled row.
		holder.returnLayout.setVisibility(View.GONE);

		// Only "FSO" and "DO" logins on a "Return Request" order get the reject button here.
		if((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) &&
				order.getStatus().equals("Return Request")) {
			holder.rejectReturnButton.setVisibility(View.VISIBLE);
		}
		else {
			holder.rejectReturnButton.setVisibility(View.GONE);
		}

		// The items field is replaced with this order's line items. The listeners below keep
		// this order's line items as they were when they were created.
		items = new ArrayList<>();
        items = order.getLineItems();
		// A final copy is needed because the shared items field is repointed by later binds;
		// listeners use this copy to stay on this order's items.
		final ArrayList<Product2> lineItems = items;
        holder.itemList = (ListView) convertView.findViewById(R.id.myListView);

		// The item list first shows plain rows; the return-type radio listener swaps the adapter
		// when a return type is picked.
		OrderItemAdapter itemAdapter = new OrderItemAdapter(activity,items, false, false);
		holder.itemList.setAdapter(itemAdapter);
		setListViewHeight(holder.itemList);


		holder.spinnerLayout.setVisibility(View.GONE);
		// Final alias of the holder for use inside the anonymous listeners below.
		final ViewHolder captured = holder;

		// For Submitting of Return Reason
		holder.returnTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				captured.buttonsLayout.setVisibility(View.VISIBLE);
				captured.submitButton.setVisibility(View.VISIBLE);

				if(checkedId == R.id.rb_full){

					OrderItemAdapter itemAdapter = new OrderItemAdapter(activity,lineItems, false, true);
					captured.itemList.setAdapter(itemAdapter);
					setListViewHeight(captured.itemList);

					captured.spinnerLayout.setVisibility(View.VISIBLE);
					// The reason field follows the spinner: "Other" shows it; any other choice
					// hides and clears it so stale text is not sent.
					if(captured.reasonSpinner.getSelectedItem().equals("Other"))
						captured.reasonEdit.setVisibility(View.VISIBLE);
					else {
						captured.reasonEdit.setVisibility(View.GONE);
						captured.reasonEdit.setText("");
					}
				}
				if(checkedId == R.id.rb_partial){

					ReturnItemAdapter mAdapter = new ReturnItemAdapter(activity, lineItems, false,new ProductAdapter2.IncrementListener() {
						@Override
						public void onCountChanged(Integer count, String itemId) {

						}
					},new ProductAdapter2.DecrementListener() {
						@Override
						public void onCountChanged(Integer count, String itemId) {

						}
					});
					captured.itemList.setAdapter(mAdapter);
					setListViewHeightSmall(captured.itemList);

					captured.spinnerLayout.setVisibility(View.GONE);
					captured.reasonEdit.setVisibility(View.GONE);
				}
			}
		});

		// Validates the chosen return, builds a confirmation dialog and sends the request on Yes.
		// Every path that reaches the final show() has assigned alertDialogBuilder; the paths that
		// did not pick a radio or failed validation return first.
		holder.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				android.support.v7.app.AlertDialog.Builder alertDialogBuilder;
				rejectingOrder = false;

				if(captured.fullReturnRadio.isChecked()){

					// A full return with reason "Other" needs typed text; the error marks the
					// field and nothing is sent.
					if(captured.reasonSpinner.getSelectedItem().equals("Other") && captured.reasonEdit.getText().toString().equals("")){
						captured.reasonEdit.setError("Please enter your reason");
						return;
					}
					//full return
					alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
					// The message depends on login type and status; when none of these cases
					// match, the dialog shows no message.
					if((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
							&& order.getStatus().equals("Return Request"))
					alertDialogBuilder.setMessage("Are you sure to collect goods?");
					if((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
							&& order.getStatus().equals("Delivered"))
					alertDialogBuilder.setMessage("Are you sure to collect goods?");

					if(AppConstants.loginType.equals("Self") && order.getStatus().equals("Delivered")){
						alertDialogBuilder.setMessage("Are you sure to return full order?");
					}

					alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							JSONObject input = new JSONObject();
							JSONObject orderInfo = new JSONObject();

							try {
								orderInfo.put("Order_No", order.getCode());

								orderInfo.put("Cust_Type", AppConstants.loginType);
								if (AppConstants.loginType.equals("FSO")) {
									// "FSO" and "DO" logins both send the session's FSO number
									// under FSO_No; "Self" sends none.
									orderInfo.put("FSO_No", session.getFsoNo());
								}
								if (AppConstants.loginType.equals("DO")) {
									orderInfo.put("FSO_No", session.getFsoNo());
								}
								// Cust_No is filled from the order's getDueDate value.
								orderInfo.put("Cust_No", order.getDueDate());

								orderInfo.put("Return_Reason_Type", captured.reasonSpinner.getSelectedItem().toString());
								orderInfo.put("ReturnDescription", captured.reasonEdit.getText().toString());
								orderInfo.put("PartialFlag", "N");
								orderInfo.put("CurrentOrderStatus", order.getStatus());

								// OrderAction is ReturnRequest_txt for a "Self" login on a
								// "Delivered" order and GoodsCollected_txt for "FSO" or "DO" on
								// "Delivered" or "Return Request". Other pairs send no
								// OrderAction.
								if(AppConstants.loginType.equals("Self") && order.getStatus().equals("Delivered")) {
									orderInfo.put("OrderAction", activity.getResources().getString(R.string.ReturnRequest_txt));
								}
								if((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
										&& order.getStatus().equals("Delivered")) {
									orderInfo.put("OrderAction", activity.getResources().getString(R.string.GoodsCollected_txt));
								}
								if((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
										&& order.getStatus().equals("Return Request")) {
									orderInfo.put("OrderAction", activity.getResources().getString(R.string.GoodsCollected_txt));
								}

								input.put("order_info", orderInfo);
								Log.d("------", "-----returnFullOrder_json:" + input.toString());
							}
							catch (JSONException e) {
								e.printStackTrace();
							}

							// Runs even after a JSONException, sending whatever keys were put
							// before it.
							submitReturn(input);
						}
					});
					// No clears the radio choice and hides the reason inputs and buttons. It
					// rebuilds the spinner adapter so the first reason is selected again and
					// restores the plain item list.
					alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							captured.returnTypeGroup.clearCheck();
							captured.spinnerLayout.setVisibility(View.GONE);
							captured.reasonEdit.setVisibility(View.GONE);
							captured.reasonEdit.setText("");
							captured.submitButton.setVisibility(View.GONE);
							captured.buttonsLayout.setVisibility(View.GONE);

							ArrayAdapter returnReasonAdapter = new ArrayAdapter(activity, R.layout.support_simple_spinner_dropdown_item, returnReasons);
							returnReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							captured.reasonSpinner.setAdapter(returnReasonAdapter);

							OrderItemAdapter itemAdapter = new OrderItemAdapter(activity, lineItems, false, false);
							captured.itemList.setAdapter(itemAdapter);
							setListViewHeight(captured.itemList);
						}
					});
				}
				else{
					//partial return
					if(captured.partialReturnRadio.isChecked()){

						boolean validReasons = true;
						boolean itemChecked = false;

						// getChildAt indexes rows on screen while getCount counts adapter rows, so
						// row i is taken to be line item i. Any row with "Other" and an empty
						// reason fails validation, ticked or not.
						for(int i=0; i<captured.itemList.getCount(); i++){
							final View cView =  captured.itemList.getChildAt(i);
							EditText edtReason = (EditText)cView.findViewById(R.id.edtReason_return);
							CheckBox itemCheckbox = (CheckBox)cView.findViewById(R.id.selectReturn_cb);
							Spinner reasonSpinner = (Spinner)cView.findViewById(R.id.ReasonSpinner_return);

							if(reasonSpinner.getSelectedItem().equals("Other") && edtReason.getText().toString().equals("")) {
								edtReason.setError("Please enter return reason.");
								validReasons = false;
							}

							if(itemCheckbox.isChecked())
								itemChecked = true;
						}

						// At least one ticked row is needed; otherwise a "select item(s)" dialog
						// is shown instead.
						if(itemChecked) {

							if (!validReasons) {

								Toast showMsg = Toast.makeText(activity, "Please enter return reason", Toast.LENGTH_LONG);
								showMsg.show();
								return;
							} else {

								alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
								if ((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
										&& order.getStatus().equals("Return Request"))
									alertDialogBuilder.setMessage("Are you sure?");
								if ((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
										&& order.getStatus().equals("Delivered"))
									alertDialogBuilder.setMessage("Are you sure to collect goods?");
								if (AppConstants.loginType.equals("Self") && order.getStatus().equals("Delivered"))
									alertDialogBuilder.setMessage("Are you sure to return partial order?");

								alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										dialog.dismiss();
										JSONObject input = new JSONObject();
										JSONObject orderInfo = new JSONObject();
										JSONObject orderItem;
										JSONArray orderItems = new JSONArray();
										try {

											orderInfo.put("Order_No", order.getCode());
											orderInfo.put("Cust_Type", AppConstants.loginType);
											if (AppConstants.loginType.equals("FSO")) {
												orderInfo.put("FSO_No", session.getFsoNo());
											}
                                            if (AppConstants.loginType.equals("DO")) {
                                                orderInfo.put("FSO_No", session.getFsoNo());
                                            }
											orderInfo.put("Cust_No", order.getDueDate());
											orderInfo.put("PartialFlag", "Y");
											orderInfo.put("CurrentOrderStatus", order.getStatus());

											// Only ticked rows become item_detail entries, each
											// pairing row i with lineItems.get(i). Its getSize
											// value is sent as ArticleID and the quantity is sent
											// as the typed text.
											for (int i = 0; i < captured.itemList.getCount(); i++) {

												final View cView = captured.itemList.getChildAt(i);
												EditText edtQuantity = (EditText) cView.findViewById(R.id.txtcount);
												EditText edtReason = (EditText) cView.findViewById(R.id.edtReason_return);
												CheckBox itemCheckbox = (CheckBox) cView.findViewById(R.id.selectReturn_cb);
												Spinner reasonSpinner = (Spinner) cView.findViewById(R.id.ReasonSpinner_return);

												orderItem = new JSONObject();
												if (itemCheckbox.isChecked()) {

													orderItem.put("Order_Quantity", edtQuantity.getText().toString());
													orderItem.put("ArticleID", lineItems.get(i).getSize());
													orderItem.put("Return_Reason_Type", reasonSpinner.getSelectedItem().toString());
													orderItem.put("ReturnDescription", edtReason.getText().toString());
													orderItems.put(orderItem);

                                                    // A ticked row with a positive quantity marks goods
                                                    // as collected. A value that is not a whole number
                                                    // does not count.
                                                    try {
                                                    // Example: ticked rows with "0" and "2" set
                                                    // goodsCollected; "0" and "abc" leave it unchanged
                                                    // because the parse failure is caught.
                                                    if(Integer.valueOf(edtQuantity.getText().toString()) > 0)
                                                    goodsCollected = true;
                                                    } catch (NumberFormatException e) {
                                                    }
												}
											}
											if(AppConstants.loginType.equals("Self") && order.getStatus().equals("Delivered")) {
												orderInfo.put("OrderAction", activity.getResources().getString(R.string.ReturnRequest_txt));
											}
											if((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
													&& order.getStatus().equals("Delivered")) {
												orderInfo.put("OrderAction", activity.getResources().getString(R.string.GoodsCollected_txt));
											}
											if((AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO"))
													&& order.getStatus().equals("Return Request")) {
												// For a "Return Request" order, staff either mark
												// goods collected, when some ticked row had a
												// positive quantity, or send the reject action.
												orderInfo.put("OrderAction", goodsCollected ? activity.getResources().getString(R.string.GoodsCollected_txt) : activity.getResources().getString(R.string.RejectReturnRequest_txt));
											}

											input.put("order_info", orderInfo);
											// The items array is sent even when empty, although
											// the checks above ensure at least one ticked row.
											input.put("item_detail", orderItems);
											Log.d("------", "-----partialReturn_inputObj:" + input.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}

										submitReturn(input);
									}
								});
								alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										dialog.dismiss();
									}
								});

							}
						}
						else{
							//no item selected to return
							alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
							alertDialogBuilder.setMessage("Please select item(s) to return.");

							alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									dialog.dismiss();
								}
							});
						}
					}
					else
						return;
				}
				// One show() call serves the full-return confirmation, the partial-return
				// confirmation and the no-item notice.
				alertDialogBuilder.create().show();
			}

		});

		// For Reject Return
		holder.rejectReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				rejectingOrder = true;
				android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
				alertDialogBuilder.setMessage("Are you sure to reject full order?");
				alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						JSONObject input = new JSONObject();
						JSONObject orderInfo = new JSONObject();

						try {
							orderInfo.put("Order_No", order.getCode());
							orderInfo.put("Cust_Type", AppConstants.loginType);
							orderInfo.put("FSO_No", session.getFsoNo());
							orderInfo.put("Cust_No", order.getDueDate());
							orderInfo.put("PartialFlag", "N");
							orderInfo.put("OrderAction", activity.getResources().getString(R.string.RejectReturnRequest_txt));
							orderInfo.put("CurrentOrderStatus", order.getStatus());

							input.put("order_info", orderInfo);
							Log.d("------", "-----rejectFullOrder_json:" + input.toString());
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						submitReturn(input);
					}
				});
				alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});
				alertDialogBuilder.create().show();
			}
		});

		// For Reason spinner of Full Return
		ArrayAdapter returnReasonAdapter = new ArrayAdapter(activity, R.layout.support_simple_spinner_dropdown_item, returnReasons);
		returnReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.reasonSpinner.setAdapter(returnReasonAdapter);
		// Replaces any listener from a previous bind; it shows the text field only while "Other"
		// is selected.
		holder.reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (captured.reasonSpinner.getSelectedItem().equals("Other")){
					captured.reasonEdit.setVisibility(View.VISIBLE);
				}
				else {
					captured.reasonEdit.setVisibility(View.GONE);
					captured.reasonEdit.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		Log.d("group+",order.getCode());
		holder.orderNo.setText(order.getCode());
		holder.orderAmount.setText(activity.getString(R.string.Rs) +order.getTotal());

		// The server sends missing values as the string "null", so that text is compared rather
		// than a Java null.
		if(order.getPaymentMode().equals("null")){
			holder.paymentMethod.setText("-");
		}else{
			holder.paymentMethod.setText(order.getPaymentMode());
		}
		// The getZip value fills the discount field, shown with a leading minus and currency sign;
		// "0.00" shows a dash.
		if(order.getZip().equals("0.00")){
			holder.discount.setText("-");
		}else{
			holder.discount.setText("-"+activity.getString(R.string.Rs) +order.getZip());
		}

		holder.orderDate.setText(order.getDate());
		holder.deliveryDate.setText(order.getCity());
		// The getEmail value fills the charges field; "0" shows a dash.
		if(order.getEmail().equals("0")){
			holder.charges.setText("-");
		}else{
			holder.charges.setText(activity.getString(R.string.Rs) +order.getEmail());
		}
		// An invoice flag of "1" shows the getInvoiceId value. A flag of "0" hides the number and
		// its label. Separately, an id of "null" hides both whatever the flag.
		if (order.getInvoiceNo().equals("1") && order.getInvoiceId()!=null) {
			holder.invoiceNo.setText(order.getInvoiceId());
		} else if (order.getInvoiceNo().equals("1") && order.getInvoiceId().equals("null")) {
			holder.invoiceNo.setText("-");
		} else if (order.getInvoiceNo().equals("0")) {
			holder.invoiceNo.setVisibility(View.GONE);
			holder.invoiceNoLabel.setVisibility(View.GONE);
		}
		if (order.getInvoiceId().equals("null")) {
			holder.invoiceNo.setVisibility(View.GONE);
			holder.invoiceNoLabel.setVisibility(View.GONE);
		}
		if(order.getCurrency().equals("null")){
			holder.offerDesc.setVisibility(View.GONE);
		}else
			holder.offerDesc.setText(order.getCurrency());

		holder.netPay.setText(activity.getString(R.string.Rs) +order.getNetPay());
		holder.status.setText(order.getStatus());
		holder.storeName.setText(order.getRegion());     // setting store details
		holder.storeFlat.setText(order.getChannel()+","+order.getCreatedBy());
		holder.storeCity.setText(order.getSource());
		holder.storeState.setText(order.getStoreState());
		holder.storeMobile.setText(order.getPriority());
		holder.name.setText(order.getShipping());    // setting address details
		holder.flat.setText(order.getTax()+","+order.getDiscount());
		holder.city.setText(order.getNotes());
		holder.state.setText(order.getReason());
		holder.mobile.setText(order.getDeliveryDate());

		// Only "Open" and "Accepted" orders can be cancelled.
		if(order.getStatus().equals("Open")||order.getStatus().equals("Accepted")){
			holder.cancelButton.setVisibility(View.VISIBLE);
		}else{ holder.cancelButton.setVisibility(View.GONE); }

		// A getCustomerName value of "1" marks a normal order: reorder shows except for "DO"
		// logins and the photo section is hidden. Any other value shows the order photo section
		// and no reorder.
		if(order.getCustomerName().equals("1")) {   // normal order; other orders show a bulk order photo
			if(AppConstants.loginType.equals("DO"))
			holder.reorderButton.setVisibility(View.GONE);
			else
			holder.reorderButton.setVisibility(View.VISIBLE);
			holder.orderPhotoLayout.setVisibility(View.GONE);
			holder.catImage.setVisibility(View.GONE);
		}
		else{
			holder.reorderButton.setVisibility(View.GONE);
			holder.orderPhotoLayout.setVisibility(View.VISIBLE);
		}

		// Statuses containing "Return" and "Goods Collected" never offer reorder, overriding the
		// choice above.
		if(order.getStatus().contains("Return") || order.getStatus().equals("Goods Collected")){
			holder.reorderButton.setVisibility(View.GONE);
		}

		// All four collapsible sections start closed on every bind, so a recycled row does not
		// keep another order's open state.
		holder.storeLayout.setVisibility(View.GONE);
		holder.addressLayout.setVisibility(View.GONE);
		holder.orderLayout.setVisibility(View.GONE);
		holder.returnOrderLayout.setVisibility(View.GONE);

		// for expandable text view
		holder.orderDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(captured.orderLayout.getVisibility() == View.VISIBLE) {
					com.callatia.b2b_demo.Util.AppUtils.collapse(captured.orderLayout);
					holder.orderDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_b, 0);
				} else {
					com.callatia.b2b_demo.Util.AppUtils.expand(captured.orderLayout);
					holder.orderDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
				}
			}
		});
		holder.returnOrderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(captured.returnOrderLayout.getVisibility() == View.VISIBLE) {
					com.callatia.b2b_demo.Util.AppUtils.collapse(captured.returnOrderLayout);
					holder.returnOrderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_b, 0);
				} else {
					com.callatia.b2b_demo.Util.AppUtils.expand(captured.returnOrderLayout);
					holder.returnOrderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
				}
			}
		});
		// for Bulk order

		Uri fullImageUri = Uri.parse(activity.getString(R.string.domain_name) + activity.getString(R.string.Bulk_order_image_url) + order.getState());
		holder.catImage.setImageURI(fullImageUri);
		// Opens a full-width dialog showing the drawable already loaded in the row, so the zoom
		// view makes no new request.
		holder.catImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity).setCancelable(true);
				FrameLayout lay=new FrameLayout(activity);
				builder.setView(lay);
				final android.support.v7.app.AlertDialog dialog=builder.create();
				View view2= dialog.getLayoutInflater().inflate(R.layout.image_zoom,lay);
				ImageView showImageView=(ImageView)view2.findViewById(R.id.imgzoom);

				showImageView.setImageDrawable(captured.catImage.getDrawable());
				dialog.show();

				// Set after show(), making the dialog fill the width while its height wraps the
				// image.
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});


		holder.orderPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(captured.orderPhotoLayout.getVisibility() == View.VISIBLE) {
					com.callatia.b2b_demo.Util.AppUtils.collapse(captured.orderPhotoLayout);
					holder.orderPhoto.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_b, 0);
				} else {
					com.callatia.b2b_demo.Util.AppUtils.expand(captured.orderPhotoLayout);
					holder.orderPhoto.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
				}
			}
		});
		holder.storeDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(captured.storeLayout.getVisibility() == View.VISIBLE) {
					AppUtils.collapse(captured.storeLayout);
					holder.storeDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_b, 0);
				} else {
					AppUtils.expand(captured.storeLayout);
					holder.storeDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
				}
			}
		});
		holder.addressDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(captured.addressLayout.getVisibility() == View.VISIBLE) {
					AppUtils.collapse(captured.addressLayout);
					holder.addressDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_b, 0);
				} else {
					AppUtils.expand(captured.addressLayout);
					holder.addressDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
				}
			}
		});

		// Confirms before cancelling; on Yes the order code, a user number and the login type go
		// into the query string for cancelOrder.
		holder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
				builder.setTitle("Order Cancel");
				builder.setCancelable(false);
				builder.setMessage("Are you sure want cancel this Order ?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						Log.v("user No",session.getUserNo()+session.getFsoNo());
						String dealer_code="";
						// "Self" logins send the session user number and every other login type
						// sends the FSO number. Example: a "Self" user cancelling order 123 sends
						// "Order_No=123&User_No=<user no>&Login_Type=Self".
						if(!AppConstants.loginType.equals("Self") && AppConstants.loginType != "Self")// Self logins send the user number, others the FSO number
							dealer_code = session.getFsoNo();
						else
							dealer_code = session.getUserNo();
						String postParams = "Order_No=" + order.getCode()+"&User_No="+dealer_code+"&Login_Type="+AppConstants.loginType;
						cancelOrder(postParams,order.getCode(), AppConstants.URL_SUFFIX_VALUE);
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
				final android.support.v7.app.AlertDialog alert = builder.create();
				if (!activity.isFinishing()) {
					if (!alert.isShowing())
						builder.show();
				}
			}
		});
		holder.reorderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The prefix makes the value a complete query parameter, since reorder appends it
                // straight to the URL.
                reorder("order_no="+order.getCode());
			}
		});

		holder.rejectReturnButton.setVisibility(View.GONE);
		// The button bar stays visible when any of the reject, submit, cancel or reorder buttons
		// is visible, and is hidden only when all four are invisible or gone.
		if (captured.rejectReturnButton.getVisibility() == View.INVISIBLE || captured.rejectReturnButton.getVisibility() == View.GONE) {
			if (captured.submitButton.getVisibility() == View.INVISIBLE || captured.submitButton.getVisibility() == View.GONE) {
				if (captured.cancelButton.getVisibility() == View.INVISIBLE || captured.cancelButton.getVisibility() == View.GONE) {
					if (captured.reorderButton.getVisibility() == View.INVISIBLE || captured.reorderButton.getVisibility() == View.GONE) {
						holder.buttonsLayout.setVisibility(View.GONE);
					} else
						holder.buttonsLayout.setVisibility(View.VISIBLE);
				} else
					holder.buttonsLayout.setVisibility(View.VISIBLE);
			} else
				holder.buttonsLayout.setVisibility(View.VISIBLE);
		} else
			holder.buttonsLayout.setVisibility(View.VISIBLE);

		// Returns the recycled view when one was given, so the holder in its tag stays attached to
		// it.
		return convertView;
	}

}
