/*
 * Fills a list with saved addresses and handles the actions on each row. getView binds one
 * AccountInfo to a recycled row, hides fields whose text is empty or contains "null", and wires
 * three buttons: the ring can report a selection to the OnAddressClickListener, edit opens
 * AddAddressFragment with the address in a bundle, and delete asks for confirmation and then calls
 * deleteAddress. deleteAddress posts to the server through Volley and, when the reply's flag is
 * "1", removes the row from the list the adapter shows and refreshes it. The context passed in
 * must be a FragmentActivity, because the edit and delete handlers cast it.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.AddAddressFragment;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.s244_myfamilymart.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<AccountInfo> addresses;
    SessionManager helper;
    Context context;
    /**
     * The listener may be null, in which case taps on the ring report nothing.
     */
    private OnAddressClickListener listener=null;

    public interface OnAddressClickListener{
        public void onAddressSelected(int position,String id);
    }

    /**
     * The list is kept by reference, so a successful delete also removes the entry from the
     * caller's list.
     */
    public AddressAdapter(Activity activity, List<AccountInfo> addresses, Context c,OnAddressClickListener listener) {
        this.activity = activity;
        this.addresses = addresses;
        this.helper = new SessionManager(activity);
        this.context = c;
        this.listener=listener;
    }

    /**
     * addressId must already carry any query parameters, because it is appended to the URL
     * unchanged. position is the row to drop on success, and it must still point at the same
     * address when the reply arrives.
     */
    public void deleteAddress(String addressId, final int position) {

        // This non-cancelable spinner blocks the screen until one of the two listeners dismisses
        // it.
        final ProgressDialog loading = new ProgressDialog(activity);
        loading.setIndeterminate(true);
        loading.setMessage(activity.getString(R.string.PleaseWait));
        loading.setCancelable(false);
        loading.show();

        String api = activity.getString(R.string.domain_name) + activity.getString(R.string.Delete_Address) + addressId;
        // method 1 is POST
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, api, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loading.dismiss();
                if (response != null) {

                    try {
                        JSONObject result = new JSONObject(response.toString());
                        // A reply whose "flag" is "1" counts as success, and any other value shows
                        // a generic error. A body that is not JSON or has no "flag" throws
                        // JSONException, which is only printed, so the user sees no message.
                        if (result.getString("flag").equals("1")) {
                            addresses.remove(position);
                            AppUtils.showAlert("Delete", "Address deleted successfully", activity);
                            notifyDataSetChanged();
                        } else {
                            AppUtils.showAlert("Error", "Sorry! something wrong,please try later", activity);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Each Volley error type maps to its own message, except AuthFailureError, which
                // shows nothing. Any exception raised while alerting is swallowed.
                try {
                    loading.dismiss();
                    Log.d("VolleyTAG", "Error: " + error.getMessage());
                    if (error instanceof com.android.volley.NetworkError) {
                        AppUtils.showAlert("Error", activity.getString(R.string.NetworkError), activity);
                    } else if (error instanceof com.android.volley.ServerError) {
                        AppUtils.showAlert("Error", activity.getString(R.string.ServerError), activity);
                    } else if (error instanceof com.android.volley.AuthFailureError) {

                    } else if (error instanceof com.android.volley.ParseError) {
                        AppUtils.showAlert("Error", activity.getString(R.string.ServerError), activity);
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        AppUtils.showAlert("Error", activity.getString(R.string.NoConnectionError), activity);
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        AppUtils.showAlert("Error", activity.getString(R.string.NoConnectionError), activity);
                    }
                } catch (Exception ex) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends the shared Basic authorization headers from AppUtils.
                return AppUtils.getAuthHeaders();
            }
        };

        int socketTimeout = 50000;//50 seconds - change to what you want
        // One retry is allowed. DefaultRetryPolicy grows the timeout by the backoff multiplier, so
        // with 1.0 the retry waits 100 seconds, and the error listener may run only after about
        // 150 seconds.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f));

        request.setShouldCache(true);
        // The app-wide queue runs the request off the main thread and delivers both listeners back
        // on it.
        AppController.getInstance().addToRequestQueue(request);

    }

    @Override
    public int getCount() {
        // The count reads the live list, so a row removed in deleteAddress disappears once
        // notifyDataSetChanged runs.
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {

            return true;

    }

    static class ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView cityText;
        TextView landmarkText;
        TextView localityText;
        TextView pincodeText;
        ImageView editButton;
        ImageView deleteButton;
        ImageView checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressAdapter.ViewHolder holder;

        // The inflater is fetched on the first getView call and then reused.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        }


        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and kept in a ViewHolder stored in the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_address, null);
            holder = new AddressAdapter.ViewHolder();
            holder.editButton = (ImageView) convertView.findViewById(R.id.imedit);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.imdelete);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtname);
            holder.addressText = (TextView) convertView.findViewById(R.id.txtaddress);
            holder.cityText = (TextView) convertView.findViewById(R.id.txtcity);
            holder.landmarkText = (TextView) convertView.findViewById(R.id.txtlandmark);
            holder.localityText = (TextView) convertView.findViewById(R.id.tvlocality);
            holder.pincodeText = (TextView) convertView.findViewById(R.id.tvpincode);
            holder.checkBox =(ImageView) convertView.findViewById(R.id.imcheck);
            convertView.setTag(holder);

        } else {
            holder = (AddressAdapter.ViewHolder) convertView.getTag();
        }

        final AccountInfo account = addresses.get(position);
        // The position is stored on the ring view, so its click handler reports the row the view
        // shows now rather than one it showed before recycling.
        holder.checkBox.setTag(position);

        // Each getter must return non-null, since toString is called on the result. Text that
        // contains lowercase "null" anywhere is hidden just like empty text.
        if (account.getName().toString().contains("null") || account.getName().toString().isEmpty() || account.getName().toString().length() <= 0) {
          holder.nameText.setVisibility(View.GONE);
        } else {

         holder.nameText.setVisibility(View.VISIBLE);
         holder.nameText.setText(account.getName());
        }

        // Only the address line is tested here; the flat number is shown in front of it even when
        // the flat number is empty.
        if (account.getAddressLine().toString().contains("null") || account.getAddressLine().toString().isEmpty() || account.getAddressLine().toString().length() <= 0) {
            holder.addressText.setVisibility(View.GONE);
        } else {

            holder.addressText.setVisibility(View.VISIBLE);
            // Displayed text comes from the getters named for each value. This row shows the
            // flat number and the address line.
            holder.addressText.setText(account.getFlatNo()+", " + account.getAddressLine() + ",");
        }

        if (account.getLandmarkName().toString().contains("null") || account.getLandmarkName().toString().isEmpty() || account.getLandmarkName().toString().length() <= 0) {
            holder.landmarkText.setVisibility(View.GONE);
        } else {
            holder.landmarkText.setVisibility(View.VISIBLE);
            holder.landmarkText.setText(account.getLandmarkName());
        }

        if (account.getLocality().toString().contains("null") || account.getLocality().toString().isEmpty() || account.getLocality().toString().length() <= 0) {
            holder.localityText.setVisibility(View.GONE);
        } else {
            holder.localityText.setVisibility(View.VISIBLE);
            holder.localityText.setText(account.getLocality() +",");
        }

        if (account.getCityName().toString().contains("null") || account.getCityName().toString().isEmpty() || account.getCityName().toString().length() <= 0) {
            holder.cityText.setVisibility(View.GONE);
        } else {
            holder.cityText.setVisibility(View.VISIBLE);
            holder.cityText.setText(account.getCityName() + ", " + account.getStateName());
        }

        // A pincode of "0" also hides the row. This block must come after the city block because it
        // overwrites cityText, ending it with "." or ",".
        if (account.getPincode().toString().contains("null") || account.getPincode().toString().isEmpty() || account.getPincode().toString().length() <= 0 ||account.getPincode().toString().equals("0")) {
            holder.pincodeText.setVisibility(View.GONE);
            holder.cityText.setText(account.getCityName() + ", " + account.getStateName() +".");
        } else {
            holder.pincodeText.setVisibility(View.VISIBLE);
            holder.cityText.setText(account.getCityName() + ", " + account.getStateName() + ",");
            holder.pincodeText.setText(account.getPincode() + ".");
        }

        Log.d("default",account.getDefaultFlag().toString());



        // A filled ring marks entries whose default flag contains "A".
        if(account.getDefaultFlag().toString().contains("A")) {

            holder.checkBox.setImageResource(R.drawable.fillring);
        }else{
            holder.checkBox.setImageResource(R.drawable.ring);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Selection fires only when the default flag contains "I". The listener receives the
               // address id.
               if(account.getDefaultFlag().contains("I")){
                     if(listener !=null){
                          listener.onAddressSelected((Integer)v.getTag(),account.getAddressId());

                    }
               }


            }
        });


        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bundle keys differ from some getter names. For example, "cut_id" carries getCustNo()
                // and "state_id" carries getStateCode().
                Bundle bundle1 = new Bundle();
                bundle1.putString("Name", account.getName());
                bundle1.putString("flat", account.getFlatNo());
                bundle1.putString("locality", account.getLocality());
                bundle1.putString("pincode", account.getPincode());
                bundle1.putString("city", account.getCityName());
                bundle1.putString("state", account.getStateName());
                bundle1.putString("cut_id", account.getCustNo());
                bundle1.putString("state_id", account.getStateCode());
                bundle1.putString("city_id", account.getCityCode());
                bundle1.putString("email", account.getEmail());
                bundle1.putString("address_id", account.getAddressId());
                bundle1.putString("address", account.getAddressLine());
                bundle1.putString("landmark",account.getLandmarkName());
                bundle1.putString("latitude",account.getLatitude());
                bundle1.putString("longitude",account.getLongitude());
                bundle1.putString("title", "Edit Address");


                // Replaces whatever is in R.id.frame and adds the change to the back stack, so
                // Back returns to the address list. The cast requires the context to be a
                // FragmentActivity.
                android.support.v4.app.Fragment someFragment = new AddAddressFragment();
                android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
                android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                someFragment.setArguments(bundle1);
                transaction.replace(R.id.frame, someFragment);
                transaction.addToBackStack((String) null);
                transaction.commit();



            }

        });


        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be dismissed by tapping outside it, and only Yes starts the
                // delete.
                android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(
                        context);
                builder1.setTitle("Delete");
                builder1.setCancelable(false);
                builder1.setMessage("Delete this address?");
                builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // The delete id is the address id followed by the store and customer
                        // parameters.
                        deleteAddress((account.getAddressId()+AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE)), position);
                    }
                });

                builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();

                    }
                });
                // Uses the same guard as AppUtils.showAlert: the dialog is shown only while the
                // activity is not finishing.
                android.support.v7.app.AlertDialog alertDialog = builder1.create();

                if (!((Activity) context).isFinishing() && !alertDialog.isShowing()) {
                    alertDialog = builder1.show();
                }


            }
        });
        return convertView;
    }

}
