/*
 * Loads a sales user's retailers, their supplier stores and each store's catalogue from the server
 * through the shared Volley request queue, with auth headers from AppUtils on every request. The
 * requests chain together. loadRetailers feeds parseRetailers, which starts supplier, cart,
 * favourites and address loads for each customer. Each supplier store then queues category,
 * search, delivery, order, inventory, balance, ledger and offer loads, and categories recurse
 * level by level. Before sending, each loader drops its cached reply when the network is up, so a
 * fresh reply is fetched and cached again. Results are written to shared state (the categories
 * field, the session's retailer count and the AppUtils cart and favourite lists) rather than
 * returned.
 */
package com.callatia.b2b_demo.Util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Catalog;
import com.callatia.b2b_demo.model.Contact;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.OrderSummary;
import com.callatia.b2b_demo.model.PaymentInfo;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a Context, used for string resources, network checks and alerts, and a SessionManager
 * built from it. Response listeners use both after replies arrive, long after the calling method
 * has returned.
 */
public class ShopDataLoader {
	/**
	 * Replaced with a fresh list at the start of every parseCategories call. After several
	 * category levels have been parsed, it holds only the categories from whichever reply was
	 * parsed last.
	 */
	public ArrayList<PaymentInfo> categories;
	Context context;
	SessionManager session;
	/**
	 * The same context is handed to the SessionManager and is kept for the listeners of every
	 * request this instance queues.
	 */
	public ShopDataLoader(Context context) {
		this.context=context;
		session=new SessionManager(context);
	}

	/**
	 * Sends seven day-wise requests and then one request for the full retailer list of fsoNo. Only
	 * the full list's reply reaches parseRetailers, which drives the rest of the loading chain.
	 */
	public void loadRetailers(String fsoNo){
		for (int i = 1;i <= 7; i++)
		{
			// Example: fsoNo "F1" and i = 3 give user_no=F1&day_num=3&login_type= followed by
			// AppConstants.loginType. loadDayWiseRetailers appends this whole query to its path,
			// so seven distinct URLs and cache keys result.
			loadDayWiseRetailers("user_no=" + fsoNo + "&day_num=" + i+"&login_type=" + AppConstants.loginType);
		}
		// For a GET request Volley keys its cache by the URL, so this same string is used for the
		// lookup and the removal below.
		String url=context.getString(R.string.domain_name)+context.getString(R.string.Get_RetailersFromFSO)+fsoNo;
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		// When online, the stored reply is dropped so the queue has to fetch from the network.
		// When offline, it is kept, so a cached reply that has not expired can still be delivered.
		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}


		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// getString throws JSONException when flag is absent. The catch below prints it,
				// and no alert is shown in that case.
				if(response!=null)
					try {
						Log.d("response", response.toString());
						Log.d("flag", response.getString("flag").toString());

						// The test is a substring match: a flag of "1" or "10" passes and "0" does
						// not. On failure the server's message is shown, or the fixed text when
						// message is missing.
						if(response.getString("flag").contains("1")){
							Log.d("parse Retailers",response.toString());
							parseRetailers(response);
						}
						else
						{
							AppUtils.showAlert("Error",response.optString("message", "Sorry Invalid Mobile Number Or Password"),context);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new Response.ErrorListener() {

			// Network and parse failures are logged here and nothing else happens, apart from the
			// retries allowed by the retry policy.
			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					Log.d("VolleyTAG", "Error: Get Retailers"
							+ error.getMessage());
					Log.v("Error","Get Retailers");
				} catch (Exception e) {

				}

			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}

		};
		// Adding request to request queue
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 // With caching on, the reply is stored under the URL key, and the next offline
				 // call can find it.
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Posts the store and customer numbers as a JSON body, using the field names store_No and
	 * cust_no. parseStores calls this once per supplier store.
	 */
	public void loadOutstandingBalance(String custNo, String storeNo) {
		Log.d("order",context.getString(R.string.domain_name) + context.getString(R.string.Get_Retailer_Outstanding_Bal));
		JSONObject params = new JSONObject();
		try {
			// A JSONException from put is only printed, so the request still goes out with
			// whichever fields were already set.
			params.put("store_No", storeNo);
			params.put("cust_no", custNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The lookup and removal use the composite key built below, not the bare URL. This is what
		// lets each store and customer pair be refreshed on its own.
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		String url = context.getString(R.string.domain_name) + context.getString(R.string.Get_Retailer_Outstanding_Bal);
		// The cache key is the URL plus both parameters. A POST to the same URL for another store
		// or customer therefore gets its own entry. The request's getCacheKey() below returns this
		// same key, so the removal above matches what the request uses.
		final String cacheKey = url + "?store_No=" + storeNo + "&cust_no=" + custNo;
		Cache.Entry cacheEntry = cache.get(cacheKey);

		if (AppUtils.isNetworkAvailable(context) && cacheEntry != null) {
			// remove the cache if device is online
			cache.remove(cacheKey);
			Log.v("OT Cache url removed", cacheKey);

		}
		Log.d("TAG", cache.toString());
		Log.v("new Cache Key", url);
		Log.v("Params", params.toString());


		// Passing params as the body makes JsonObjectRequest send their JSON text, which the
		// content type declared below labels as UTF-8 JSON.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.domain_name) + context.getString(R.string.Get_Retailer_Outstanding_Bal), params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

			}


		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {

					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}

			}
		}) {
			@Override
			public String getCacheKey() {
				return cacheKey;
			}


			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}
			// Declares the body as UTF-8 JSON so the server reads the posted fields as JSON, not
			// as form data.
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

		};

		// 50000 is the initial timeout in milliseconds for DefaultRetryPolicy; the retry count and
		// backoff multiplier keep Volley's defaults.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// getCacheKey here already returns the overridden key, so the log shows the key that the
		// cache lookup above used.
		Log.v("Cache Key", jsObjRequest.getCacheKey());
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}

	// Loading categories from the remote server.
	public void loadStoreCategories(final String storeNo, final String custNo, String url) {
		// The caller supplies the whole URL, already carrying level, parent category and store.
		// storeNo and custNo are passed through only so that parseCategories can build the next
		// level's URLs.
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}
		Log.d("GetStoreCategories",url);

		// Categories come back as a bare JSON array, so a JsonArrayRequest is used instead of the
		// object requests used elsewhere.
		JsonArrayRequest jsonArrReq = new JsonArrayRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// An empty array ends the recursion for this branch, because parseCategories does
				// nothing when the array has no elements.
				if (response != null)
					parseCategories(response, storeNo,custNo);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}

		};
		// Adding request to request queue
		jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsonArrReq.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsonArrReq);

	}
	/**
	 * Logs a product page reply. The first element is inspected only when the array is non-empty,
	 * so an empty page raises no JSONException.
	 */
	public void onProductsLoaded(JSONArray response) {
		try {
			Log.d("respose", response.toString());
			if (response.length() > 0) {
				response.getJSONObject(0).optString("products").contains("null");
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Turns one level of categories into PaymentInfo objects. For each category it then requests
	 * product pages 0 and 1 and the next category level. The tree is therefore walked one level at
	 * a time as replies arrive, in no fixed order.
	 */
	public void parseCategories(JSONArray response, String storeNo, String custNo) {

		try {
			categories = new ArrayList<PaymentInfo>();
			categories.clear();
			if (response.length() > 0) {

				Log.d("respose", response.toString());
				for (int i = 0; i < response.length(); i++) {
					JSONObject jsonObject = response.getJSONObject(i);
					PaymentInfo category = new PaymentInfo();
					// optString does not throw for missing keys, so a category with absent fields
					// is still added.
					category.setCatId(jsonObject.optString("cat").toString());
					category.setDescription(jsonObject.optString("desc").toString());
					category.setImageUrl(jsonObject.optString("Image_Url").toString());
					category.setDepth(jsonObject.optString("depth").toString());
					category.setLeafNode(jsonObject.optString("Is_Leaf_Node").toString());
					categories.add(category);
					// Example: depth "2" gives nextDepth 3, and the child request below asks for
					// Cat_Level=3 with this category's id as Parent_Cat.
					int nextDepth=Integer.parseInt(jsonObject.optString("depth").toString());
					nextDepth++;


					// Product pages take the store from AppConstants.storeNo, not the storeNo
					// argument. Pages 0 and 1 are separate requests, so each category produces two
					// product replies.
					loadProductsForCategory(context.getString(R.string.domain_name) + context.getString(R.string.Products_For_Cat) + "?Merch_Cat=" + category.getCatId().toString() + "&Store_No=" + AppConstants.storeNo + "&Page=0&Business_ID=" + AppConstants.businessId);
					loadProductsForCategory(context.getString(R.string.domain_name) + context.getString(R.string.Products_For_Cat) + "?Merch_Cat=" + category.getCatId().toString() + "&Store_No=" + AppConstants.storeNo+ "&Page=1&Business_ID=" + AppConstants.businessId);


					// Self logins send an empty FSO_No and the session's customer number. Other
					// logins send the session's FSO number and the custNo argument. Each child
					// reply can lead back here, so the recursion is as deep as the server's
					// category tree.
					loadStoreCategories(storeNo, custNo, AppConstants.loginType.equals("Self")? context.getString(R.string.domain_name) + context.getString(R.string.LevelWise_Cat) + "?Business_ID=" +AppConstants.businessId  +"&Cat_Level=" + nextDepth + "&Parent_Cat=" + jsonObject.optString("cat").toString() + "&FSO_No=&Cust_No=" + session.getCustomerNo()+"&Store_No=" + storeNo
							: context.getString(R.string.domain_name) + context.getString(R.string.LevelWise_Cat) + "?Business_ID=" + AppConstants.businessId +"&Cat_Level=" + nextDepth + "&Parent_Cat=" + jsonObject.optString("cat").toString() + "&FSO_No="+session.getFsoNo()+"&Cust_No=" + custNo+"&Store_No=" + storeNo);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Records the retailer count in the session, then starts supplier, cart, favourites and
	 * address loads for each cust_no. A missing field throws out of the loop, so later retailers
	 * are skipped, while loads already queued still run.
	 */
	public void parseRetailers(JSONObject response) {

		try {
			JSONArray result_array=response.getJSONArray("result");
			// Set from the array length before any element is read, so the count includes entries
			// that later fail to parse.
			session.retailerCount = result_array.length();
			for (int i = 0; i < result_array.length(); i++) {
				Address2 address = new Address2();
				JSONObject jsonObject = result_array.getJSONObject(i);
				address.setName(jsonObject.getString("cust_no"));
				// These four loads are queued before cust_name is read. If an element lacks
				// cust_name, its loads have already been started when the exception leaves the
				// loop.
				loadSuppliers(jsonObject.getString("cust_no"));
				loadCart(jsonObject.getString("cust_no"));
				loadFavourites(jsonObject.getString("cust_no"));
				loadAddress(jsonObject.getString("cust_no"));
				address.setLine1(jsonObject.getString("cust_name"));
				Log.d("Retailer Added", jsonObject.getString("cust_name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Queues the full set of per-store loads for every store in result. The two branches differ
	 * only in which customer and FSO numbers go into the URLs and request bodies.
	 */
	public void parseStores(JSONObject response,final String custNo) {
		try {
			JSONArray result_array=response.getJSONArray("result");
			for (int i = 0; i < result_array.length(); i++) {
				OrderSummary store = new OrderSummary();
				JSONObject jsonObject = result_array.getJSONObject(i);
				store.setStoreNo(jsonObject.getString("store_no"));
				// Self logins use the session's customer number throughout. Other logins use
				// custNo for the customer and the session's FSO number for categories. Inventory
				// URLs take AppConstants.fsoNo in both branches.
				if(AppConstants.loginType.equals("Self"))
				{
					loadStoreCategories(jsonObject.getString("store_no"), custNo, context.getString(R.string.domain_name) + context.getString(R.string.LevelWise_Cat) + "?Business_ID=" + AppConstants.businessId + "&Cat_Level=" + AppConstants.catLevel + "&Parent_Cat=" + AppConstants.parentCat + "&FSO_No=&Cust_No=" + session.getCustomerNo()
							+ "&Store_No=" + jsonObject.getString("store_no"));
					searchProducts("Store_No=" + jsonObject.getString("store_no"));
					loadDeliveryCharge("Cust_No=" + session.getCustomerNo() + "&Store_No=" + jsonObject.getString("store_no"));
					loadOrders(session.getCustomerNo());
					// Two inventory pages, 0 and 1, are requested per store. The customer number
					// is URL-encoded so that characters such as & or spaces stay inside the
					// Cust_No value.
					loadInventoryProducts(context.getString(R.string.domain_name)+context.getString(R.string.Inventory_PrdouctList)+"Store_No=" + jsonObject.getString("store_no")+"&FSO_No="+AppConstants.fsoNo+"&Cust_No="+ URLEncoder.encode(session.getCustomerNo())+"&Page=0");
					loadInventoryProducts(context.getString(R.string.domain_name)+context.getString(R.string.Inventory_PrdouctList)+"Store_No=" + jsonObject.getString("store_no")+"&FSO_No="+AppConstants.fsoNo+"&Cust_No="+ URLEncoder.encode(session.getCustomerNo())+"&Page=1");
					loadOutstandingBalance(session.getCustomerNo(),jsonObject.getString("store_no"));
					loadRetailerLedger(session.getCustomerNo(),jsonObject.getString("store_no"));
				}
				else {
					loadStoreCategories(jsonObject.getString("store_no"), custNo, context.getString(R.string.domain_name) + context.getString(R.string.LevelWise_Cat) + "?Business_ID=" + AppConstants.businessId + "&Cat_Level=" + AppConstants.catLevel + "&Parent_Cat=" + AppConstants.parentCat + "&FSO_No="+session.getFsoNo()+"&Cust_No=" + custNo
							+ "&Store_No=" + jsonObject.getString("store_no"));
					searchProducts("Store_No=" + jsonObject.getString("store_no"));
					loadDeliveryCharge("Cust_No=" + URLEncoder.encode(custNo) + "&Store_No=" + jsonObject.getString("store_no"));
					loadOrders(custNo);

					loadInventoryProducts(context.getString(R.string.domain_name)+context.getString(R.string.Inventory_PrdouctList)+"Store_No=" + jsonObject.getString("store_no")+"&FSO_No="+AppConstants.fsoNo+"&Cust_No="+URLEncoder.encode(custNo)+"&Page=0");
					loadInventoryProducts(context.getString(R.string.domain_name)+context.getString(R.string.Inventory_PrdouctList)+"Store_No=" + jsonObject.getString("store_no")+"&FSO_No="+AppConstants.fsoNo+"&Cust_No="+URLEncoder.encode(custNo)+"&Page=1");
					loadOutstandingBalance(custNo,jsonObject.getString("store_no"));
					loadRetailerLedger(custNo,jsonObject.getString("store_no"));
				}
				// Runs for both login types, once per store, after the branch-specific loads have
				// been queued.
				loadOfferedProducts(jsonObject.getString("store_no"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument is a complete query string, appended to the day-wise path. A reply whose flag
	 * contains "1" is logged, and any other flag raises an alert.
	 */
	public void loadDayWiseRetailers(String fsoNo){

		String url=context.getString(R.string.domain_name)+context.getString(R.string.Get_DayWiseRetailersFromFSO)+fsoNo;
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}


		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(response!=null)
					try {
						Log.d("response", response.toString());
						Log.d("flag", response.getString("flag").toString());

						if(response.getString("flag").contains("1")){
							Log.d("parse Retailers",response.toString());
						}
						else
						{
							// Seven day requests are in flight at once, so one alert can appear
							// for each day whose flag fails.
							AppUtils.showAlert("Error",response.optString("message", "Sorry Invalid Mobile Number Or Password"),context);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					Log.d("VolleyTAG", "Error: Get Retailers"
							+ error.getMessage());
					Log.v("Error","Get Retailers");
				} catch (Exception e) {

				}

			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}

		};
		// Adding request to request queue
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Follows the same keyed-POST pattern as loadOutstandingBalance against the ledger path. The
	 * body field here is cust_No with a capital N, and the cache key keeps that spelling.
	 */
	public void loadRetailerLedger(String custNo, String storeNo) {
		Log.d("---Retailer's Ledger:",context.getString(R.string.domain_name) + context.getString(R.string.Get_Retailer_Ledger));
		JSONObject params = new JSONObject();
		try {
			params.put("store_No", storeNo);
			params.put("cust_No", custNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		String url = context.getString(R.string.domain_name) + context.getString(R.string.Get_Retailer_Ledger);
		// The key carries store_No and cust_No so that each store and customer pair has its own
		// ledger entry. It must stay identical to the value returned by getCacheKey() below.
		final String cacheKey = url+"?store_No="+storeNo+"&cust_No="+custNo;
		Cache.Entry cacheEntry = cache.get(cacheKey);

		// Dropping the entry only when online means an offline call can still find the ledger
		// cached under the composite key.
		if (AppUtils.isNetworkAvailable(context) && cacheEntry != null) {
			// remove the cache if device is online
			cache.remove(cacheKey);
			Log.v("Ledger url removed", cacheKey);

		}
		Log.d("TAG", cache.toString());
		Log.v("new Cache Key", url);
		Log.v("Params", params.toString());


		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.domain_name) + context.getString(R.string.Get_Retailer_Ledger), params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("------onResponse", response.toString());

			}


		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {

					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}

			}
		}) {
			@Override
			public String getCacheKey() {
				return cacheKey;
			}


			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

		};

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}

	/**
	 * Builds a Cart for each offered product and works out its discount percentage from the offer
	 * and list prices. getString throws for a missing required field, which ends the loop;
	 * split_store_no is read with optString and may be absent.
	 */
	public void parseOfferedProducts(JSONArray response) {

		try {
			Log.d("respose", response.toString());
			if(response.length()>0){
				Log.d("respose", response.toString());

				for (int i = 0; i < response.length(); i++) {
					Cart cart=new Cart();
					JSONObject jsonObject = response.getJSONObject(i);
					cart.setArticleNo(jsonObject.getString("article_no"));
					cart.setArticleDesc(jsonObject.getString("desc"));
					cart.setMake(jsonObject.getString("make"));
					cart.setModel(jsonObject.getString("model"));
					cart.setYear(jsonObject.getString("year"));
					cart.setOemNo(jsonObject.getString("oemno"));
					cart.setBrandName(jsonObject.getString("brandname"));
					cart.setSplitStoreNo(jsonObject.optString("split_store_no"));
					cart.setSingleImage(jsonObject.getString("img"));// For Product Image

					cart.setUnit(jsonObject.getString("unit"));
					cart.setVolume(jsonObject.getString("volume"));
					cart.setUnitPrice(jsonObject.getString("price"));
					cart.setOfferPrice(jsonObject.getString("offer"));
					cart.setProductPdf("0");
					cart.setOutOfStockFlag(jsonObject.getString("out_of_stock"));
					Double discount=0.0;
					try {
						 // The discount is the percentage saved. Price 200 and offer 150 give
						 // 150*100/200 = 75, and 100 - 75 = 25. Non-numeric price or offer strings
						 // throw NumberFormatException, and the discount falls back to 0.
						 discount = 100 - (Double.valueOf(Double.valueOf(cart.getOfferPrice()) * 100 / Double.valueOf(cart.getUnitPrice())));
					}catch (NumberFormatException ex)
					{
						 discount=0.0;
					}
					// DecimalFormat("#") prints a whole number with half-even rounding, so 12.5
					// becomes "12" and 13.5 becomes "14".
					cart.setDiscount(new DecimalFormat("#").format(discount).toString());

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads cust_no and add_id for each address. A missing flag does not throw here; the addresses
	 * are skipped, as they are when the flag lacks "1".
	 */
	public void parseAddresses(JSONObject response) {

		try {
			if(response.optString("flag").contains("1")){
				// getJSONArray throws when addresses is missing even though the flag passed, and
				// the catch below prints the exception.
				JSONArray jsonArray = response.getJSONArray("addresses");
				for (int i = 0; i < jsonArray.length(); i++) {
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.setCustNo(jsonArray.getJSONObject(i).getString("cust_no").toString());
					accountInfo.setAddressId(jsonArray.getJSONObject(i).getString("add_id").toString());
				}

			}




		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the retailer and supplier checks, flag must equal "1" exactly. For each order, a
	 * detail request is queued using the customer and order numbers.
	 */
	public void parseOrders(JSONObject response, String custNo) {

		Log.d("respose", response.toString());

		try {
			if(response.getString("flag").equals("1")) {
				JSONArray jsonArray = response.getJSONArray("orders");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject order = jsonArray.getJSONObject(i);
					Catalog catalog=new Catalog();
					catalog.setOrderNo(order.optString("Order_No").toString());
					// Example: custNo "C7" and Order_No "O55" give Cust_No=C7&Order_No=O55, which
					// loadOrderDetails appends to the order-list path.
					loadOrderDetails("Cust_No="+custNo+"&Order_No="+order.optString("Order_No").toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the stores that supply custNo. A reply whose flag contains "1" goes to parseStores
	 * with the same custNo, and parseStores fans out the per-store loads.
	 */
	public void loadSuppliers(final String custNo){
		String url =
				context.getString(R.string.domain_name) + context.getString(R.string.Get_Suppliers) +custNo;


		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}
		Log.d("Suppliers url",url);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null)
					try {
						Log.d("response", response.toString());
						// getString throws when flag is absent, so such a reply is printed and
						// never reaches parseStores.
						Log.d("flag", response.getString("flag").toString());

						if (response.getString("flag").contains("1")) {
							Log.d("parse supplier", response.toString());
							parseStores(response,custNo);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					Log.d("VolleyTAG", "Error: Get Suppliers"
							+ error.getMessage());
					Log.v("Error", "Get Suppliers");
				} catch (Exception e) {

				}

			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}

		};
		// Adding request to request queue
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	public void logInventoryResponse(JSONArray response) {

		Log.v("onResponseInv", response.toString());
	}

	public void onSearchResponse(JSONObject response) {

	}
	/**
	 * args is a prepared query, such as Cust_No=...&Store_No=..., appended to the time-slot path.
	 * The reply is stored in the Volley cache through setShouldCache.
	 */
	public void loadDeliveryCharge(String args){
		String url =context.getString(R.string.domain_name)+context.getString(R.string.Get_Time_Slot)+args;


		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}
		Log.d("Delivery Charge url",url);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					Log.d("VolleyTAG", "Error: Checkout" + error.getMessage());
					Log.v("Error", "Checkout");
				} catch (Exception e) {

				}

			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}

		};
		// Adding request to request queue
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Gets the order list for custNo and passes it to parseOrders, which in turn queues one detail
	 * request per order.
	 */
	public void loadOrders(final String custNo){
		String url = context.getString(R.string.domain_name)+context.getString(R.string.My_Order)+custNo;



		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}
		Log.d("orderurl",context.getString(R.string.domain_name)+context.getString(R.string.My_Order)+custNo);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(response!=null)
					parseOrders(response,custNo);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					VolleyLog.e("TAG", "Error: Get Orders"
							+ error.getMessage());
					Log.v("Error","Get Orders");
				} catch (Exception e) {

				}

			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}

		};
		// Adding request to request queue
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}
	/**
	 * args must already contain Cust_No and Order_No as built in parseOrders. The reply is cached
	 * under the full URL, so each order has its own entry.
	 */
	public void loadOrderDetails(String args){
		String url = context.getString(R.string.domain_name) + context.getString(R.string.My_Order_List) + args;


		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					VolleyLog.e("TAG", "Error: Order Details"
							+ error.getMessage());
					Log.v("Error","Order Details");
				} catch (Exception e) {

				}

			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}

		};
		// Adding request to request queue
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Fetches the saved addresses for custNo and hands a non-null reply to parseAddresses.
	 */
	public void loadAddress(String custNo){
		String url =context.getString(R.string.domain_name)+context.getString(R.string.Get_Address_Cust)+custNo;

		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}


		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(response != null)
					parseAddresses(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					VolleyLog.e("TAG", "Error: Get Address"
							+ error.getMessage());
					Log.v("Error","Get Address");
				} catch (Exception e) {

				}

			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}

		};

		// Adding request to request queue
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}

	// Loading products
	public void loadProductsForCategory(String url) {
		// Takes a complete product-page URL built in parseCategories and passes the reply array to
		// onProductsLoaded.
		Log.d("thirdlevel",url);
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = null;
		cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}
		JsonArrayRequest jsonArrReq = new JsonArrayRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (response != null)
					onProductsLoaded(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {

					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}
			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}

		};
		// Adding request to request queue
		jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsonArrReq.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsonArrReq);

	}
	/**
	 * Offers for storeNo arrive as a JSON array and go straight to parseOfferedProducts.
	 */
	public void loadOfferedProducts(final String storeNo){
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		String url = context.getString(R.string.domain_name)+context.getString(R.string.Get_Offerred_Products)+storeNo;
		Cache.Entry cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if (AppUtils.isNetworkAvailable(context) && cacheEntry != null) {
			// remove the cache if device is online
			cache.remove(url);
			Log.v("Cache url removed", url);

		}
		Log.d("Not Cached Offers", "Not Cached Offers");
		JsonArrayRequest jsonArrReq = new JsonArrayRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				parseOfferedProducts(response);


			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}
			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}

		};
		// Adding request to request queue
		jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsonArrReq.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsonArrReq);

	}

	/**
	 * Takes a full inventory URL, page number included, from parseStores and logs the reply array.
	 */
	public void loadInventoryProducts(String url) {

		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry cacheEntry = cache.get(url);
		Log.d("TAG", cache.toString());

		if (AppUtils.isNetworkAvailable(context) && cacheEntry != null) {
			// remove the cache if device is online
			cache.remove(url);
			Log.v("Cache url removed", url);

		}

		JsonArrayRequest jsonArrReq = new JsonArrayRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (response != null)
					logInventoryResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {

					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}
			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}

		};
		// Adding request to request queue
		jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsonArrReq.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsonArrReq);

	}



	// Request for search result
	public void searchProducts( String query) {
		// query is appended to the search path as given; parseStores passes Store_No= followed by
		// the store number. A non-null reply is handed to onSearchResponse.
		Log.d("search product",context.getString(R.string.domain_name)+context.getString(R.string.Search_Product)+query);
		Cache cache = AppController.getInstance().getRequestQueue().getCache();

		String url = context.getString(R.string.domain_name)+context.getString(R.string.Search_Product)+query;
		Cache.Entry cacheEntry = cache.get(url);

		if(AppUtils.isNetworkAvailable(context)&&cacheEntry!=null){
			cache.remove(url);

			Log.v("Cache url removed", url);
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null)
					onSearchResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {

					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return AppUtils
						.getAuthHeaders();
			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}

	/**
	 * Rebuilds AppUtils.cartItems from the server cart for custno. Across all stores, items with a
	 * quantity above zero become OrderRecords priced by the slab rules below.
	 */
	public void loadCart(String custno) {

		Log.d("get cart",context.getString(R.string.domain_name) + context.getString(R.string.Get_Cart) + custno);
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		String url = context.getString(R.string.domain_name) + context.getString(R.string.Get_Cart) + custno;
		Cache.Entry cacheEntry = cache.get(url);

		if (AppUtils.isNetworkAvailable(context) && cacheEntry != null) {
			// remove the cache if device is online
			cache.remove(url);
			Log.v("Cache url removed", url);

		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				context.getString(R.string.domain_name) + context.getString(R.string.Get_Cart) + custno, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject t) {
				Log.d("getcart", t.toString());
				// The shared list is replaced before the flag is checked, so a flag other than "1"
				// leaves it empty and a parse error leaves it partly filled. With several
				// retailers, the cart reply that arrives last decides its contents.
				AppUtils.cartItems = new ArrayList<OrderRecord>();
				try {

					String Status = t.getString("flag").toString();
					// An exact match on "1", unlike the substring checks in the retailer and
					// supplier loaders.
					if (Status.equals("1")) {

						// The expected shape is cart_data.stores[], each store holding an items
						// array; store-level fields such as min and charge are copied onto every
						// item record.
						JSONArray jsonArray_stores = t.getJSONObject("cart_data").getJSONArray("stores");
						for (int i = 0; i < jsonArray_stores.length(); i++) {
							JSONArray jsonArray_products = jsonArray_stores.getJSONObject(i).getJSONArray("items");
							for (int j = 0; j < jsonArray_products.length(); j++) {

								// Items with a quantity of 0 or below are left out of the cart
								// list.
								if (jsonArray_products.getJSONObject(j).getInt("quantity") > 0) {
									OrderRecord orderRecord = new OrderRecord();

									orderRecord.setStoreNo(jsonArray_stores.getJSONObject(i).getString("store_no"));
									orderRecord.setStoreName(jsonArray_stores.getJSONObject(i).getString("store_name"));
									orderRecord.setArticleNo(jsonArray_products.getJSONObject(j).getString("no"));
									orderRecord.setArticleDesc(jsonArray_products.getJSONObject(j).getString("descp"));
									orderRecord.setMake(jsonArray_products.getJSONObject(j).getString("make"));
									orderRecord.setModel(jsonArray_products.getJSONObject(j).getString("model"));
									orderRecord.setYear(jsonArray_products.getJSONObject(j).getString("year"));
									orderRecord.setOemNo(jsonArray_products.getJSONObject(j).getString("oemno"));
									orderRecord.setBrandName(jsonArray_products.getJSONObject(j).getString("brandname"));
									orderRecord.setSplitStoreNo(jsonArray_products.getJSONObject(j).optString("split_store_no"));
									orderRecord.setSingleImage(jsonArray_products.getJSONObject(j).getString("image"));

									orderRecord.setUnit(jsonArray_products.getJSONObject(j).getString("unit"));
									orderRecord.setVolume(jsonArray_products.getJSONObject(j).getString("volume"));
									orderRecord.setUnitPrice(jsonArray_products.getJSONObject(j).getString("unit_price"));
									orderRecord.setOfferPrice(jsonArray_products.getJSONObject(j).getString("offer_price"));
									orderRecord.setSchemeId(jsonArray_products.getJSONObject(j).getString("scheme_id"));
									orderRecord.setSchemeName(jsonArray_products.getJSONObject(j).getString("scheme_name"));
									orderRecord.setSchemePrice(jsonArray_products.getJSONObject(j).getString("scheme_price"));
									orderRecord.setQuantity(jsonArray_products.getJSONObject(j).getInt("quantity"));
									orderRecord.setTechSpec(jsonArray_products.getJSONObject(j).getString("tech_spec"));
									orderRecord.setProductPdf(jsonArray_products.getJSONObject(j).getString("product_pdf"));
									orderRecord.setUnitRate(jsonArray_products.getJSONObject(j).getString("unit_rate"));
									orderRecord.setOfferRate(jsonArray_products.getJSONObject(j).getString("offer_rate"));
									orderRecord.setCaseSize(jsonArray_products.getJSONObject(j).getString("case_size"));
									orderRecord.setGst(jsonArray_products.getJSONObject(j).getString("gst"));

									// The amount is quantity times unit price; for example, 3
									// times "40.5" gives 121.5.
									Double amount = orderRecord.getQuantity() * Double.parseDouble(orderRecord.getUnitPrice().toString());
									orderRecord.setMinAmount(jsonArray_stores.getJSONObject(i).getString("min"));
									orderRecord.setFreeAmount(jsonArray_stores.getJSONObject(i).getString("min_free"));
									orderRecord.setDeliveryCharges(jsonArray_stores.getJSONObject(i).getString("charge"));
									orderRecord.setAmount(amount);
									orderRecord.setHasSlabsFlag(jsonArray_products.getJSONObject(j).getString("slabs_flag"));
									JSONArray slabsArray = jsonArray_products.getJSONObject(j).optJSONArray("slabs");
									ArrayList<CartItem2> slabs = new ArrayList<CartItem2>();
									// Each slab gives a quantity range and an SK offer price.
									// Min_Qty is read with getString, so a slab without it throws
									// and stops the cart parse.
									for (int k = 0; k < slabsArray.length(); k++) {
										JSONObject slabObj = slabsArray.getJSONObject(k);
										CartItem2 slab = new CartItem2();
										slab.setMinQuantity(slabObj.getString("Min_Qty"));
										slab.setMaxQuantity(slabObj.optString("Max_Qty").toString());
										slab.setSupplierPrice(slabObj.optString("Supplier_Price").toString());
										slab.setSkOfferPrice(slabObj.optString("SK_Offer_Price").toString());
										slab.setOfferFrom(slabObj.optString("Offer_From").toString());
										slab.setOfferTo(slabObj.optString("Offer_To").toString());
										slabs.add(slab);
									}
									orderRecord.setSlabs(slabs);
									// more_images and where_use are copied into Remark and Contact
									// lists. optString is used on each entry, so absent image or
									// fitting fields do not throw.
									JSONArray feedImages = jsonArray_products.getJSONObject(j).optJSONArray("more_images");
									ArrayList<Remark> arrayFeedImages = new ArrayList<Remark>();
									for (int l = 0; l < feedImages.length(); l++) {
										JSONObject feedImageObj = feedImages.getJSONObject(l);
										Remark feedImage = new Remark();
										feedImage.setImageUrl(feedImageObj.optString("Large_Image_Url"));
										arrayFeedImages.add(feedImage);
										Log.i("---", "feedImages in OrderListAdapter" + arrayFeedImages.get(l).toString());
									}
									orderRecord.setMoreImages(arrayFeedImages);
									JSONArray where_used = jsonArray_products.getJSONObject(j).optJSONArray("where_use");
									ArrayList<Contact> contactList = new ArrayList<Contact>();
									for (int k = 0; k < where_used.length(); k++) {
										JSONObject where_usedObj = where_used.getJSONObject(k);
										Contact fittingDetail = new Contact();
										fittingDetail.setMake(where_usedObj.optString("make"));
										fittingDetail.setModel(where_usedObj.optString("model"));
										fittingDetail.setYear(where_usedObj.optString("year"));
										contactList.add(fittingDetail);
										Log.i("---", "whereUse in getCart in SyncServerData" + contactList.get(k).toString());
									}
									orderRecord.setWhereUse(contactList);
									// With slabs, the offer price depends on where the quantity
									// falls among the slab ranges. Without slabs, the item's own
									// offer_price is used.
									if (orderRecord.getHasSlabsFlag().contains("Y")) {
										String min_slab_price = "0.0";
										String max_slab_price = "0.0";
										// min starts high and max starts at zero, so the first
										// slab that is below or above these bounds replaces them.
										int min = 99999, max = 0;
										for (int s = 0; s < orderRecord.getSlabs().size(); s++) {
											CartItem2 cartItem2 = orderRecord.getSlabs().get(s);
											// Finds the smallest Min_Qty and keeps that slab's SK
											// offer price. Because the comparison is strict, ties
											// keep the earlier slab.
											if (Integer.parseInt(cartItem2.getMinQuantity()) < min) {
												min = Integer.parseInt(cartItem2.getMinQuantity());
												min_slab_price = cartItem2.getSkOfferPrice();
											}
										}
										for (int s = 0; s < orderRecord.getSlabs().size(); s++) {
											CartItem2 cartItem2 = orderRecord.getSlabs().get(s);
											// Finds the largest Max_Qty and keeps that slab's SK
											// offer price, again keeping the earlier slab on ties.
											if (Integer.parseInt(cartItem2.getMaxQuantity()) > max) {
												max = Integer.parseInt(cartItem2.getMaxQuantity());
												max_slab_price = cartItem2.getSkOfferPrice();
											}
										}
										// Example with slabs 1-9 at 100, 10-49 at 90 and 50-99 at
										// 80: min is 1 and max is 99. Quantity 1 takes 100, and 20
										// falls in 10-49 and takes 90. Quantities 99 and 120 are
										// not below max, so both take 80.
										if (orderRecord.getQuantity() <= min)
											orderRecord.setOfferPrice(min_slab_price);
										else if (orderRecord.getQuantity() < max) {
											for (int s = 0; s < orderRecord.getSlabs().size(); s++) {
												CartItem2 cartItem2 = orderRecord.getSlabs().get(s);
												// The first slab whose range contains the quantity
												// wins. If none contains it, the offer price read
												// earlier from offer_price stays in place.
												if (orderRecord.getQuantity() >= Integer.parseInt(cartItem2.getMinQuantity()) && orderRecord.getQuantity() <= Integer.parseInt(cartItem2.getMaxQuantity())) {
													orderRecord.setOfferPrice(cartItem2.getSkOfferPrice());
													Log.v("slab", cartItem2.getSkOfferPrice());
													break;
												}
											}

										} else
											orderRecord.setOfferPrice(max_slab_price);
									} else
										orderRecord.setOfferPrice(jsonArray_products.getJSONObject(j).getString("offer_price"));

									// The amount is computed again after slab pricing and still
									// uses the unit price, so the chosen offer price does not
									// change it.
									Double hikeFree = orderRecord.getQuantity() * Double.parseDouble(orderRecord.getUnitPrice().toString());
									orderRecord.setAmount(hikeFree);

									AppUtils.cartItems.add(orderRecord);
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}

			}
		}) {

			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();
			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}
	/**
	 * Rebuilds AppUtils.favoriteItems from the server favourites for custno. The reply has the
	 * same cart_data.stores.items shape as the cart, but no item is filtered out and each item's
	 * quantity is set to 0.
	 */
	public void loadFavourites(String custno) {
		Log.d("Fav cart",context.getString(R.string.domain_name) + context.getString(R.string.Get_Fav_List)+custno);
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		String url = context.getString(R.string.domain_name) + context.getString(R.string.Get_Fav_List)+custno;
		Cache.Entry cacheEntry = cache.get(url);

		if (AppUtils.isNetworkAvailable(context) && cacheEntry != null) {
			// remove the cache if device is online
			cache.remove(url);
			Log.v("Cache url removed", url);

		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				context.getString(R.string.domain_name) + context.getString(R.string.Get_Fav_List) + custno, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject t) {
				Log.d("getfav", t.toString());
				// As with the cart, the list is replaced before the flag check, and with several
				// retailers the favourites reply that arrives last decides its contents.
				AppUtils.favoriteItems = new ArrayList<OrderRecord>();
				try {

					String Status = t.getString("flag").toString();
					if (Status.equals("1")) {

						JSONArray jsonArray_stores = t.getJSONObject("cart_data").getJSONArray("stores");
						for (int i = 0; i < jsonArray_stores.length(); i++) {
							JSONArray jsonArray_products = jsonArray_stores.getJSONObject(i).getJSONArray("items");
							for (int j = 0; j < jsonArray_products.length(); j++) {

								OrderRecord orderRecord = new OrderRecord();

								orderRecord.setStoreNo(jsonArray_stores.getJSONObject(i).getString("store_no"));
								orderRecord.setStoreName(jsonArray_stores.getJSONObject(i).getString("store_name"));
								orderRecord.setArticleNo(jsonArray_products.getJSONObject(j).getString("no"));
								orderRecord.setArticleDesc(jsonArray_products.getJSONObject(j).getString("descp"));
								orderRecord.setMake(jsonArray_products.getJSONObject(j).getString("make"));
								orderRecord.setModel(jsonArray_products.getJSONObject(j).getString("model"));
								orderRecord.setYear(jsonArray_products.getJSONObject(j).getString("year"));
								orderRecord.setOemNo(jsonArray_products.getJSONObject(j).getString("oemno"));
								orderRecord.setBrandName(jsonArray_products.getJSONObject(j).getString("brandname"));
								orderRecord.setSplitStoreNo(jsonArray_products.getJSONObject(j).optString("split_store_no"));
								orderRecord.setSingleImage(jsonArray_products.getJSONObject(j).getString("image"));

								orderRecord.setUnit(jsonArray_products.getJSONObject(j).getString("unit"));
								orderRecord.setVolume(jsonArray_products.getJSONObject(j).getString("volume"));
								orderRecord.setUnitPrice(jsonArray_products.getJSONObject(j).getString("unit_price"));
								orderRecord.setOfferPrice(jsonArray_products.getJSONObject(j).getString("offer_price"));
								orderRecord.setSchemeId(jsonArray_products.getJSONObject(j).getString("scheme_id"));
								orderRecord.setSchemeName(jsonArray_products.getJSONObject(j).getString("scheme_name"));
								orderRecord.setSchemePrice(jsonArray_products.getJSONObject(j).getString("scheme_price"));
								orderRecord.setCaseSize(jsonArray_products.getJSONObject(j).getString("case_size"));
								orderRecord.setGst(jsonArray_products.getJSONObject(j).getString("gst"));



								// Quantity is fixed at 0, so both amount branches below produce an
								// amount of 0.
								orderRecord.setQuantity(0);
								orderRecord.setMinAmount(jsonArray_stores.getJSONObject(i).getString("min"));
								orderRecord.setFreeAmount(jsonArray_stores.getJSONObject(i).getString("min_free"));
								orderRecord.setDeliveryCharges(jsonArray_stores.getJSONObject(i).getString("charge"));
								// out_of_stock is read from the store object rather than from the
								// item, so every item of a store gets the same flag.
								orderRecord.setOutOfStockFlag(jsonArray_stores.getJSONObject(i).optString("out_of_stock"));



								Double amount=0.0;
								Double discount=0.0;
								// Scheme id 0 takes the unit-price branch. Its discount divides
								// the unit price by itself; for example, 250*100/250 = 100, so the
								// discount comes out as 0.
								if(Integer.parseInt(orderRecord.getSchemeId())==0) {
									amount = orderRecord.getQuantity() * Double.parseDouble(orderRecord.getUnitPrice().toString());
									try{
										discount = 100 - (Double.valueOf(Double.valueOf(orderRecord.getUnitPrice()) * 100 / Double.valueOf(orderRecord.getUnitPrice())));
									}catch (NumberFormatException ex)
									{
										discount=0.0;
									}
								}
								else
								{
									amount = orderRecord.getQuantity() * Double.parseDouble(orderRecord.getOfferPrice().toString());
									try{
										// With a scheme, the discount compares the offer to the
										// unit price: offer 180 and unit 200 give 100 - 90 = 10.
										discount = 100 - (Double.valueOf(Double.valueOf(orderRecord.getOfferPrice()) * 100 / Double.valueOf(orderRecord.getUnitPrice())));
									}catch (NumberFormatException ex)
									{
										discount=0.0;
									}
								}
								// DecimalFormat("#") rounds the discount to a whole number using
								// half-even rounding before it is stored as text.
								orderRecord.setDiscount(new DecimalFormat("#").format(discount).toString());
								orderRecord.setAmount(amount);


								JSONArray feedImages = jsonArray_products.getJSONObject(j).optJSONArray("more_images");
								ArrayList<Remark> arrayFeedImages = new ArrayList<Remark>();
								for (int l = 0; l < feedImages.length(); l++) {
									JSONObject feedImageObj = feedImages.getJSONObject(l);
									Remark feedImage = new Remark();
									feedImage.setImageUrl(feedImageObj.optString("Large_Image_Url"));
									arrayFeedImages.add(feedImage);
									Log.i("---", "feedImages in OrderListAdapter" + arrayFeedImages.get(l).toString());
								}
								orderRecord.setMoreImages(arrayFeedImages);
								JSONArray where_used = jsonArray_products.getJSONObject(j).optJSONArray("where_use");
								ArrayList<Contact> contactList = new ArrayList<Contact>();
								for (int k = 0; k < where_used.length(); k++) {
									JSONObject where_usedObj = where_used.getJSONObject(k);
									Contact fittingDetail = new Contact();
									fittingDetail.setMake(where_usedObj.optString("make"));
									fittingDetail.setModel(where_usedObj.optString("model"));
									fittingDetail.setYear(where_usedObj.optString("year"));
									contactList.add(fittingDetail);
									Log.i("---", "whereUse in getLove in SyncServerData" + contactList.get(k).toString());
								}
								orderRecord.setWhereUse(contactList);
								// Added after its images and fitting lists are filled, so a
								// failure while parsing them leaves this item out.
								AppUtils.favoriteItems.add(orderRecord);

							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				try {
					VolleyLog.e("TAG", "Error: " + error.getMessage());

				} catch (Exception e) {

				}

			}
		}) {

			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getAuthHeaders();

			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 jsObjRequest.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

}
