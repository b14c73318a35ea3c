/*
 * Shows daily sales as a bar chart of order amount and order count per date. fetchOrderSummary
 * posts the session's fsono to the order summary endpoint through AppController's Volley queue,
 * under a cache key made from the URL and fsono. When the network is up it drops any cached entry
 * and queues a fresh request. When it is down and a cached entry exists, it parses that entry at
 * once instead. handleResponse fills three parallel lists from the "data" array, and
 * buildChartData and copyDates turn them into the chart's data. The refresh menu item repeats the
 * whole fetch.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryFragment extends android.support.v4.app.Fragment {

    TextView titleView;
    MenuItem searchItem,refreshItem;
    BarChart chart;


    /**
     * These lists run in parallel, so index i in each belongs to the same row of the response's
     * "data" array. They are replaced as a whole on every successful response.
     */
    public ArrayList<String> dates = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    ArrayList<String> counts = new ArrayList<>();
    /**
     * Builds two data sets sharing x index i with dates: amounts as floats and counts as ints.
     * Every stored string must parse as a number, or the parse throws.
     */
    private ArrayList<com.github.mikephil.charting.data.BarDataSet> buildChartData() {
        int i;

        ArrayList<com.github.mikephil.charting.data.BarEntry> series_amt = new ArrayList<>();

        for (i = 0; i < amounts.size(); i++) {
            // For example, amounts ["1200.5","800"] become entries (1200.5, x 0) and (800, x 1).
            series_amt.add(new com.github.mikephil.charting.data.BarEntry(Float.parseFloat(amounts.get(i)), i));
            Log.v("Amount",amounts.get(i));
        }

        com.github.mikephil.charting.data.BarDataSet set1 = new com.github.mikephil.charting.data.BarDataSet(series_amt, "Order Amount");
        set1.setColor(getResources().getColor(R.color.colorPrimaryDark));

        ArrayList<com.github.mikephil.charting.data.BarEntry> series_qty = new ArrayList<>();
        for (i = 0; i < counts.size(); i++) {
            // Counts use Integer.parseInt, so they must be whole numbers, and a value such as
            // "3.0" would not parse.
            series_qty.add(new com.github.mikephil.charting.data.BarEntry(Integer.parseInt(counts.get(i)), i));
            Log.v("Qty",counts.get(i));
        }
        com.github.mikephil.charting.data.BarDataSet set2 = new com.github.mikephil.charting.data.BarDataSet(series_qty, "Order Count");
        set1.setValueTextSize(14f);
        set1.setValueTypeface(Typeface.DEFAULT_BOLD);
        set1.setValueTextColor(getResources().getColor(R.color.colorPrimary));
        set2.setColor(Color.DKGRAY);
        set2.setValueTypeface(Typeface.DEFAULT_BOLD);
        set2.setValueTextColor(Color.DKGRAY);
        set2.setValueTextSize(14f);
        ArrayList<com.github.mikephil.charting.data.BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        return dataSets;
    }

    /**
     * Returns a new list holding the same date strings, which BarData uses as x-axis labels, one
     * per bar index.
     */
    private ArrayList<String> copyDates() {
        ArrayList<String> abc = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++)
            abc.add(dates.get(i));
        return abc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_graph, container, false);
        // Comes from the activity's toolbar rather than this layout, and onResume writes the
        // screen title into it.
        titleView = (TextView) getActivity().findViewById(R.id.toolbar_title);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        // Fetch after the views are bound: a cached response is handled synchronously
        fetchOrderSummary();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides search and shows refresh, which onOptionsItemSelected answers by fetching again.
        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(true);
    }




    public void handleResponse(JSONObject response){
        Log.d("------onResponse", response.toString());
        try {
            // Status is read with optString, so both a boolean true and the string "true" compare
            // equal to "true".
            JSONObject json = new JSONObject(response.toString());
            String status = json.optString("status");
            if(status.equals("true")) {
                Log.v("Status","true");

                // A missing "data" array throws before the lists are reset, so the old rows and
                // the chart stay as they were.
                JSONArray dataArray = response.getJSONArray("data");
                dates = new ArrayList<>();
                amounts = new ArrayList<>();
                counts = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    Log.v("data", obj.optString("Order_Date"));
                    dates.add(obj.optString("Order_Date"));
                    amounts.add(obj.optString("Order_Total"));
                    counts.add(obj.optString("Order_Count"));

                    Log.v("date", dates.get(i));
                    Log.v("amount", amounts.get(i));

                }
                // The labels and both data sets come from the same rows, so bar i sits under label
                // dates[i].
                com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(copyDates(), buildChartData());

                chart.setData(data);
                chart.setDrawBarShadow(true);
                chart.setDescription(AppUtils.getChartDescription());

                chart.getXAxis().setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                // Animates both axes over 1000 ms, and invalidate then redraws with the new data.
                chart.animateXY(1000,1000);
                chart.invalidate();

            }else{
                // Falls back to "Order Summary not found" when the response has no message.
                String error = json.optString("message","Order Summary not found");

                AppUtils.showAlert("Error", error, getActivity());
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged, with no alert shown to the user.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Reruns the whole fetch, progress dialog included, then returns super's result
                // for the item.
                fetchOrderSummary();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void fetchOrderSummary() {
        SessionManager sessionManager = new SessionManager(getActivity());
        Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.Get_Order_Summary));
        // The dialog cannot be cancelled, so each outcome dismisses it: the cache path, the
        // success listener and the error listener.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fsono", sessionManager.getFsoNo());
            Log.d("---", "fsono :" + sessionManager.getFsoNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String url = getString(R.string.domain_name) + getString(R.string.Get_Order_Summary);
        // The request body is JSON, so this query-style key is used only as the cache key. With
        // fsono 12 it becomes the endpoint URL followed by "?fsono=12".
        final String newCacheKey = url + "?fsono=" + sessionManager.getFsoNo();
        com.android.volley.Cache.Entry entry = cache.get(newCacheKey);
        Log.v("new Cache Key", newCacheKey);
        Log.v("Params", jsonObject.toString());
        // When online, the cached entry is removed so a stale response is not served, and the
        // fresh response will store a new entry under the same key.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (entry != null) {
                cache.remove(newCacheKey);
                Log.v("Cache url removed", url);
            }
        }

        // Offline with a cached entry, the saved bytes are decoded as UTF-8 and handled
        // synchronously. Offline with no entry falls through to the network request, which then
        // reports through the error listener.
        if (!AppUtils.isNetworkAvailable(getActivity()) && entry != null) {
            String jsonString = null;
            try {
                jsonString = new String(entry.data, "UTF-8");
                JSONObject jsonObj = new JSONObject(jsonString.toString());
                Log.d("From Cache", jsonString.toString());
                pDialog.dismiss();

                handleResponse(jsonObj);


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.Get_Order_Summary), jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    pDialog.dismiss();
                    // A screen already left has no resources to draw the chart with.
                    if (!isAdded()) {
                        return;
                    }
                    handleResponse(response);

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        pDialog.dismiss();
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        // AuthFailureError and ParseError show nothing, and TimeoutError reuses
                        // the no-connection message.
                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.showToast(OrderSummaryFragment.this.getString(R.string.NetworkError),getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.showToast(OrderSummaryFragment.this.getString(R.string.ServerError),getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.ParseError) {

                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.showToast(OrderSummaryFragment.this.getString(R.string.NoConnectionError),getActivity());
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showToast(OrderSummaryFragment.this.getString(R.string.NoConnectionError),getActivity());
                        }
                    } catch (Exception e1) {
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    // Tells the server that the body built from jsonObject is JSON.
                    return "application/json; charset=utf-8";
                }

                @Override
                public String getCacheKey() {
                    // Keeps the stored response under newCacheKey, the same key the get and remove
                    // above use, so the offline path can find it.
                    return newCacheKey;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Adds the authorization headers from AppUtils to every attempt.
                    return AppUtils.getAuthHeaders();
                }
            };
            //Add request to the queue
            /**Set Timeout*/
            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
            // With the retry policy above (50000 ms timeout, one retry, multiplier 1.0), the retry
            // allows 50000 + 50000 × 1.0 = 100000 ms. Caching stores the response for the offline
            // path.
            jsonObjReq.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, after onCreateView has bound titleView.
        titleView.setText("Daily Sales Order");
    }

}
