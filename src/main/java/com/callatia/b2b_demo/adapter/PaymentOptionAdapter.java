/*
 * Lists payment options in a RecyclerView and, for a SydaVik row, runs the payment start. On a tap
 * it builds a URL from string resources and query parameters, then POSTs to it through Volley with
 * auth headers and form parameters. A success flag stores the returned transaction id in the
 * session and opens the SDK's PaymentOptions screen; any other flag shows the returned error in an
 * alert. The adapter listens to the amount source: the amt form parameter comes from the amount
 * field that onAmountChanged replaces, while the URL's amt is read from the source at tap time.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sydavik.sdk.PaymentOptions;
import com.callatia.b2b_demo.Util.AmountSource;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.PaymentCallback;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of payment options; only an option named "SydaVik" (case-insensitive) gets a click
 * handler. It subscribes to the amount source so the amount it posts stays current.
 */
public class PaymentOptionAdapter extends RecyclerView.Adapter implements AmountSource.OnAmountChangedListener{
    List<String> options;
    SessionManager paymentInfo;
    Context context;
    AmountSource amountSource;
    /**
     * Holds the net payable as a string. It is set in the constructor, replaced by
     * onAmountChanged, and sent as the amt form parameter.
     */
    String amount;
    String sessionId;
    String orderId;
    Activity activity;


    public PaymentOptionAdapter(List<String> options, AmountSource amountSource, Activity activity
    , SessionManager paymentInfo,String sessionId,String orderId) {
        this.options = options;
        this.amountSource=amountSource;
        // getNetPayable must be non-null here, since toString is called on it.
        this.amount=amountSource.getNetPayable().toString();
        this.activity=activity;
        // The application context is used for resources and for starting the SDK screen. The
        // activity is kept for the progress dialog and the alerts, which need a window.
        context=activity.getApplicationContext();
        this.paymentInfo=paymentInfo;
        this.sessionId = sessionId;
        this.orderId = orderId;
        amountSource.setOnAmountChangedListener(this);
    }

    /**
     * Posts to url to obtain a transaction, then opens the SydaVik PaymentOptions screen. The
     * blocking dialog is closed on both the success and the error path, so every new branch must
     * close it too.
     */
    private void startPayment(String url) {
        // The dialog cannot be cancelled by the user, so it stays up until one of the two
        // listeners dismisses it.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RESPONSE",response.toString());
                        //Dismiss progress dialog
                        dialog.dismiss();
                        JSONObject jsonObject = null;
                        try {
                            // A response that is not JSON, or that has no data object, throws
                            // JSONException, which is only printed. The dialog is already closed
                            // and no alert appears.
                            jsonObject = new JSONObject(response.toString());
                            JSONObject data=jsonObject.getJSONObject("data");
                            String string = jsonObject.optString("flag").toString();
                            // Success is any flag string containing the character 1, such as 1 or
                            // 10. optString gives an empty string when flag is absent, which takes
                            // the error branch.
                            if(string.contains("1")){
                                Log.d("TAG", "txnID " + data.optString("transactionId"));
                                Log.d("TAG", "msg " + data.optString("msg"));
                                paymentInfo.setTransactionId(data.optString("transactionId"));
                                // The SDK screen receives the message, the session's email and
                                // mobile, and a new PaymentCallback as extras.
                                Intent intent = new Intent(context, PaymentOptions.class);
                                intent.putExtra("msg", data.optString("msg"));
                                intent.putExtra("user-email", paymentInfo.getEmail());
                                intent.putExtra("user-mobile", paymentInfo.getMobile());
                                intent.putExtra("callback", new PaymentCallback());
                                // context is the application context, and starting an activity
                                // from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }else {
                                AppUtils.showAlert("Error",data.optString("error").toString(),activity);
                            }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
           new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.d("VolleyTAG", "Error: " + error.getMessage());
                // Branches are tested in order. Volley's NoConnectionError extends NetworkError,
                // so a no-connection failure takes this first branch, and the last branch is
                // reached by timeouts.
                if (error instanceof com.android.volley.NetworkError) {
                    AppUtils.showAlert("Error", context.getString(R.string.NetworkError), activity);
                } else if (error instanceof com.android.volley.ServerError) {
                    AppUtils.showAlert("Error", context.getString(R.string.ServerError), activity);
                } else if (error instanceof com.android.volley.AuthFailureError) {
                    // no alert for this error type
                } else if (error instanceof com.android.volley.ParseError) {
                    AppUtils.showAlert("Error", context.getString(R.string.ServerError), activity);
                } else if (error instanceof com.android.volley.NoConnectionError || error instanceof com.android.volley.TimeoutError) {
                    AppUtils.showAlert("Error", context.getString(R.string.NoConnectionError), activity);
                }
            }
        }) {
        @Override
        public Map<String, String> getHeaders() {
            // The headers from AppUtils are attached to every attempt of this request.
            Map<String, String> headers = AppUtils.getAuthHeaders();
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            // This map is the form-encoded POST body, built when Volley sends the request. cid
            // here is the customer number, while the URL's cid query parameter carries the mobile
            // number.
            Map<String, String> params = new HashMap<>();
            params.put("cid",paymentInfo.getCustomerNo());
            params.put("amt",amount);
            params.put("payment","sydavik");
            params.put("sid",sessionId);
            Log.d("TAG", " params " + params);
            return params;
        }
    };

    // The retry policy uses a 50000 ms initial timeout with Volley's default retry count and
    // backoff multiplier. Caching is off, so each tap sends a fresh request.
    request.setRetryPolicy(new DefaultRetryPolicy(50000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }



    @Override
    public int getItemCount() {
        return options.size();
    }


    public PaymentOptionViewHolder inflateHolder(ViewGroup parent, int itemType){
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_payment_option,parent,false);
        return new PaymentOptionViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return inflateHolder(parent,itemType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPaymentOption((PaymentOptionViewHolder) holder, position);
    }

    /**
     * The SydaVik check reads the holder's adapter position, while the label text uses the bound
     * position.
     */
    public void bindPaymentOption(PaymentOptionViewHolder holder, int position) {
        Log.v("onclick","Build string for get transaction");
        View.OnClickListener listener = null;
        // Rows whose label is not "SydaVik" get a null listener, which clears any handler left on
        // a recycled view.
        if (options.get(holder.getAdapterPosition()).equalsIgnoreCase("SydaVik")) {
            Log.v("onclick 2","Build string for get transaction");
            listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The URL is built at tap time from the current getNetPayable value.
                        // String.valueOf writes the Double in its default form, e.g. 250.0.
                        Uri uri = Uri.parse(context.getResources().getString(R.string.payment_domain_name) +
                                context.getResources().getString(R.string.Get_Transaction_ID)
                        ).buildUpon()
                                .appendQueryParameter("cid",paymentInfo.getMobile())
                                .appendQueryParameter("amt",String.valueOf(amountSource.getNetPayable()))
                                .appendQueryParameter("sid",sessionId)
                                .appendQueryParameter("oid",orderId)
                                .build();
                        String url = uri.toString();
                        startPayment(url);
                    }
                };
        }
        holder.titleView.setText(options.get(position));
        holder.titleView.setOnClickListener(listener);
    }

    @Override
    public void onAmountChanged(Double newValue) {
        amount=newValue.toString();
        // Every row is rebound after the change, and the new string is what the next POST sends as
        // amt.
        this.notifyDataSetChanged();
    }


    public class PaymentOptionViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;



        public PaymentOptionViewHolder(View itemView) {
            super(itemView);
            // The id comes from the SydaVik SDK resources, not the app's R, so the row layout
            // must use that id or titleView will be null.
            titleView = (TextView) itemView.findViewById(com.sydavik.sdk.R.id.title);

        }
    }
}
