/*
 * Binds a list of Catalog orders to rows of a list view, filling each recycled row through its
 * OrderViewHolder and wiring that row's actions. Row taps, the details link, the associated order
 * id and the return-order chips all open OrderDetailsFragment. The retry button opens
 * RetryPaymentFragment. The delivered button asks for confirmation, then markOrderDelivered posts
 * the order number to the server. On a successful reply the order screen is rebuilt by swapping in
 * a fresh fragment, so the adapter never edits its own list. Several handlers cast the activity to
 * MainActivity or FragmentActivity, so the activity passed in must be one.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.fragment.OrderDetailsFragment;
import com.callatia.b2b_demo.fragment.OrderListFragment;
import com.callatia.b2b_demo.fragment.ProcessOrderFragment;
import com.callatia.b2b_demo.fragment.RetryPaymentFragment;
import com.callatia.b2b_demo.model.Catalog;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {
    AppUtils apiHelper;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list reference, so getCount and
     * getView read whatever that list holds when they run.
     */
    private List<Catalog> orders = new ArrayList<Catalog>();
    NavigationView navigationView;
    private Context context;
    /**
     * Built from the activity in the constructor and read only to fill User_No in the delivery
     * request.
     */
    SessionManager session;
    /**
     * Shared by every row. Each click handler recomputes it from the clicked order just before
     * putting it in the bundle as ROrderExists, so its value between clicks carries no meaning.
     */
    boolean orderExists = false;
    int lastPosition = 0;

    public OrderListAdapter(Activity activity, List<Catalog> orders) {
        this.activity = activity;
        this.orders = orders;
        session = new SessionManager(activity);
        apiHelper = new AppUtils();
    }

    /**
     * Sends a delivery confirmation for one order number as a JSON POST through the app-wide
     * Volley queue and returns at once. The reply arrives later in the listeners below, which show
     * a toast and, on success, reload the order screen.
     */
    public void markOrderDelivered(String Order_No) {
        Log.d("---In Volley WS call:", activity.getString(R.string.domain_name) + activity.getString(R.string.Cust_Order_Deliver));
        // The dialog cannot be cancelled by the user, so it blocks the screen until one of the two
        // listeners dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(activity.getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        // If a put fails, the exception is only printed and the request still goes out with
        // whatever fields were added.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Order_No", Order_No);
            jsonBody.put("Login_Type", AppConstants.loginType);
            jsonBody.put("User_No", AppConstants.loginType.equals("Self") ? session.getUserNo() : session.getUserNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the domain_name string resource followed by Cust_Order_Deliver, the same
        // value logged above.
        JsonObjectRequest jsObjReq = new JsonObjectRequest(Request.Method.POST, activity.getString(R.string.domain_name) + activity.getString(R.string.Cust_Order_Deliver), jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {
                    Log.d("------onResponse", response.toString());
                    // optString gives an empty string when status is missing, so any reply whose
                    // status is not "true" (string or boolean) ends in the error toast.
                    if ((new JSONObject(response.toString())).optString("status")
                            .equals("true")) {
                        Toast.makeText(activity, "Order status changed successfully.", Toast.LENGTH_SHORT).show();
                        // These arguments ask the reloaded screen for all statuses over the last
                        // 30 days.
                        Bundle arguments = new Bundle();
                        arguments.putString("source", "MainActivity");
                        arguments.putString("OrderStatus", "All");
                        arguments.putString("OrderYear", "Last 30 Days");
                        // Any login type containing "DO" gets source overwritten to "DOfrag" and
                        // goes to ProcessOrderFragment through MainActivity instead of the plain
                        // order list.
                        if (AppConstants.loginType.contains("DO")) {
                            arguments.putString("source", "DOfrag");
                            ((MainActivity) activity).showFragmentWithArgs(new ProcessOrderFragment(), arguments);
                        } else {
                            // Replaces the content of R.id.frame and adds the change to the back
                            // stack, so Back returns to the screen that was showing before.
                            Fragment fragment = new OrderListFragment();
                            FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                            fragment.setArguments(arguments);
                            fragmentTransaction.replace(R.id.frame, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    } else {
                        Toast.makeText(activity, "Error, Sorry! Something wrong, please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Any exception in this handler is swallowed by the empty catch. The dismiss runs
                // first so the dialog still closes.
                try {
                    pDialog.dismiss();
                    VolleyLog.e("TAG", "Error: " + error.getMessage());
                    // In Volley, NoConnectionError is a subclass of NetworkError, so a missing
                    // connection matches this first branch. Timeouts reuse the NoConnectionError
                    // text, and auth or parse failures show nothing.
                    if (error instanceof NetworkError) {
                        String s = activity.getString(R.string.NetworkError);
                        AppUtils.showToast(s, activity);
                    } else if (error instanceof ServerError) {
                        String s = activity.getString(R.string.ServerError);
                        AppUtils.showToast(s, activity);
                    } else if (error instanceof AuthFailureError) {
                        // no message shown for this error
                    } else if (error instanceof ParseError) {
                        // no message shown for this error
                    } else if (error instanceof NoConnectionError) {
                        String s = activity.getString(R.string.NoConnectionError);
                        AppUtils.showToast(s, activity);
                    } else if (error instanceof TimeoutError) {
                        String s = activity.getString(R.string.NoConnectionError);
                        AppUtils.showToast(s, activity);
                    }
                } catch (Exception e) {

                }
            }

        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                // The auth headers come from AppUtils each time Volley builds the request.
                return AppUtils.getAuthHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Sets the initial timeout to 50000 ms and keeps Volley's default retry count and backoff
        // multiplier.
        jsObjReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache so each delivery call reaches the server.
        jsObjReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjReq);
    }

    public int getCount() {
        return orders.size();
    }

    public Object getItem(int location) {
        return orders.get(location);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);

        // The inflater is fetched once on first use and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_my_order, null);
            holder = new OrderViewHolder();
            holder.storeName = (TextView) convertView.findViewById(R.id.txtstorename);
            holder.date = (TextView) convertView.findViewById(R.id.txtdate);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.total = (TextView) convertView.findViewById(R.id.txttotal);
            holder.orderId = (TextView) convertView.findViewById(R.id.txtorderid);
            holder.returnOrdersList = (RecyclerView) convertView.findViewById(R.id.returnOrders_rv);
            holder.associatedOrderId = (TextView) convertView.findViewById(R.id.associated_order_id);
            holder.statusText = (TextView) convertView.findViewById(R.id.txtstatus);
            holder.offerDesc = (TextView) convertView.findViewById(R.id.tvofferdesc);
            holder.retryButton = (Button) convertView.findViewById(R.id.btn_retry);
            holder.deliveredButton = (Button) convertView.findViewById(R.id.btn_delivered);
            holder.placedBy = (TextView) convertView.findViewById(R.id.txtplacedby);
            holder.paymentStatus = (TextView) convertView.findViewById(R.id.txtpaymentstatus);
            holder.details = (TextView) convertView.findViewById(R.id.txtdetails);
            holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.LL100);
            // The holder travels as the view tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final OrderViewHolder finalHolder = holder;

        // Captured as final so every listener created in this bind refers to this row's order.
        final Catalog catalog  = (Catalog) orders.get(position);

        holder.storeName.setText(catalog.getStoreName());
        holder.date.setText(catalog.getOrderDate());
        holder.orderStatus.setText(catalog.getOrderStatus());
        holder.paymentStatus.setText(catalog.getPaymentStatus());
        // The amount is prefixed with the text of R.string.Rs.
        holder.total.setText(activity.getString(R.string.Rs) + catalog.getNetAmount());
        holder.orderId.setText("Order Id: " + catalog.getOrderNo());
        holder.placedBy.setText(catalog.getCustType());
        holder.associatedOrderId.setTextColor(Color.parseColor("#000000"));
        // OR-ing keeps the existing paint flags, and setting the underline again on a rebind
        // changes nothing.
        holder.associatedOrderId.setPaintFlags(holder.associatedOrderId.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Each bind gives the return-order strip a new horizontal layout manager and a new adapter
        // over this order's return order numbers.
        holder.returnOrdersList.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
        ReturnOrdersAdapter returnOrdersAdapter = new ReturnOrdersAdapter(context, catalog.getReturnOrderNos());
        holder.returnOrdersList.setAdapter(returnOrdersAdapter);

        // The touch listener from the previous bind is removed before a new one is added, so a
        // recycled row holds only the listener for the order bound now.
        if (holder.returnOrdersTouchListener != null)
            holder.returnOrdersList.removeOnItemTouchListener(holder.returnOrdersTouchListener);
        holder.returnOrdersList.addOnItemTouchListener(holder.returnOrdersTouchListener = new RecyclerItemClickListener(context, holder.returnOrdersList, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int singlePosition) {
                Log.d("-----", "yes, singleClick is working");
                // The order number is read from the tapped item's roid text, not looked up by
                // position, and that item is greyed as feedback.
                TextView OrderNo = (TextView) view.findViewById(R.id.roid);
                OrderNo.setBackgroundColor(Color.GRAY);

                Bundle bundle = new Bundle();
                bundle.putString("order_date", catalog.getOrderDate());
                // order_no is the tapped return order, while order_date is the parent order's
                // date.
                bundle.putString("order_no", OrderNo.getText().toString());
                orderExists = (!catalog.getReturnOrderNos().isEmpty());
                bundle.putBoolean("ROrderExists", orderExists);
                Log.v("Order DET", catalog.getOrderDate() + catalog.getOrderNo());
                ((MainActivity) activity).showFragmentWithArgs(new OrderDetailsFragment(), bundle);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.d("-----", "yes, long click is working");
            }
        }));

        // Net result, traced: a "Delivered" order with return orders is made visible and then
        // hidden at the next check. A status containing "Return" or "Goods Collected" stays
        // visible and shows the original order number. Every other status is hidden.
        if ((catalog.getOrderStatus().equals("Delivered") && !catalog.getReturnOrderNos().isEmpty())
                || catalog.getOrderStatus().contains("Return")
                || catalog.getOrderStatus().contains("Goods Collected")) {
            holder.associatedOrderId.setVisibility(View.VISIBLE);
            if (catalog.getOrderStatus().equals("Delivered") && !catalog.getReturnOrderNos().isEmpty())
                holder.associatedOrderId.setVisibility(View.GONE);
            if (catalog.getOrderStatus().contains("Return") || catalog.getOrderStatus().contains("Goods Collected"))
                holder.associatedOrderId.setText("Original Order Id: " + catalog.getOriginalOrderNo());
        } else {
            holder.associatedOrderId.setVisibility(View.GONE);
        }

        // The bundle's order_no depends on status. "Delivered" sends the label of the first return
        // order, and a status containing "Return" or exactly "Goods Collected" sends the original
        // order number. For any other status order_no is not put.
        holder.associatedOrderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.associatedOrderId.setBackgroundColor(Color.GRAY);

                Bundle bundle = new Bundle();
                bundle.putString("order_date", catalog.getOrderDate());
                if (catalog.getOrderStatus().equals("Delivered"))
                    bundle.putString("order_no", catalog.getReturnOrderNos().get(0).getLabel());
                if (catalog.getOrderStatus().contains("Return") || catalog.getOrderStatus().equals("Goods Collected"))
                    bundle.putString("order_no", catalog.getOriginalOrderNo());
                orderExists = (!catalog.getReturnOrderNos().isEmpty());
                bundle.putBoolean("ROrderExists", orderExists);
                ((MainActivity) activity).showFragmentWithArgs(new OrderDetailsFragment(), bundle);
            }
        });

        // The retry button shows only when payment is "Pending" and the payment type is exactly
        // "online_sydavik".
        if (catalog.getPaymentStatus().equals("Pending") && catalog.getPaymentType().equals("online_sydavik"))
            holder.retryButton.setVisibility(View.VISIBLE);
        else
            holder.retryButton.setVisibility(View.GONE);

        // An empty offer description hides the field, so no blank gap is left in the row.
        if (catalog.getOfferDescription().length() > 0) {
            holder.offerDesc.setText(catalog.getOfferDescription());
            holder.offerDesc.setVisibility(View.VISIBLE);
        } else {
            holder.offerDesc.setVisibility(View.GONE);
        }

        if (catalog.getOrderStatus().length() > 0) {
            // Compares the status text just set from the order above, so only the exact status
            // "Ready To Deliver" shows the button.
            if (holder.orderStatus.getText().toString().equals("Ready To Deliver")) {
                holder.deliveredButton.setVisibility(View.VISIBLE);
            } else {
                holder.deliveredButton.setVisibility(View.GONE);
            }
        }

        // Runs after the status check, so FSO and Self logins never see the delivered button,
        // whatever the status.
        if (AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("Self")) {
            holder.deliveredButton.setVisibility(View.GONE);
        }

        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order's fields to the retry screen as strings under these keys.
                Bundle args = new Bundle();
                args.putString("OrderNo", catalog.getOrderNo());
                args.putString("OrderDate", catalog.getOrderDate());
                args.putString("store_name", catalog.getStoreName());
                args.putString("OrderAmount", catalog.getOrderAmount());
                args.putString("DeliveryCharges", catalog.getDeliveryCharges());
                args.putString("NetPayable", catalog.getNetAmount());
                args.putString("OrderStatus", catalog.getOrderStatus());
                args.putString("Store_No", catalog.getStoreNo());
                args.putString("Payment_Status", catalog.getPaymentStatus());
                args.putString("Payment_Type", catalog.getPaymentType());
                args.putString("DeliveryDate", catalog.getDeliveryDate());
                Fragment fragment = new RetryPaymentFragment();
                FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        holder.deliveredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user picks Yes. No only closes the dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setMessage("Is order delivered?");

                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        markOrderDelivered(catalog.getOrderNo());
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                alertDialog.create().show();
            }
        });

        // The details link and the whole row layout below open the same details screen with the
        // same arguments.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("order_date", catalog.getOrderDate());
                bundle.putString("order_no", catalog.getOrderNo());
                orderExists = (!catalog.getReturnOrderNos().isEmpty());
                bundle.putBoolean("ROrderExists", orderExists);
                Fragment fragment = new OrderDetailsFragment();
                FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        holder.orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("order_date", catalog.getOrderDate());
                bundle.putString("order_no", catalog.getOrderNo());
                orderExists = (!catalog.getReturnOrderNos().isEmpty());
                bundle.putBoolean("ROrderExists", orderExists);
                Fragment fragment = new OrderDetailsFragment();
                FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row can be tapped.
        return true;
    }

    static class OrderViewHolder {
        TextView storeName, date, orderStatus, total, associatedOrderId, orderId, statusText, offerDesc, paymentStatus, details, placedBy;
        Button retryButton, deliveredButton;
        RecyclerView returnOrdersList;
        /**
         * Kept so the next bind of this row can remove the listener before adding its own.
         */
        RecyclerView.OnItemTouchListener returnOrdersTouchListener;
        LinearLayout orderLayout;
    }
}
