/*
 * Lists product categories as an expandable list, one group per PaymentInfo, each with a single
 * child row that gets no data. Binding a group row sets its name and image. For any category id
 * other than "0", binding also builds a products-for-category URL and passes it to fetchProducts.
 * fetchProducts parses a cached Volley response when the device is offline and a cache entry
 * exists. Otherwise it queues an authenticated GET whose response is cached and handed to
 * parseProducts. Store number and name come from AppConstants rather than from the constructor
 * arguments.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.PaymentInfo;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryExpandAdapter extends AnimatedExpandableListView.AnimatedBaseExpandableAdapter {


    String storeId;
    String storeName;
    String minAmount;
    String freeAmount;
    String deliveryCharges;
    String message;
    String showMessage;
    /**
     * The caller's list; group positions index it directly.
     */
    private ArrayList<PaymentInfo> categories = new ArrayList<PaymentInfo>();
    private ArrayList<PaymentInfo> filteredCategories = new ArrayList<PaymentInfo>();
    private Context context;
    public static ArrayList<Object> cachedItems = new ArrayList<Object>();
    private LayoutInflater inflater;
    com.android.volley.toolbox.ImageLoader requestQueue;


    public CategoryExpandAdapter(Context context, ArrayList<PaymentInfo> cats, String store_Id, String store_Name, String minAmount, String freeAmount, String deliveryCharges, String message, String showMessage) {
        super();
        this.context = context;
        this.categories = cats;
        // store_Id and store_Name are not read. AppConstants is read once here, so later changes
        // to it do not reach this adapter.
        this.storeId = AppConstants.storeNo;
        ;
        this.storeName = AppConstants.storeName;
        ;
        this.minAmount = minAmount;
        this.freeAmount = freeAmount;
        this.deliveryCharges = deliveryCharges;
        this.message = message;
        this.showMessage = showMessage;
        requestQueue = AppController.getInstance().getImageLoader();
    }

    /**
     * Reuses a recycled row when it is a ViewGroup; otherwise it inflates custom_second_category
     * with no parent.
     */
    private ViewGroup getChildContainer(View convertView, ViewGroup parent) {
        if (convertView instanceof ViewGroup) {
            return (ViewGroup) convertView;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup item = (ViewGroup) inflater.inflate(R.layout.custom_second_category, null);
        return item;

    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // One child row per group.
        return 1;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // No data is bound; the row is returned as it was inflated or recycled.
        ViewGroup container = getChildContainer(convertView, parent);
        return container;
    }

    public void fetchProducts(String url) {
        Log.d("thirdlevelExpandadapter", url);

        // The cache is looked up by the same URL the request below is sent to.
        com.android.volley.Cache Cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry Entry = Cache.get(url);
        Log.d("TAG", Cache.toString());
        // Offline with a cached response: parse the cached data instead of requesting
        if (!AppUtils.isNetworkAvailable(context) && (Entry != null)) {
            String data;
            try {
                // The cached bytes are decoded as UTF-8 and must form a JSON array. Decode or
                // parse failures are only printed, and nothing reaches parseProducts.
                data = new String(Entry.data, "UTF-8");
                JSONArray networkresponse = new JSONArray(data.toString());
                parseProducts(networkresponse);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // When online, the network is used even if a cache entry exists. When offline with no
            // entry, the request is still queued, and a failure only reaches the error listener's
            // log.
            com.android.volley.toolbox.JsonArrayRequest jsonArrayRequest = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    // A null response is skipped.
                    if (response != null) {
                        parseProducts(response);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Any exception thrown while logging is swallowed, so the error callback does
                    // not throw.
                    try {
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    } catch (Exception e) {

                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries the headers from AppUtils.getAuthHeaders.
                    return AppUtils.getAuthHeaders();
                }

            };
            ;

            // 50000 ms initial timeout, one retry, and a backoff multiplier of 1.0, so the retry
            // gets the same 50000 ms.
            jsonArrayRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            // Caching the response is what lets the offline branch above find an entry later.
            jsonArrayRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Receives arrays from both the cache and the network. Any exception is printed, not rethrown.
     */
    public void parseProducts(JSONArray response) {
        Log.d("respose", response.toString());
        try {
            Log.d("respose", response.toString());
            if (response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {


                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categories.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        PaymentInfo cats = (PaymentInfo) getGroup(groupPosition);
        // The inflater field is created once, on the first bind; the inflation branch below gets
        // its own local inflater instead.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        GroupViewHolder holder;

        // New rows get a GroupViewHolder stored as the view's tag. Recycled rows read it back and
        // skip the findViewById lookups.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_first_category, null);
            holder = new GroupViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.catimg);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtcat);
            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.nameText.setText(cats.getDescription());

        // Category id "0" gets the fixed Brand_Cat_Image_Url image and triggers no product fetch.
        if (!cats.getCatId().toString().equals("0")) {

            String getviewurl = context.getString(R.string.domain_name) + context.getString(R.string.First_Cat_Image_Url);
            Uri uri = Uri.parse(getviewurl + cats.getImageUrl());
            // Logs the time this row was rendered; it does not affect the row.
            SimpleDateFormat s = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss.SSS");
            String format = s.format(Calendar.getInstance().getTime());
            Log.d("-----", "DynamicExpandListAdapter ---> Full date & time after rendering DynamicExpandListAdapter:" + format);


            // Example: for catId 12 the query is ?Merch_Cat=12 plus the adapter's storeId, Page=0
            // and AppConstants.businessId, so it always asks for the first page. This runs on
            // every bind of the row, so each rebind fetches or parses again.
            String requestProducts = context.getString(R.string.domain_name) + context.getString(R.string.Products_For_Cat)
                    + "?Merch_Cat=" + cats.getCatId().toString() + "&Store_No=" + storeId + "&Page=" + 0 + "&Business_ID=" + AppConstants.businessId;
            fetchProducts(requestProducts);

            holder.image.setImageURI(uri);
        } else {
            String getviewurl = context.getString(R.string.domain_name) + context.getString(R.string.Brand_Cat_Image_Url);
            Uri uri = Uri.parse(getviewurl);
            holder.image.setImageURI(uri);
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's two views on the row's tag.
     */
    static class GroupViewHolder {
        TextView nameText;
        SimpleDraweeView image;
    }
}
