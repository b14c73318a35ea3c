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
import com.callatia.b2b_demo.Util.CommonUtils;
import com.callatia.b2b_demo.Util.Globals;
import com.callatia.b2b_demo.Util.LocalDataManager;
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

public class RetailerListFragment extends android.support.v4.a.j implements OnClickListener {

	NavigationView navigationView;
	ArrayList<Address2> retailers = new ArrayList<Address2>();
	ArrayList<Address2> allRetailers = new ArrayList<Address2>();
	/**
	 * Argument keys read in the create callback. Further keys such as "minamount" and "day_num"
	 * are read there directly.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public boolean firstLoad = true;
	public int scrollPosition = 0, itemCount = 0;
	private String param1Value, param2Value;
	RelativeLayout progressLayout, errorLayout;
	TextView errorText;
	FloatingActionButton fab;
	com.callatia.b2b_demo.Util.SessionManager session;
	MenuItem refreshItem, searchItem, menuSearchItem;
	String userNo, fsoId, showMessage, minAmount, freeAmount, deliveryCharges,
			message, storeNo, storeName, dayNum;
	ListView retailerListView;
	com.callatia.b2b_demo.adapter.RetailerAdapter retailerAdapter;
	/**
	 * Kept as text from the server. parseSuppliers also copies it as a number into
	 * Globals.supplierCount.
	 */
	String supplierCount = "0";

	@Override
	public void a(android.support.v4.a.j fragment) {

	}

	public RetailerListFragment() {
		// Required empty public constructor
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_retailer_list,
				container, false);
		progressLayout = (RelativeLayout) view
				.findViewById(R.id.progrssbarload);
		e(true);
		retailerListView = (ListView) view.findViewById(R.id.listpost);
		errorLayout = (RelativeLayout) view.findViewById(R.id.errorlayout);
		errorText = (TextView) view.findViewById(R.id.txterrormsg);
		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		// The navigation view comes from outside this fragment's own layout. The host screen must
		// contain navigation_view, or the menu calls below fail.
		navigationView = (NavigationView) k().findViewById(R.id.navigation_view);

		// These entries stay hidden until they are shown again elsewhere. A retailer click
		// re-hides transaction and ledger.
		navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
		navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
		navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
		navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);

		session = new com.callatia.b2b_demo.Util.SessionManager(k());
		fsoId = session.getFsoId();
		userNo = session.getUserNo();
		fab.setOnClickListener(this);
		fab.setVisibility(View.INVISIBLE);
		a(p());
		return view;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		if (h() != null) {
			param1Value = h().getString(ARG_PARAM1);
			param2Value = h().getString(ARG_PARAM2);
			// Store number and name are copied from Globals at creation time. Later updates made
			// in parseSuppliers do not reach these fields.
			storeNo = com.callatia.b2b_demo.Util.Globals.storeNo;
			storeName = com.callatia.b2b_demo.Util.Globals.storeName;
			// Missing keys fall back to "0" for amounts and day number, and to "" for message
			// fields.
			minAmount = h().getString("minamount", "0").toString();
			freeAmount = h().getString("freeamount", "0").toString();
			deliveryCharges = h().getString("delivery_charges", "0").toString();
			showMessage = h().getString("show_message", "").toString();
			message = h().getString("message", "").toString();
			dayNum = h().getString("day_num", "0").toString();
			Log.v("Position", dayNum);
		}

	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);

		retailerAdapter = new com.callatia.b2b_demo.adapter.RetailerAdapter(
				k(), retailers);
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		retailerListView.setAdapter(retailerAdapter);
		// Add outlet is offered only when the login type is exactly "Self".
		if (Globals.loginType.equals("Self")) {
			navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
		} else {
			navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
		}

		retailerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		retailerListView.setOnItemClickListener(new OnItemClickListener() {
			// previousView lives in the listener, so the highlight moves from the last clicked row
			// to the new one. Recycled rows may still carry the old colour.
			View previousView;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				com.callatia.b2b_demo.Util.CommonUtils.hideKeyboard(view, k());
				// Picking a retailer closes the expanded search field and brings back the search
				// icon.
				menuSearchItem.setVisible(false);
				searchItem.setVisible(true);
				k().invalidateOptionsMenu();

				if (previousView != null) {
					previousView.setBackgroundColor(l().getColor(R.color.windowBackground));
				}

				view.setBackgroundColor(l().getColor(R.color.bg));

				Address2 retailer = retailerAdapter.getRetailer(position);
				previousView = view;
				Log.d("search", retailer.getName());
				// getName holds cust_no (see parseRetailers), so the customer number is what gets
				// saved. The pin code is passed in both of the last two slots.
				session.saveRetailerDetails(retailer.getName(), fsoId, retailer.getPinCode(),
						retailer.getPinCode());
				// Globals.retailerName receives the "cust_name - outlet_name" display text, not
				// the customer number.
				Globals.retailerName = retailer.getLine1();

				new Thread() {
					public void run() {
						try {
							sleep(2000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();

				((MainActivity) k()).updateWelcomeText();
				((MainActivity) k()).showRetailerGreeting(retailer.getLine1());
				((MainActivity) k()).refreshAddresses();
				navigationView.getMenu().findItem(R.id.address).setVisible(true);
				navigationView.getMenu().findItem(R.id.order).setVisible(true);
				// The cart entry shows only for FSO logins; every other login type hides it.
				if (Globals.loginType.equals("FSO")) {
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

				Log.d("Retailer Id", session.getRetailerNo());
				Log.d("FSO Name", session.getFsoName());
				LocalDataManager favs = new LocalDataManager(k());
				favs.loadFavourites(session.getRetailerNo());
				favs.loadCart(session.getRetailerNo());
				Log.d("RETAILNO", retailer.getName());
				Bundle bundle = new Bundle();
				bundle.putString("retailer_no", session.getRetailerNo());
				// The stored retailer number comes first and the login type is appended as an
				// extra parameter, e.g. 42&login_type=FSO.
				fetchSuppliers(session.getRetailerNo() + "&login_type=" + com.callatia.b2b_demo.Util.Globals.loginType);

			}
		});

	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		refreshItem = menu.findItem(R.id.action_refresh);
		// Refresh starts hidden and only the search icon shows. The expanded search field appears
		// only after the icon is tapped.
		refreshItem.setVisible(false);
		searchItem = menu.findItem(R.id.action_search);
		searchItem.setVisible(true);
		menuSearchItem = menu.findItem(R.id.menu_search);
		menuSearchItem.setVisible(false);
	}

	@Override
	public void u() {
		super.u();
		// The list is refetched every time the fragment resumes, using the day number from its
		// arguments.
		scrollPosition = 0;
		k().invalidateOptionsMenu();
		// dayNum must parse as an integer. It defaults to "0" only when arguments were supplied
		// without "day_num". With no arguments at all it stays null, and parseInt throws.
		int position = Integer.parseInt(dayNum);

		// The query string is built here, e.g. user_no=7&day_num=2&login_type=FSO.
		fetchRetailers("user_no="+session.getUserNo()+"&day_num="+position+"&login_type="+Globals.loginType);

	}

	/**
	 * Each result row adds one entry to retailers; existing entries are kept. Name holds cust_no,
	 * Line1 holds the display text and Mobile holds outlet_name.
	 */
	public void parseRetailers(JSONObject response) {
		try {
			JSONArray array = response.getJSONArray("result");
			Address2 retailer;

			for (int i = 0; i < array.length(); i++) {
				retailer = new Address2();
				JSONObject ob = array.getJSONObject(i);
				retailer.setName(ob.getString("cust_no"));
				// Display text joins both names, so cust_name "A" and outlet_name "B" give "A -
				// B".
				retailer.setLine1(ob.getString("cust_name") + " - "
						+ ob.getString("outlet_name"));
				retailer.setMobile(ob.getString("outlet_name"));
				retailers.add(retailer);
				Log.d("Retailer Added", ob.getString("cust_name"));
			}
			// An empty "result" array is reported the same way as a missing one or a JSON error:
			// the spinner hides and the not-found message shows.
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

	public void showError(String errorMessage) {
		// Any failure while showing the error, such as a detached fragment, is swallowed silently.
		try {
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(k(),
					R.anim.fadein);
			errorText.setFocusable(true);
			errorText.setAnimation(anim);
			errorText.setText(errorMessage);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(final View v) {
		if (v == fab) {

			com.callatia.b2b_demo.Util.CommonUtils.hideKeyboard(v, k());
			android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(
					k(), R.style.MyAlertDialogTheme)
					.a(true);
			FrameLayout frameView = new FrameLayout(k());
			builder.b(frameView);

			final android.support.v7.app.d dialog = builder.b();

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
			// The sort and price options are hidden because this dialog is reused here for name
			// filtering only.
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
					com.callatia.b2b_demo.Util.CommonUtils.hideKeyboard(v, k());
					retailers = allRetailers;
					// The typed text is applied only when the name option is checked. Otherwise
					// submit just closes the dialog.
					if (nameFilter.isChecked()) {
						retailerAdapter.getRetailerFilter().filter(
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
					// An empty filter string brings back the full list. The same reset runs from
					// refresh, the dialog's reset button and collapsing search.
					retailerAdapter.getRetailerFilter().filter("");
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

	@Override
	public boolean a(MenuItem item) {

		if (item.getItemId() == R.id.action_refresh) {
			retailers = new ArrayList<Address2>();
			retailers = allRetailers;
			Log.d("Size", String.valueOf(retailers.size()));
			retailers = allRetailers;
			retailerAdapter.getRetailerFilter().filter("");
			retailerAdapter.notifyDataSetChanged();
		}

		if (item.getItemId() == R.id.action_search) {
			Log.v("Search", "retailer search");
			searchItem.setVisible(false);
			menuSearchItem.setVisible(true);
			menuSearchItem.expandActionView();
			final SearchView searchView = (SearchView) menuSearchItem
					.getActionView();

			EditText editText = (EditText) searchView
					.findViewById(R.id.search_src_text);
			// Hint text uses the window background colour, to match the toolbar the search field
			// sits on.
			editText.setHintTextColor(l().getColor(R.color.windowBackground));

			searchView.setIconifiedByDefault(false);
			searchView.setFocusable(true);
			searchView.setIconified(false);
			searchView.requestFocusFromTouch();

			searchView.setQueryHint("Retailer Search...");
			AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView
					.findViewById(R.id.search_src_text);

			// Sets the search field's cursor drawable through reflection
			try {
				Field mCursorDrawableRes = TextView.class
						.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
			} catch (Exception e) {
			}
			searchView
					.setOnQueryTextListener(new SearchView.c_2() {

						@Override
						public boolean a(String query) {

							// Filtering starts only from three characters. Shorter queries leave
							// the current list as it is but still drop focus on submit.
							if (query.length() > 2) {
								errorLayout.setVisibility(View.GONE);
								CommonUtils.hideKeyboard(searchView, k());
								retailers = allRetailers;
								retailerAdapter.getRetailerFilter().filter(query.toString());
							}

							searchView.clearFocus();
							return false;
						}

						@Override
						public boolean b(String query) {
							// Live typing uses the same three-character minimum as submit, so
							// deleting down to two characters keeps the last filter.
							if (query.length() > 2) {
								errorLayout.setVisibility(View.GONE);
								retailers = allRetailers;
								retailerAdapter.getRetailerFilter().filter(query.toString());
							}
							return false;
						}
					});

			android.support.v4.view.g.a(menuSearchItem,
					new android.support.v4.view.g.d() {

						@Override
						public boolean a(MenuItem item) {
							return true;
						}

						@Override
						public boolean b(MenuItem item) {
							retailers = new ArrayList<Address2>();
							retailers = allRetailers;
							Log.d("Size", String.valueOf(retailers.size()));
							retailers = allRetailers;
							retailerAdapter.getRetailerFilter().filter("");
							retailerAdapter.notifyDataSetChanged();
							menuSearchItem.setVisible(false);
							searchItem.setVisible(true);
							k().invalidateOptionsMenu();
							return false;
						}
					});

		}
		return super.a(item);
	}

	public void fetchRetailers(String region) {

		com.android.a.b_2 cache = AppController.getInstance().getRequestQueue().d();
		String url = a(R.string.domain_name)
				+ a(R.string.Get_DayWiseRetailersFromFSO) + region;
		com.android.a.b_2.a_2 entry = cache.a(url);
		Log.d("TAG", cache.toString() + url);
		if (CommonUtils.isNetworkAvailable(k())) {
			// With a network available, any cached response for this URL is evicted and ignored,
			// so the cache is read only when offline.
			if (entry != null) {
				cache.b(url);
				Log.v("Cache url removed", url);
				// online: skip the removed cache entry and load fresh data
				entry = null;
			}
		}

		if (entry != null) {
			try {

				String data = null;
				data = new String(entry.a, "UTF-8");
				JSONObject jsonObject = new JSONObject(data.toString());
				Log.d("From Cache", data.toString());
				parseRetailers(jsonObject);
			} catch (UnsupportedEncodingException exp) {
				exp.printStackTrace();
			} catch (JSONException exp) {
				exp.printStackTrace();
			}
		} else {
			com.android.a.a.m jsonRequest = new com.android.a.a.m(
					0, url, null, new com.android.a.p.b_2<JSONObject>() {

						@Override
						public void a(JSONObject response) {

							if (response != null) {
								try {
									Log.d("response", response.toString());
									Log.d("flag",
											response.getString("flag")
													.toString());

									// The flag check uses contains rather than equals, so any flag
									// text that includes "1" counts as success.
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

					}, new com.android.a.p.a_2() {

						@Override
						public void a(com.android.a.u error) {
							try {
								Log.d("VolleyTAG",
										"Error: " + error.getMessage());
								if (error instanceof com.android.a.j) {
									String message = RetailerListFragment.this.a(R.string.NetworkError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.s) {
									String message = RetailerListFragment.this.a(R.string.ServerError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.a_2) {

								} else if (error instanceof com.android.a.m) {
									String message = RetailerListFragment.this.a(R.string.ServerError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.l) {
									String message = RetailerListFragment.this.a(R.string.NoConnectionError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.t) {
									String message = RetailerListFragment.this.a(R.string.NoConnectionError);

									CommonUtils.showAlert("Error", message, k());
								}

							} catch (Exception exp) {
							}

						}
					}) {
				@Override
				public Map<String, String> g() {
					Map<String, String> headers = CommonUtils.getHeaders();
					return headers;
				}
			};
			jsonRequest.a(new com.android.a.e(
					50000, 1, 1));
			jsonRequest.a(false);
			AppController.getInstance().addToRequestQueue(jsonRequest);
		}
	}

	public void fetchSuppliers(String region) {
		com.android.a.b_2 cache = AppController.getInstance().getRequestQueue().d();
		String url = a(R.string.domain_name) + a(R.string.Get_Suppliers)
				+ region;
		com.android.a.b_2.a_2 entry = cache.a(url);
		Log.d("TAG", cache.toString());
		// Suppliers reverse the check. The cached copy is used only when offline and an entry
		// exists; every other case goes to the network.
		if (!CommonUtils.isNetworkAvailable(k()) && entry != null) {
			try {

				String data = null;
				data = new String(entry.a, "UTF-8");

				JSONObject jsonObject = new JSONObject(data.toString());
				Log.d("From Cache", data.toString());
				parseSuppliers(jsonObject);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			com.android.a.a.m jsonRequest = new com.android.a.a.m(
					0, url, null, new com.android.a.p.b_2<JSONObject>() {
						@Override
						public void a(JSONObject response) {

							if (response != null) {
								parseSuppliers(response);
							}
						}

					}, new com.android.a.p.a_2() {
						@Override
						public void a(com.android.a.u error) {
							try {
								Log.d("VolleyTAG",
										"Error: " + error.getMessage());

								if (error instanceof com.android.a.j) {
									String message = RetailerListFragment.this.a(R.string.NetworkError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.s) {
									String message = RetailerListFragment.this.a(R.string.ServerError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.a_2) {

								} else if (error instanceof com.android.a.m) {
									String message = RetailerListFragment.this.a(R.string.ServerError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.l) {
									String message = RetailerListFragment.this.a(R.string.NoConnectionError);

									CommonUtils.showAlert("Error", message, k());
								} else if (error instanceof com.android.a.t) {
									String message = RetailerListFragment.this.a(R.string.NoConnectionError);

									CommonUtils.showAlert("Error", message, k());
								}
							} catch (Exception exp) {
							}
						}
					}) {
				@Override
				public Map<String, String> g() {
					Map<String, String> headers = CommonUtils.getHeaders();
					return headers;
				}
			};
			jsonRequest.a(new com.android.a.e(
					50000, 1, 1));
			jsonRequest.a(false);
			AppController.getInstance().addToRequestQueue(jsonRequest);
		}
	}

	public void parseSuppliers(JSONObject response) {
		try {
			Log.d("response", response.toString());
			Log.d("flag", response.getString("flag").toString());
			Log.d("supplier_count", response.getString("supplier_count")
					.toString());
			supplierCount = response.getString("supplier_count").toString();
			// supplier_count must be a whole number. A non-numeric value throws
			// NumberFormatException, and the JSONException handler below does not catch it.
			Globals.supplierCount = Integer.valueOf(supplierCount);
			Bundle bundle = new Bundle();
			bundle.putString("retailer_no", session.getRetailerNo());
			// Same contains rule as for retailers. When the flag lacks "1", the server's "message"
			// is shown, or the fixed fallback text if that key is absent.
			if (response.getString("flag").contains("1")) {
				Log.d("parse suppliers", response.toString());
				// Exactly one supplier means that store is picked automatically. Its fields go
				// into Globals and navigation moves straight on. Any other count, including "0",
				// opens the supplier chooser with the retailer number.
				if (supplierCount.trim().equals("1")) {

					navigationView.getMenu().findItem(R.id.Supplier)
							.setVisible(false);
					JSONArray array = response.getJSONArray("result");
					// Only the first result row is read. That matches the single-supplier branch
					// it sits in.
					JSONObject object = array.getJSONObject(0);
					Globals.storeNo = object.getString("store_no");
					Globals.storeName = object.getString("store_name");
					Globals.minOrderAmount = object.getString("min_order_amt");
					Globals.minOrderAmountWithoutCharge = object
							.getString("min_order_amt_without_chrg");
					Globals.deliveryCharge = object.getString("delivery_charge");
					Globals.ratings = object
							.getString("ratings");
					Globals.imageUrl = object
							.getString("image_url");
					Globals.deliveryLimit = object.getString("delivery_limit");
					Globals.latitude = object.getString("latitude");
					Globals.longitude = object.getString("longitude");
					Globals.promotionalMessage = object.getString("promotional_message");
					Globals.splitOrder =object.getString("Split_Order");
					// READY FOR ORDER
					if (Globals.loginType.equals("FSO")) {
						CategoryFragment categoryFragment = new CategoryFragment();
						android.support.v4.a.u fragmentTransaction =k().f()
								.a();
						fragmentTransaction.a(R.anim.slide_in_right, R.anim.slide_out_left);
						fragmentTransaction.b(R.id.frame, categoryFragment);
						fragmentTransaction.a((String) null);
						fragmentTransaction.c();
					} else {

						Bundle bundle1 = new Bundle();
						bundle1.putString("source", "MainActivity");
						bundle1.putString("OrderStatus", "All");
						bundle1.putString("OrderYear", "Last 30 Days");
						android.support.v4.a.j myfragment = new OrderListFragment();
						android.support.v4.a.u fragmenttransasction =k().f()
								.a();
						fragmenttransasction.a(R.anim.slide_in_right, R.anim.slide_out_left);
						myfragment.g(bundle1);
						fragmenttransasction.b(R.id.frame, myfragment);
						fragmenttransasction.a((String) null);
						fragmenttransasction.c();

					}

				} else {

					android.support.v4.a.j supplierFragment = new ChangeSupplierFragment();
					android.support.v4.a.u fragmentTransaction =k().f()
							.a();
					fragmentTransaction.a(R.anim.slide_in_right, R.anim.slide_out_left);
					supplierFragment.g(bundle);
					fragmentTransaction.b(R.id.frame, supplierFragment);
					fragmentTransaction.a((String) null);
					fragmentTransaction.c();
				}
			} else {
				String errormessage = response.optString("message",
						"Sorry Invalid Mobile Number Or Password");
				CommonUtils.showAlert("Error", errormessage, k());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
