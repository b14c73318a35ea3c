/*
 * Lists a customer's saved addresses as rows with a name, an address line and a landmark, plus a
 * tappable check icon on each row. On a non-billing list, tapping the icon records the address id
 * and sends a GET request that makes it the default address for the session's customer. On a
 * billing list, a tap only reaches the listener. The listener gets the row position, read back
 * from the icon's tag, and the address id. The server's reply arrives on Volley's callbacks, and a
 * flag without "1" raises an alert.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.s244_myfamilymart.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter2 extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<AccountInfo> addresses;
	/**
	 * Holds the id of the last address tapped on a non-billing list; it starts empty and is never
	 * cleared.
	 */
	String selectedAddressId = "";
	/**
	 * Compared by substring, so any value containing "bill" skips the default-address request.
	 */
	String addressType;
	SessionManager session;
	Context context;


	private OnAddressSelectedListener listener = null;

	/**
	 * The activity inflates rows and builds the session; the separate context supplies the URL
	 * strings and shows the failure alert.
	 */
	public AddressAdapter2(Activity activity, List<AccountInfo> addresses, String adrtype, Context context,OnAddressSelectedListener listener) {

		this.activity = activity;
		this.addresses = addresses;
		this.addressType = adrtype;
		session = new SessionManager(activity);
		this.context = context;
		this.listener = listener;

	}
	/**
	 * Expects params as a ready query string, e.g. "Cust_No=42&Address_ID=7", appended straight
	 * after the domain and endpoint strings with no encoding.
	 */
	public void setDefaultAddress(String params) {

		Log.d("default", params);
		String url = context.getString(R.string.domain_name) + context.getResources().getString(R.string.Set_Default_Addrress) + params;
		// method 0 is GET
		com.android.volley.toolbox.JsonObjectRequest jsonReq_arr1 = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("respose",response.toString());
						if (response != null) {
							try {
								String Flag = response.getString("flag");
								// A reply without a "flag" key throws and lands in the catch
								// below, so no alert is shown for it.
								if (!Flag.contains("1")) {
									AppUtils.showAlert("Set Address", "Sorry Something wrong try later!!!", AddressAdapter2.this.context);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(com.android.volley.VolleyError error) {
						// Network failures are only logged; the user sees no message.
						try {
							com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
						} catch (Exception e) {
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = AppUtils.getAuthHeaders();
				return headers;
			}
		};
		int socketTimeout = 50000;
		// One retry with multiplier 1.0: the first attempt waits 50 s and Volley doubles the
		// retry's timeout to 100 s.
		com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0F);
		jsonReq_arr1.setRetryPolicy(policy);
		// With caching off, each tap reaches the server instead of reusing a stored reply.
		jsonReq_arr1.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonReq_arr1);
	}
	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int location) {
		return addresses.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		ViewHolder holder;
		// A new row keeps its views in a holder stored as its tag, and a recycled row reads that
		// holder back instead of searching again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_pick_address, null);

			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txtname);
			holder.addressView = (TextView) convertView.findViewById(R.id.txtaddress);
			holder.landmarkView = (TextView) convertView.findViewById(R.id.txtlandmark);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.imcheck);

			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AccountInfo address = addresses.get(position);
		// The click handler reads the position from this tag, so it has to be reset on every bind
		// of a recycled row.
		holder.checkIcon.setTag(position);

		// A value is hidden when it is empty or contains the text "null" anywhere, e.g. the
		// literal "null" sent for a missing field.
		if (address.getName().toString().contains("null") || address.getName().toString().isEmpty() || address.getName().toString().length() <= 0) {
			holder.nameView.setVisibility(View.GONE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(address.getName());
		}

		if (address.getAddressLine().toString().contains("null") || address.getAddressLine().toString().isEmpty() || address.getAddressLine().toString().length() <= 0) {
			holder.addressView.setVisibility(View.GONE);
		} else {
			holder.addressView.setVisibility(View.VISIBLE);
			// Only the address line is checked, yet the flat number is shown in front of it.
			holder.addressView.setText(address.getFlatNo() + ", " + address.getAddressLine());
		}

		if (address.getLandmarkName().toString().contains("null") || address.getLandmarkName().toString().isEmpty() || address.getLandmarkName().toString().length() <= 0) {
			holder.landmarkView.setVisibility(View.GONE);
		} else {
			holder.landmarkView.setVisibility(View.VISIBLE);
			holder.landmarkView.setText(address.getLandmarkName());
		}

		// Every bind resets the icon to the ring image, and the adapter draws no selected state of
		// its own.
		holder.checkIcon.setImageResource(R.drawable.ring);
		holder.checkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("Addrtype", "addrtype");
				if (!addressType.contains("bill")) {
					Log.v("Step 2", "Step 2");
					// The address id is read from the addressId field of AccountInfo.
					selectedAddressId = address.getAddressId();

					String param = "Cust_No="+session.getCustomerNo()+"&Address_ID="+selectedAddressId;
					setDefaultAddress(param);



				}
				// The listener is optional; when set, it is called for billing and non-billing
				// lists alike.
				if (listener != null) {
					listener.onAddressSelected((Integer)v.getTag(), address.getAddressId());
				}
			}
		});



		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	static class ViewHolder {
		ImageView checkIcon;
		TextView landmarkView;
		TextView addressView;
		TextView nameView;
	}

	/**
	 * Implemented by the hosting screen to learn which address was picked.
	 */
	public interface OnAddressSelectedListener {
		public void onAddressSelected(int position, String addressId);
	}
}
