/*
 * Shows the retailers for the signed-in user's chosen day, lets the user filter or search them,
 * and turns a tapped row into the current retailer before moving on to supplier choice. Each
 * onResume builds a query from the session user, the day number in the arguments and the login
 * type. fetchRetailers answers it from the Volley cache or the network, and parseRetailers refills
 * the retailers list the adapter shows. A tap saves the retailer in the session, updates
 * MainActivity and the drawer, then fetchSuppliers and parseSuppliers decide which fragment
 * replaces this one.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.ShopDataLoader;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OnClickListener it implements serves the floating action button only, which opens the
 * retailer filter dialog.
 */
public class RetailerListFragment extends android.support.v4.app.Fragment implements OnClickListener {

	/**
	 * The host activity's drawer, not this fragment's view; menu items shown or hidden here stay
	 * that way after the fragment is replaced.
	 */
	NavigationView navigationView;
	/**
	 * The list instance handed to the adapter in onActivityCreated; parseRetailers clears and
	 * refills this instance and then notifies the adapter.
	 */
	ArrayList<Address2> retailers = new ArrayList<Address2>();
	/**
	 * Filter, reset, refresh and search handlers point retailers at this list before they run the
	 * adapter's filter.
	 */
	ArrayList<Address2> allRetailers = new ArrayList<Address2>();
	/**
	 * Argument keys read in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public boolean firstLoad = true;
	/**
	 * scrollPosition is set back to 0 on every onResume.
	 */
	public int scrollPosition = 0, itemCount = 0;
	private String param1Value, param2Value;
	RelativeLayout progressLayout, errorLayout;
	TextView errorText;
	FloatingActionButton fab;
	com.callatia.b2b_demo.Util.SessionManager session;
	/**
	 * Assigned in onCreateOptionsMenu. searchItem (a button) and menuSearchItem (the expandable
	 * SearchView) are swapped so only one is visible at a time; the row tap and search handlers
	 * use them, so the menu must already exist.
	 */
	MenuItem refreshItem, searchItem, menuSearchItem;
	/**
	 * The amount and message strings come from the arguments in onCreate, each with a default.
	 * dayNum must hold an integer string because onResume parses it.
	 */
	String userNo, fsoId, showMessage, minAmount, freeAmount, deliveryCharges,
			message, storeNo, storeName, dayNum;
	ListView retailerListView;
	com.callatia.b2b_demo.adapter.RetailerAdapter retailerAdapter;
	/**
	 * Replaced by the supplier_count value each time parseSuppliers runs.
	 */
	String supplierCount = "0";

	/**
	 * The body is empty, so the call from onCreateView with the parent fragment has no effect.
	 */
	@Override
	public void onAttachFragment(android.support.v4.app.Fragment fragment) {

	}

	public RetailerListFragment() {
		// Required empty public constructor
	}

	/**
	 * Inflates the layout, caches the views used later, hides four drawer items and reads the FSO
	 * and user numbers from a new SessionManager. The session created here is also used by
	 * onResume and the row tap handler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_retailer_list,
				container, false);
		progressLayout = (RelativeLayout) view
				.findViewById(R.id.progrssbarload);
		// Without this the fragment's onCreateOptionsMenu is not called and the three menu item
		// fields stay null.
		setHasOptionsMenu(true);
		retailerListView = (ListView) view.findViewById(R.id.listpost);
		errorLayout = (RelativeLayout) view.findViewById(R.id.errorlayout);
		errorText = (TextView) view.findViewById(R.id.txterrormsg);
		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		// Looked up on the activity, so the host layout must contain navigation_view.
		navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);

		navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
		navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
		navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
		navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);

		session = new com.callatia.b2b_demo.Util.SessionManager(getActivity());
		fsoId = session.getFsoNo();
		userNo = session.getUserNo();
		fab.setOnClickListener(this);
		// The button starts invisible; its click handler in onClick is registered regardless.
		fab.setVisibility(View.INVISIBLE);
		onAttachFragment(getParentFragment());
		return view;
	}

	/**
	 * Callers must pass an arguments bundle. Without one dayNum stays null and Integer.parseInt in
	 * onResume throws NumberFormatException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param1Value = getArguments().getString(ARG_PARAM1);
			param2Value = getArguments().getString(ARG_PARAM2);
			// Store number and name are copied from the AppConstants static fields as they stand
			// at creation, not from the arguments.
			storeNo = com.callatia.b2b_demo.Util.AppConstants.storeNo;
			storeName = com.callatia.b2b_demo.Util.AppConstants.storeName;
			// The default is used when the key is absent, so a bundle without "minamount" gives
			// "0".
			minAmount = getArguments().getString("minamount", "0").toString();
			freeAmount = getArguments().getString("freeamount", "0").toString();
			deliveryCharges = getArguments().getString("delivery_charges", "0").toString();
			showMessage = getArguments().getString("show_message", "").toString();
			message = getArguments().getString("message", "").toString();
			dayNum = getArguments().getString("day_num", "0").toString();
			Log.v("Position", dayNum);
		}

	}

	/**
	 * Runs after onCreateView, so the views it uses are already found. It builds the adapter over
	 * retailers, shows the progress overlay until a load finishes, and wires the row tap handler.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		retailerAdapter = new com.callatia.b2b_demo.adapter.RetailerAdapter(
				getActivity(), retailers);
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		retailerListView.setAdapter(retailerAdapter);
		// Only login type "Self" shows the add-outlet item; any other value hides it. loginType
		// must be non-null, since equals is called on it.
		if (AppConstants.loginType.equals("Self")) {
			navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
		} else {
			navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
		}

		retailerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		retailerListView.setOnItemClickListener(new OnItemClickListener() {
			// The row highlighted by the previous tap, so its background can be reset when another
			// row is chosen.
			View previousView;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				com.callatia.b2b_demo.Util.AppUtils.hideKeyboard(view, getActivity());
				// Puts the search button back in place of an open search field.
				menuSearchItem.setVisible(false);
				searchItem.setVisible(true);
				getActivity().invalidateOptionsMenu();

				if (previousView != null) {
					previousView.setBackgroundColor(getResources().getColor(R.color.windowBackground));
				}

				// Highlights the tapped row with the bg colour; the previous row has just been set
				// back to windowBackground.
				view.setBackgroundColor(getResources().getColor(R.color.bg));

				// Name holds cust_no and Line1 the display text, as set in parseRetailers, so the
				// session gets the retailer number as its first value.
				Address2 retailer = retailerAdapter.getRetailer(position);
				previousView = view;
				Log.d("search", retailer.getName());
				session.saveRetailerDetails(retailer.getName(), fsoId, retailer.getPinCode(),
						retailer.getPinCode());
				// Line1 is "cust_name - outlet_name", so a retailer "A" with outlet "B" gives "A -
				// B", which is also what the greeting shows.
				AppConstants.retailerName = retailer.getLine1();

				// The sleep happens on its own thread, so the MainActivity calls below run at once
				// and are not delayed by it.
				new Thread() {
					public void run() {
						try {
							sleep(2000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();

				((MainActivity) getActivity()).updateWelcomeText();
				((MainActivity) getActivity()).showRetailerGreeting(retailer.getLine1());
				((MainActivity) getActivity()).refreshAddresses();
				// After a selection, address, order, supplier and profile are shown, the cart only
				// for login type "FSO", and transaction, ledger and outlet are hidden.
				navigationView.getMenu().findItem(R.id.address).setVisible(true);
				navigationView.getMenu().findItem(R.id.order).setVisible(true);
				if (AppConstants.loginType.equals("FSO")) {
					navigationView.getMenu().findItem(R.id.cart)
							.setVisible(true);
				} else {
					navigationView.getMenu().findItem(R.id.cart).setVisible(
							false);
				}
				navigationView.getMenu().findItem(R.id.Supplier).setVisible(
						true);
				navigationView.getMenu().findItem(R.id.addtransaction)
						.setVisible(false);
				navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
				navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
				navigationView.getMenu().findItem(R.id.profile)
						.setVisible(true);

				Log.d("Retailer Id", session.getCustomerNo());
				Log.d("FSO Name", session.getUserName());
				// Favourites and cart are loaded for the customer number the session now holds.
				ShopDataLoader favs = new ShopDataLoader(getActivity());
				favs.loadFavourites(session.getCustomerNo());
				favs.loadCart(session.getCustomerNo());
				Log.d("RETAILNO", retailer.getName());
				Bundle bundle = new Bundle();
				bundle.putString("retailer_no", session.getCustomerNo());
				// fetchSuppliers appends this text directly to the URL, so customer number 12 and
				// login type FSO give "12&login_type=FSO"; nothing is URL-encoded.
				fetchSuppliers(session.getCustomerNo() + "&login_type=" + com.callatia.b2b_demo.Util.AppConstants.loginType);

			}
		});

	}

	/**
	 * menu_search starts hidden so only the search button shows. All three ids must exist in the
	 * menu, because each findItem result is used at once.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		refreshItem = menu.findItem(R.id.action_refresh);
		refreshItem.setVisible(false);
		searchItem = menu.findItem(R.id.action_search);
		searchItem.setVisible(true);
		menuSearchItem = menu.findItem(R.id.menu_search);
		menuSearchItem.setVisible(false);
	}

	/**
	 * Reloads the list every time the fragment resumes, including when it returns from the back
	 * stack after a supplier screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		scrollPosition = 0;
		// Rebuilds the options menu, which runs onCreateOptionsMenu again and resets the three
		// items' visibility.
		getActivity().invalidateOptionsMenu();
		int position = Integer.parseInt(dayNum);

		// For user 7, day "3" and login FSO the query is "user_no=7&day_num=3&login_type=FSO".
		// Parsing dayNum first means a non-numeric value throws here, before any request.
		fetchRetailers("user_no="+session.getUserNo()+"&day_num="+position+"&login_type="+AppConstants.loginType);

	}

	/**
	 * Each result row adds one entry to retailers; earlier entries are cleared first. Name holds cust_no,
	 * Line1 holds the display text and Mobile holds outlet_name.
	 */
	public void parseRetailers(JSONObject response) {
		try {
			// The list is emptied and the adapter told at once, so old rows vanish even if parsing
			// fails below.
			retailers.clear();
			retailerAdapter.notifyDataSetChanged();
			JSONArray array = response.getJSONArray("result");
			Address2 retailer;

			// Every element must have cust_no, cust_name and outlet_name. A missing key throws
			// JSONException, which skips to the catch and shows the not-found message.
			for (int i = 0; i < array.length(); i++) {
				retailer = new Address2();
				JSONObject ob = array.getJSONObject(i);
				retailer.setName(ob.getString("cust_no"));
				retailer.setLine1(ob.getString("cust_name") + " - "
						+ ob.getString("outlet_name"));
				retailer.setMobile(ob.getString("outlet_name"));
				retailers.add(retailer);
				Log.d("Retailer Added", ob.getString("cust_name"));
			}
			// A non-empty result hides both overlays and shows the list; an empty "result" array
			// is treated like a failed parse.
			if (retailers.size() > 0) {
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				retailerAdapter.notifyDataSetChanged();
				retailerListView.setVisibility(View.VISIBLE);
			} else {
				progressLayout.setVisibility(View.GONE);
				showError("Sorry,No Retailer Found!!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressLayout.setVisibility(View.GONE);
			showError("Sorry,No Retailer Found!!");
		}

	}

	/**
	 * Reveals the error overlay and fades in the message. Any exception inside is caught and
	 * dropped, so this method never throws to its callers.
	 */
	public void showError(String errorMessage) {
		try {
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fadein);
			errorText.setFocusable(true);
			errorText.setAnimation(anim);
			errorText.setText(errorMessage);
		} catch (Exception e) {
		}
	}

	/**
	 * Only the floating button is handled. It builds the shared custom_filter dialog, hides its
	 * three sort options and relabels the name option for retailers.
	 */
	@Override
	public void onClick(final View v) {
		if (v == fab) {

			com.callatia.b2b_demo.Util.AppUtils.hideKeyboard(v, getActivity());
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
					getActivity(), R.style.MyAlertDialogTheme)
					.setCancelable(true);
			// The layout is inflated into this frame, which is already the dialog's view, so its
			// controls can be found and wired before show.
			FrameLayout frameView = new FrameLayout(getActivity());
			builder.setView(frameView);

			final android.support.v7.app.AlertDialog dialog = builder.create();

			LayoutInflater inflater = dialog.getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.custom_filter,
					frameView);
			ImageView imclose = (ImageView) dialoglayout
					.findViewById(R.id.imclose);
			RadioButton atoz = (RadioButton) dialoglayout
					.findViewById(R.id.rbtnatoz);
			RadioButton ztoa = (RadioButton) dialoglayout
					.findViewById(R.id.rbtnztoa);
			RadioButton price = (RadioButton) dialoglayout
					.findViewById(R.id.rbtnprice);
			RadioGroup rbtnfilter = (RadioGroup) dialoglayout
					.findViewById(R.id.rbtnfilter);
			final RadioButton nameFilter = (RadioButton) dialoglayout
					.findViewById(R.id.rbtnname);
			TextView textViewtitle = (TextView) dialoglayout
					.findViewById(R.id.textViewtitle);
			TextView txtprice = (TextView) dialoglayout
					.findViewById(R.id.txtprice);
			final EditText etsearch = (EditText) dialoglayout
					.findViewById(R.id.etsearch);
			Button btnreset = (Button) dialoglayout.findViewById(R.id.btnreset);
			atoz.setVisibility(View.GONE);
			ztoa.setVisibility(View.GONE);
			price.setVisibility(View.GONE);
			nameFilter.setText("Retailer Name");
			textViewtitle.setText("Filter Retailer");
			etsearch.setHint("Enter Retailer Name");
			nameFilter.setVisibility(View.VISIBLE);
			Button btnsubmit = (Button) dialoglayout
					.findViewById(R.id.btnsubmit);
			btnsubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					com.callatia.b2b_demo.Util.AppUtils.hideKeyboard(v, getActivity());
					// Submit filters by the typed text only when the name option is checked;
					// otherwise it just closes the dialog.
					retailers = allRetailers;
					if (nameFilter.isChecked()) {
						retailerAdapter.getFilter().filter(
								etsearch.getText().toString());
					}
					dialog.dismiss();

				}
			});
			btnreset.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					retailers = new ArrayList<Address2>();
					retailers = allRetailers;
					Log.d("Size", String.valueOf(retailers.size()));
					retailers = allRetailers;
					// An empty filter string clears any earlier filter.
					retailerAdapter.getFilter().filter("");
					retailerAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			imclose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Refresh clears the filter. Search swaps in the SearchView, expands it and attaches query and
	 * collapse listeners. Both fall through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_refresh) {
			retailers = new ArrayList<Address2>();
			retailers = allRetailers;
			Log.d("Size", String.valueOf(retailers.size()));
			retailers = allRetailers;
			retailerAdapter.getFilter().filter("");
			retailerAdapter.notifyDataSetChanged();
		}

		if (item.getItemId() == R.id.action_search) {
			Log.v("Search", "retailer search");
			searchItem.setVisible(false);
			menuSearchItem.setVisible(true);
			menuSearchItem.expandActionView();
			final SearchView searchView = (SearchView) menuSearchItem
					.getActionView();

			// The SearchView's text field is found twice by the same id, as an EditText for the
			// hint colour and as an AutoCompleteTextView for the cursor.
			EditText editText = (EditText) searchView
					.findViewById(R.id.search_src_text);
			editText.setHintTextColor(getResources().getColor(R.color.windowBackground));

			// Keeps the field expanded instead of collapsing to an icon and moves focus into it.
			searchView.setIconifiedByDefault(false);
			searchView.setFocusable(true);
			searchView.setIconified(false);
			searchView.requestFocusFromTouch();

			searchView.setQueryHint("Retailer Search...");
			AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView
					.findViewById(R.id.search_src_text);

			// Sets the search field's cursor drawable through reflection
			try {
				// The cursor drawable is set on a private TextView field by reflection. If the
				// field cannot be found or set, the exception is ignored and the default cursor
				// stays.
				Field mCursorDrawableRes = TextView.class
						.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
			} catch (Exception e) {
			}
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(String query) {

							// Only queries of three or more characters filter: "abc" filters, "ab"
							// only clears focus.
							if (query.length() > 2) {
								errorLayout.setVisibility(View.GONE);
								AppUtils.hideKeyboard(searchView, getActivity());
								retailers = allRetailers;
								retailerAdapter.getFilter().filter(query.toString());
							}

							searchView.clearFocus();
							return false;
						}

						@Override
						public boolean onQueryTextChange(String query) {
							// Filters on each keystroke from the third character on; shrinking the
							// text to two or fewer leaves the last filter as it was.
							if (query.length() > 2) {
								errorLayout.setVisibility(View.GONE);
								retailers = allRetailers;
								retailerAdapter.getFilter().filter(query.toString());
							}
							return false;
						}
					});

			// Collapsing the search view clears the filter and puts the search button back.
			android.support.v4.view.MenuItemCompat.setOnActionExpandListener(menuSearchItem,
					new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {

						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							// Returning true lets the search item expand.
							return true;
						}

						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							retailers = new ArrayList<Address2>();
							retailers = allRetailers;
							Log.d("Size", String.valueOf(retailers.size()));
							retailers = allRetailers;
							retailerAdapter.getFilter().filter("");
							retailerAdapter.notifyDataSetChanged();
							menuSearchItem.setVisible(false);
							searchItem.setVisible(true);
							getActivity().invalidateOptionsMenu();
							return false;
						}
					});

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * region is a query string appended straight after the endpoint. When the network is up, any
	 * cached entry for the URL is removed and ignored, so a fresh request is made. When it is
	 * down, a cached entry is parsed if present; otherwise the request is still queued and its
	 * error listener reports the failure.
	 */
	public void fetchRetailers(String region) {

		com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
		String url = getString(R.string.domain_name)
				+ getString(R.string.Get_DayWiseRetailersFromFSO) + region;
		com.android.volley.Cache.Entry entry = cache.get(url);
		Log.d("TAG", cache.toString() + url);
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (entry != null) {
				cache.remove(url);
				Log.v("Cache url removed", url);
				// online: skip the removed cache entry and load fresh data
				entry = null;
			}
		}

		// Reached only offline with a cached entry. Decoding or JSON errors are only logged here.
		if (entry != null) {
			try {

				String data = null;
				data = new String(entry.data, "UTF-8");
				JSONObject jsonObject = new JSONObject(data.toString());
				Log.d("From Cache", data.toString());
				parseRetailers(jsonObject);
			} catch (UnsupportedEncodingException exp) {
				exp.printStackTrace();
			} catch (JSONException exp) {
				exp.printStackTrace();
			}
		} else {
			com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(
					com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							if (response != null) {
								try {
									Log.d("response", response.toString());
									Log.d("flag",
											response.getString("flag")
													.toString());

									// Any flag containing the character 1 counts as success, so
									// "1" parses the rows while "0" shows the not-found message.
									if (response.getString("flag").contains(
											"1")) {
										Log.d("parse retailer",
												response.toString());
										parseRetailers(response);

									} else {
										progressLayout
												.setVisibility(View.GONE);
										showError("Sorry,No Retailer Found!!");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

					}, new com.android.volley.Response.ErrorListener() {

						@Override
						public void onErrorResponse(com.android.volley.VolleyError error) {
							// Hides the progress overlay, then checks the Volley error types in
							// order; the first match picks the alert text. AuthFailureError shows
							// nothing.
							try {
								progressLayout.setVisibility(View.GONE);
								Log.d("VolleyTAG",
										"Error: " + error.getMessage());
								if (error instanceof com.android.volley.NetworkError) {
									String message = RetailerListFragment.this.getString(R.string.NetworkError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.ServerError) {
									String message = RetailerListFragment.this.getString(R.string.ServerError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.AuthFailureError) {

								} else if (error instanceof com.android.volley.ParseError) {
									String message = RetailerListFragment.this.getString(R.string.ServerError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.NoConnectionError) {
									String message = RetailerListFragment.this.getString(R.string.NoConnectionError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.TimeoutError) {
									String message = RetailerListFragment.this.getString(R.string.NoConnectionError);

									AppUtils.showAlert("Error", message, getActivity());
								}

							} catch (Exception exp) {
							}

						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> headers = AppUtils.getAuthHeaders();
					return headers;
				}
			};
			// 50 000 ms timeout, one retry, backoff multiplier 1: after a first timeout the retry
			// waits 50 000 + 50 000 × 1 = 100 000 ms.
			jsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
					50000, 1, 1));
			// The response is not written to the Volley cache.
			jsonRequest.setShouldCache(false);
			AppController.getInstance().addToRequestQueue(jsonRequest);
		}
	}

	/**
	 * Uses the cache only when the network is down and an entry exists; otherwise it always sends
	 * a request and leaves any cached entry in place, unlike fetchRetailers.
	 */
	public void fetchSuppliers(String region) {
		com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
		String url = getString(R.string.domain_name) + getString(R.string.Get_Suppliers)
				+ region;
		com.android.volley.Cache.Entry entry = cache.get(url);
		Log.d("TAG", cache.toString());
		if (!AppUtils.isNetworkAvailable(getActivity()) && entry != null) {
			try {

				String data = null;
				data = new String(entry.data, "UTF-8");

				JSONObject jsonObject = new JSONObject(data.toString());
				Log.d("From Cache", data.toString());
				parseSuppliers(jsonObject);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(
					com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							// Skips the response if the fragment is no longer attached, since
							// parseSuppliers needs getActivity for its fragment transactions.
							if (response != null && getActivity() != null) {
								parseSuppliers(response);
							}
						}

					}, new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(com.android.volley.VolleyError error) {
							// Same error-to-message mapping as fetchRetailers, without the
							// progress overlay.
							try {
								Log.d("VolleyTAG",
										"Error: " + error.getMessage());

								if (error instanceof com.android.volley.NetworkError) {
									String message = RetailerListFragment.this.getString(R.string.NetworkError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.ServerError) {
									String message = RetailerListFragment.this.getString(R.string.ServerError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.AuthFailureError) {

								} else if (error instanceof com.android.volley.ParseError) {
									String message = RetailerListFragment.this.getString(R.string.ServerError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.NoConnectionError) {
									String message = RetailerListFragment.this.getString(R.string.NoConnectionError);

									AppUtils.showAlert("Error", message, getActivity());
								} else if (error instanceof com.android.volley.TimeoutError) {
									String message = RetailerListFragment.this.getString(R.string.NoConnectionError);

									AppUtils.showAlert("Error", message, getActivity());
								}
							} catch (Exception exp) {
							}
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> headers = AppUtils.getAuthHeaders();
					return headers;
				}
			};
			jsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
					50000, 1, 1));
			jsonRequest.setShouldCache(false);
			AppController.getInstance().addToRequestQueue(jsonRequest);
		}
	}

	/**
	 * supplier_count must be a numeric string: Integer.valueOf throws NumberFormatException, which
	 * the JSONException catch below does not handle.
	 */
	public void parseSuppliers(JSONObject response) {
		try {
			Log.d("response", response.toString());
			Log.d("flag", response.getString("flag").toString());
			Log.d("supplier_count", response.getString("supplier_count")
					.toString());
			supplierCount = response.getString("supplier_count").toString();
			AppConstants.supplierCount = Integer.valueOf(supplierCount);
			Bundle bundle = new Bundle();
			bundle.putString("retailer_no", session.getCustomerNo());
			// With a flag containing 1, a trimmed count of exactly "1" takes the single-supplier
			// path; any other count, such as "0" or "3", opens ChangeSupplierFragment with the
			// retailer number.
			if (response.getString("flag").contains("1")) {
				Log.d("parse suppliers", response.toString());
				if (supplierCount.trim().equals("1")) {

					navigationView.getMenu().findItem(R.id.Supplier)
							.setVisible(false);
					// Reads the first element of result, so with a count of "1" the array must
					// hold at least one object.
					JSONArray array = response.getJSONArray("result");
					JSONObject object = array.getJSONObject(0);
					// Each store field is copied into an AppConstants static field. A missing key
					// throws JSONException and stops before any navigation, leaving the fields
					// already copied changed.
					AppConstants.storeNo = object.getString("store_no");
					AppConstants.storeName = object.getString("store_name");
					AppConstants.minOrderAmt = object.getString("min_order_amt");
					AppConstants.minOrderAmtWithoutCharge = object
							.getString("min_order_amt_without_chrg");
					AppConstants.deliveryCharge = object.getString("delivery_charge");
					AppConstants.ratings = object
							.getString("ratings");
					AppConstants.imageUrl = object
							.getString("image_url");
					AppConstants.deliveryLimit = object.getString("delivery_limit");
					AppConstants.latitude = object.getString("latitude");
					AppConstants.longitude = object.getString("longitude");
					AppConstants.promotionalMessage = object.getString("promotional_message");
					AppConstants.splitOrder =object.getString("Split_Order");
					// READY FOR ORDER
					if (AppConstants.loginType.equals("FSO")) {
						CategoryFragment categoryFragment = new CategoryFragment();
						android.support.v4.app.FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager()
								.beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						fragmentTransaction.replace(R.id.frame, categoryFragment);
						// Added to the back stack, so Back returns here and onResume loads the
						// retailers again.
						fragmentTransaction.addToBackStack((String) null);
						fragmentTransaction.commit();
					} else {

						Bundle bundle1 = new Bundle();
						bundle1.putString("source", "MainActivity");
						bundle1.putString("OrderStatus", "All");
						bundle1.putString("OrderYear", "Last 30 Days");
						android.support.v4.app.Fragment myfragment = new OrderListFragment();
						android.support.v4.app.FragmentTransaction fragmenttransasction =getActivity().getSupportFragmentManager()
								.beginTransaction();
						fragmenttransasction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						myfragment.setArguments(bundle1);
						fragmenttransasction.replace(R.id.frame, myfragment);
						fragmenttransasction.addToBackStack((String) null);
						fragmenttransasction.commit();

					}

				} else {

					android.support.v4.app.Fragment supplierFragment = new ChangeSupplierFragment();
					android.support.v4.app.FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager()
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					supplierFragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.frame, supplierFragment);
					fragmentTransaction.addToBackStack((String) null);
					fragmentTransaction.commit();
				}
			} else {
				// A flag without a 1 shows the server's message, or the built-in text when
				// "message" is missing.
				String errormessage = response.optString("message",
						"Sorry Invalid Mobile Number Or Password");
				AppUtils.showAlert("Error", errormessage, getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
