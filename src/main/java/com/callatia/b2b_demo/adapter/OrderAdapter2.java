/*
 * Drives an animated expandable list of CartDetails orders. Each group row shows one order's
 * fields in three collapsible sections. Each group has a single child row holding a grid whose
 * BulkImageAdapter shows that order's item images. A cancel path runs from a confirmation dialog
 * to cancelOrder, which posts through the app's Volley queue and, on success, shows a dialog whose
 * Ok button puts a new BulkOrderFragment in the frame. The items and children fields are
 * overwritten by the latest child bind or getChild call.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ExpandableListView;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.BulkOrderFragment;
import com.callatia.b2b_demo.model.CartDetails;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter2 extends AnimatedExpandableListView.AnimatedBaseExpandableAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, and group counts and rows are read from it on every call.
     */
    private ArrayList<CartDetails> orders = new ArrayList<CartDetails>();
    /**
     * Holds the item list read by the latest getChild call.
     */
    private ArrayList<CartItem2> children = new ArrayList<CartItem2>();
    /**
     * Holds the item list bound by the latest child row.
     */
    ArrayList<CartItem2> items = new ArrayList<CartItem2>();

    com.android.volley.toolbox.ImageLoader requestQueue = AppController.getInstance().getImageLoader();
    /**
     * Supplies the customer number for the cancel query.
     */
    SessionManager sessionManager;

    public OrderAdapter2(Activity activity, ArrayList<CartDetails> messages) {

        this.activity = activity;
        this.orders  = messages;
        sessionManager = new SessionManager(activity);

    }


    /**
     * A recycled child view is reused when it is a ViewGroup. Otherwise custom_cart_child is
     * inflated without a parent, so the list can attach it. That layout must contain
     * R.id.gridsecond.
     */
    private ViewGroup ensureViewGroup(View convertView, ViewGroup parent)
    {
        if (convertView instanceof ViewGroup)
            return (ViewGroup) convertView;
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        return (ViewGroup) li.inflate(R.layout.custom_cart_child, null);
    }

    // every order shows all of its images in a single child row
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        items = new ArrayList<CartItem2>();

        // The group's own item list is bound, and the items field now points at it.
        items = orders.get(groupPosition).getItems();
        Log.d("chlist+", String.valueOf(childPosition));

        convertView = ensureViewGroup(convertView, parent);

        // The grid is the app's ExpandableListView class, found inside the child row.
        ExpandableListView gridView = (ExpandableListView) convertView.findViewById(R.id.gridsecond);

        // A new adapter is built on every child bind, so even a recycled row shows the images of
        // its current group.
        BulkImageAdapter obj = new BulkImageAdapter(activity, items);
        gridView.setAdapter(obj);

        return convertView;
    }

    /**
     * context must be an Activity that can also be cast to FragmentActivity, or the Ok
     * handler or the finishing check throws. On Ok, the dialog is dismissed and a new
     * BulkOrderFragment is given to a transaction on R.id.frame.
     */
    public void showAlert (String title, String msg, final Context context)
    {
        // The builder uses the context argument, not the activity field, so the cast rules above
        // apply to it.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BulkOrderFragment fragment = new BulkOrderFragment();
                android.support.v4.app.FragmentTransaction fragmentTransaction = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                // The back stack entry lets Back return to the screen that was there before.
                fragmentTransaction.addToBackStack((String) null);
                fragmentTransaction.commit();
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        // The alert appears only while the activity is not finishing, and builder.show creates and
        // shows a dialog of its own.
        if (!((Activity) context).isFinishing() && !dialog.isShowing()) {
            builder.show();
        }
    }

    /**
     * The ent argument is the query appended to the cancel endpoint, while no and store only
     * appear in the success message. A progress dialog that can't be cancelled covers the screen
     * until one of the two listeners dismisses it.
     */
    public void cancelOrder(String ent,final String no,final String store) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(activity.getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Joins domain_name, Order_Cancel and ent with no separator added, so ent must already be
        // in the form the endpoint expects.
        String url =  activity.getString(R.string.domain_name)+activity.getString(R.string.Order_Cancel)+ent;

        com.android.volley.toolbox.StringRequest cancelReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                // A null response only closes the progress dialog. A body that is not JSON, or
                // that lacks a flag field, throws JSONException, which is only printed, so the
                // user sees no message.
                if (response != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response.toString());
                        String success = obj.getString("flag");

                        // getString turns a numeric flag into text, so both 1 and "1" count as
                        // success. Any other value shows the generic alert.
                        if (success.equals("1")) {

                            // Passes the activity as context, so its Ok button opens
                            // BulkOrderFragment in R.id.frame.
                            showAlert("Order Cancel", "Your Order ID " + no + " with " + store + " is cancelled successfully.", activity);

                        } else {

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
                // Every error dismisses the progress dialog first. Each error class then maps to
                // its own message. The com.android.volley.AuthFailureError class and any class not
                // listed show no alert. Exceptions raised while alerting are caught so the callback
                // can't crash.
                try {
                    progressDialog.dismiss();
                    Log.d("VolleyTAG", "Error: " + error.getMessage());
                    String message = null;
                    if (error instanceof com.android.volley.NetworkError) {
                        message = activity.getString(R.string.NetworkError);
                        AppUtils.showAlert("Error", message, activity);
                    } else if (error instanceof com.android.volley.ServerError) {
                        message = activity.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, activity);
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        // no alert for this error type
                    } else if (error instanceof com.android.volley.ParseError) {
                        // ParseError reuses the ServerError text.
                        message = activity.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, activity);
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        message = activity.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, activity);
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        // TimeoutError reuses the NoConnectionError text.
                        message = activity.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, activity);
                    }
                }catch(Exception e){

                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Every cancel request carries the headers from AppUtils.getAuthHeaders.
                return AppUtils.getAuthHeaders();
            }
        };
        // The first attempt waits 50000 ms. The backoff multiplier of 1.0 adds the current timeout
        // again, so the one retry waits 100000 ms. A dead server can hold the progress dialog for
        // about 150 seconds before the error listener runs.
        cancelReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
        cancelReq.setShouldCache(true);

        // Volley delivers the listeners on the main thread, which lets them show dialogs.
        AppController.getInstance().addToRequestQueue(cancelReq);
    }



    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the group's item list into children and indexes it, so with the single real child
        // getChild(g, 0) is the order's first item. An order with no items throws here.
        children = orders.get(groupPosition).getItems();
        return children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are their positions within the group.
        return childPosition;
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
        // Group ids are their positions in the order list.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;

        // The group is read before any view work, so the log and every field below use it.
        final CartDetails orderGroup = (CartDetails) getGroup(groupPosition);

        // The inflater is looked up on the first group bind and kept.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Only a fresh row is inflated and its views cached in the holder, while a recycled row
        // takes them from its tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.custom_bulk_order_group, null);

            holder = new GroupViewHolder();
            holder.orderNo = (TextView) convertView.findViewById(R.id.tvorder_no);
            holder.deliveryDate = (TextView) convertView.findViewById(R.id.tvdeliverydate);
            holder.orderId = (TextView) convertView.findViewById(R.id.tvorder_id);
            holder.status = (TextView) convertView.findViewById(R.id.tvstatus);

            holder.storeName = (TextView) convertView.findViewById(R.id.tvstore_name);
            holder.storeFlat = (TextView) convertView.findViewById(R.id.tvstore_flat);
            holder.storeCity = (TextView) convertView.findViewById(R.id.tvstore_city);
            holder.storeState = (TextView) convertView.findViewById(R.id.tvstore_state);
            holder.storeMobile = (TextView) convertView.findViewById(R.id.tvstore_mobile);

            holder.customerName = (TextView) convertView.findViewById(R.id.tvname);
            holder.flat = (TextView) convertView.findViewById(R.id.tvflat);
            holder.city = (TextView) convertView.findViewById(R.id.tvcity);
            holder.state = (TextView) convertView.findViewById(R.id.tvstate);
            holder.mobile = (TextView) convertView.findViewById(R.id.tvmobile);

            holder.orderDate = (TextView) convertView.findViewById(R.id.txtorderdate);
            holder.cancelButton = (Button) convertView.findViewById(R.id.btnordercancel);

            holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.OrderLayout);
            holder.storeLayout = (LinearLayout) convertView.findViewById(R.id.StoreLayout);
            holder.addressLayout = (LinearLayout) convertView.findViewById(R.id.AddressLayout);

            holder.orderDetails = (TextView) convertView.findViewById(R.id.tvorderdetails);
            holder.addressDetails = (TextView) convertView.findViewById(R.id.tvaddressdetails);
            holder.storeDetails = (TextView) convertView.findViewById(R.id.tvstoredetails);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // getSku must be non-null here, since Log.d rejects a null message.
        Log.d("group+",orderGroup.getSku());

        // Views are filled by slot, not by name. getSku() goes to the order number, getCategory()
        // to the status, getHsnCode() to the store name, getQuantity() to the customer name and
        // getPrice() to the mobile field. Change both sides together.
        holder.orderNo.setText(orderGroup.getSku());
        holder.orderId.setText(orderGroup.getUnit());
        holder.orderDate.setText(orderGroup.getName());
        holder.deliveryDate.setText(orderGroup.getBrand());
        holder.status.setText(orderGroup.getCategory());

        holder.storeName.setText(orderGroup.getHsnCode());
        // Two values are joined with a comma, so "12B" and "Main Rd" show as "12B,Main Rd", and a
        // null half shows as "null".
        holder.storeFlat.setText(orderGroup.getModel() + "," + orderGroup.getModelCode());
        holder.storeCity.setText(orderGroup.getWarranty());
        holder.storeState.setText(orderGroup.getBarcode());
        holder.storeMobile.setText(orderGroup.getStockStatus());

        holder.customerName.setText(orderGroup.getQuantity());
        // The customer flat line joins description and size the same way.
        holder.flat.setText(orderGroup.getDescription() + "," + orderGroup.getSize());
        holder.city.setText(orderGroup.getMaterial());
        holder.state.setText(orderGroup.getOrigin());
        holder.mobile.setText(orderGroup.getPrice());

        // The status must be non-null for the contains test.
        String status = orderGroup.getCategory();

        // Both branches leave the button GONE, so no status shows it. The empty listener set in
        // this branch is replaced by the one set further down.
        if(status.contains("Open")) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else {
            holder.cancelButton.setVisibility(View.GONE);
        }

        // The store and address sections are hidden on every bind. The order section keeps
        // whatever visibility the recycled view had.
        holder.storeLayout.setVisibility(View.GONE);
        holder.addressLayout.setVisibility(View.GONE);

        // The final copy ties each listener to this row's own holder. All listeners are set again
        // on every bind, so a recycled row toggles its own sections.
        final GroupViewHolder captured = holder;
        holder.orderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The toggle reads the current visibility. Collapsing sets arrow_down_b and
                // expanding sets arrowup, so the arrow matches the section's state.
                if(captured.orderLayout.getVisibility() == View.VISIBLE){

                    AppUtils.collapse(captured.orderLayout);
                    captured.orderDetails.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_down_b,0);
                }else{
                    AppUtils.expand(captured.orderLayout);
                    captured.orderDetails.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrowup,0);
                }
            }
        });

        holder.storeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The store section follows the same toggle and arrow rule.
                if(captured.storeLayout.getVisibility() == View.VISIBLE){
                    AppUtils.collapse(captured.storeLayout);
                    captured.storeDetails.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_down_b,0);
                }else{
                    AppUtils.expand(captured.storeLayout);
                    captured.storeDetails.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrowup,0);
                }
            }
        });

        holder.addressDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The address section follows the same toggle and arrow rule.
                if(captured.addressLayout.getVisibility() == View.VISIBLE){
                    AppUtils.collapse(captured.addressLayout);
                    captured.addressDetails.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_down_b,0);
                }else {
                    AppUtils.expand(captured.addressLayout);
                    captured.addressDetails.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrowup,0);
                }
            }
        });

        // orderGroup is final, so Yes cancels the order bound to this row at the time of the last
        // bind.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setTitle("Order Cancel");
                builder.setCancelable(false);
                builder.setMessage("Are u sure want cancel this Order ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // "Yes" builds the cancel query from the sku and the customer number. For
                        // example, sku 1042 and customer 77 give "Order_No=1042&Cust_No=77". The
                        // sku also serves as the order number and the hsn code as the store name
                        // in the message.
                        StringBuilder path = new StringBuilder();
                        path.append("Order_No=");
                        path.append(orderGroup.getSku());
                        path.append("&Cust_No=");
                        path.append(sessionManager.getCustomerNo());

                        String queryString = path.toString();
                        cancelOrder(queryString,orderGroup.getSku(),orderGroup.getHsnCode());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                android.support.v7.app.AlertDialog dialog = builder.create();
                // The confirmation appears only while the activity is not finishing.
                if(!activity.isFinishing() && !dialog.isShowing()) {
                    builder.show();
                }


            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    static class GroupViewHolder {
        TextView orderNo;
        TextView deliveryDate;
        TextView orderId;
        TextView status;
        TextView storeName;
        TextView storeFlat;
        TextView storeCity;
        TextView storeState;
        TextView storeMobile;
        TextView customerName;
        TextView flat;
        TextView city;
        TextView state;
        TextView mobile;
        TextView orderDate;
        Button cancelButton;
        LinearLayout orderLayout;
        LinearLayout storeLayout;
        LinearLayout addressLayout;
        TextView orderDetails;
        TextView addressDetails;
        TextView storeDetails;
    }


}
