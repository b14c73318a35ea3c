/*
 * Lists the customer's past orders and opens the details of a tapped order, or opens a category
 * screen from the submit button. Each onResume resets the panels, replaces orders with a new list
 * and a new OrderAdapter around it, then calls fetchOrders with the customer number followed by
 * the result of AppConstants.buildParams. fetchOrders sends a GET with auth headers. A reply
 * reaches showOrders, which appends each order to orders and shows either the list or the empty
 * panel, while failures go to showError. The click listener reads orders by position, so it relies
 * on the adapter wrapping that same list.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AuthChecker;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.OrderAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.ShippingInfo;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, but onClick acts only on the submit button.
 */
public class BulkOrderFragment extends android.support.v4.app.Fragment
implements View.OnClickListener {

	RelativeLayout progressLayout,errorLayout,emptyLayout;
	TextView errorText,toolbarTitle;
	Button submitButton;
	
	ArrayList<ShippingInfo>orders=new ArrayList<ShippingInfo>();
	SessionManager sessionManager;
	ConnectivityChecker permissionHelper;
	
	ListView orderList;
	OrderAdapter orderAdapter;
	AuthChecker checkoutHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v1 = inflater.inflate(R.layout.fragment_bulk_order, container, false);
    	
		// The toolbar title lives in the activity's layout, which lets onResume rename it.
		toolbarTitle=(TextView)getActivity().findViewById(R.id.toolbar_title);
		
		// Without this, onCreateOptionsMenu below is not called for this fragment.
		setHasOptionsMenu(true);	
		
		progressLayout=(RelativeLayout)v1.findViewById(R.id.progrssbarload);
		
		submitButton=(Button)v1.findViewById(R.id.btnsubmit);
		submitButton.setOnClickListener(this);
		
		orderList=(ListView)v1.findViewById(R.id.listpost);
		errorLayout=(RelativeLayout)v1.findViewById(R.id.errorlayout);
		errorText=(TextView)v1.findViewById(R.id.txterrormsg);
		
		emptyLayout=(RelativeLayout)v1.findViewById(R.id.emptyOrder);
						
		checkoutHelper=new AuthChecker(getActivity());
		sessionManager=new SessionManager(getActivity());
		
		permissionHelper=new ConnectivityChecker(getActivity());
		   
		return v1;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem searchItem;
		
        // Hides the search action while this screen is shown; the menu must contain the item,
        // because the result is used unchecked.
        searchItem=menu.findItem(R.id.action_search);
        searchItem.setVisible(false);

	}    
	
	/**
	 * Only the superclass work runs here; the list setup happens in onResume.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onClick(View v){
		
		// Stays null when the first check passes and the second fails, and no transaction is
		// made then.
		android.support.v4.app.Fragment fragment=null;
		
		// A CategoryFragment opens when isAuthenticated returns false, or when it returns true and
		// isConnected also returns true.
		if (v == submitButton) {
	        
			if(!checkoutHelper.isAuthenticated()){
				fragment=new CategoryFragment();
	        }
			else{
				if(permissionHelper.isConnected()){
	            	fragment=new CategoryFragment();
				}
					
			}
			
		    if (fragment == null) return;
		    // Replaces the content of R.id.frame and goes on the back stack, so Back returns here
		    // and onResume reloads the orders.
		    android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		    ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
		    ft.replace(R.id.frame, fragment);
		    ft.addToBackStack((String) null);
		    ft.commit();
			
		}
		
	}
	

	public void showOrders(JSONObject response){
		
        Log.d("respose",response.toString());
		
		try {
			
			// getString throws when flag is missing. Control then goes to the catch below, which
			// only prints the trace; onResponse has already hidden the progress panel.
			if(response.getString("flag").equals("1")){
				JSONArray orderArray=response.getJSONArray("orders");
				// An entry such as {"Order_Code":"A1","Order_ID":"9"} gives a ShippingInfo with
				// those two values and empty strings for the other fields, because optString
				// returns "" for missing keys.
				for(int i = 0; i < orderArray.length(); i++){
					JSONObject obj = orderArray.getJSONObject(i);
					ShippingInfo order=new ShippingInfo();
					
					order.setOrderCode(obj.optString("Order_Code").toString());
					order.setStoreName(obj.optString("Store_Name").toString());
					order.setOrderDate(obj.optString("Order_Date").toString());
					order.setOrderStatus(obj.optString("Order_Status"));
					order.setCityName(obj.optString("City_Name").toString());
					order.setOrderId(obj.optString("Order_ID").toString());
					
					orders.add(order);
				}	
			}
			else{
				// Any flag other than "1" shows the empty-order panel and hides the list while
				// keeping its space.
				progressLayout.setVisibility(View.GONE);		
				emptyLayout.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.INVISIBLE);
			}
			
			// orders is recreated in onResume() before each fetch, so this count covers only the
			// current response.
			if(orders.size()>0){	

				progressLayout.setVisibility(View.GONE);				
				errorLayout.setVisibility(View.GONE);
				// The adapter wraps this same orders list, set up in onResume, so notifying it is
				// enough for the list to redraw.
				orderAdapter.notifyDataSetChanged();
				
				orderList.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void fetchOrders(String url){
	        
	    	// The URL is domain_name, then Bulk_Order_list, then the caller's string, joined with
	    	// no separator.
	    	com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
	                getString(R.string.domain_name)+getString(R.string.Bulk_Order_list)+url, null,
	                new com.android.volley.Response.Listener<JSONObject>() {

	                    @Override
	                    public void onResponse(JSONObject response) {
	    					// Both panels are hidden first, so showOrders only has to choose
	    					// between the list and the empty panel.
	    					progressLayout.setVisibility(View.GONE);								
	    					errorLayout.setVisibility(View.GONE);
	    					
	                    	if(response!=null){
	                    		showOrders(response);
	                    	}
	                    }
	                }, new com.android.volley.Response.ErrorListener() {
	
	                    @Override
	                    public void onErrorResponse(com.android.volley.VolleyError error) {
	        					
	                    	// No alert is shown here, only the panel. AuthFailureError and any
	                    	// unlisted type leave the panel hidden, and exceptions in this block
	                    	// are dropped.
	                    	try{
	                    		progressLayout.setVisibility(View.GONE);		
		                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
		                        String errMsg="";
		                        
		                        if (error instanceof com.android.volley.NetworkError) {
		                        	errMsg=BulkOrderFragment.this.getString(R.string.NetworkError);
		    						showError(errMsg);
		                        }
		                        else if (error instanceof com.android.volley.ServerError) {
		                        	errMsg=BulkOrderFragment.this.getString(R.string.ServerError);
		    						showError(errMsg);
		                        }
		                        else if (error instanceof com.android.volley.AuthFailureError) {
		                        }
		                        else if (error instanceof com.android.volley.ParseError) {
		                        	errMsg=BulkOrderFragment.this.getString(R.string.ServerError);
		    						showError(errMsg);
		                        }
		                        else if (error instanceof com.android.volley.NoConnectionError) {
		                        	errMsg=BulkOrderFragment.this.getString(R.string.NoConnectionError);
		    						showError(errMsg);
		                        }
		       	                else if (error instanceof com.android.volley.TimeoutError) {
		                        	errMsg=BulkOrderFragment.this.getString(R.string.NoConnectionError);
		    						showError(errMsg);
		                        }
		        	               	                   
	                    	}
	                    	catch(Exception ex){}
	                    
	                    }
	                }){
	            
	                @Override
	                public Map<String, String> getHeaders() {
	                    return AppUtils.getAuthHeaders();
	                };
	            };
	            
	            // 50 000 ms timeout and one retry with backoff multiplier 1, so the retry may wait
	            // up to 100 000 ms.
	            jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,1,1));
	            // Volley's queue checks its cache before the network for cacheable requests, so an
	            // unexpired stored reply can be delivered without a new fetch.
	            jsObjRequest.setShouldCache(true);
	            AppController.getInstance().addToRequestQueue(jsObjRequest);
	    }
	
	/**
	 * Within this class it is called only from the error listener, whose catch drops any exception
	 * thrown here.
	 */
	public void showError(String msg){
			  
	    	errorLayout.setVisibility(View.VISIBLE);
	    	errorText.setVisibility(View.VISIBLE);
	    	
	        Animation store_panelAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
	        
	        errorText.setFocusable(true);    	
	    	errorText.setAnimation(store_panelAnim);
	    	errorText.setText(msg);

	    }	
	
	@Override
	public void onResume(){
		super.onResume();

		  toolbarTitle.setText("Photo Order History");
		  
		  progressLayout.setVisibility(View.VISIBLE);		
		  errorLayout.setVisibility(View.GONE);
          emptyLayout.setVisibility(View.GONE);    
          
          // A new list and adapter on every resume keep earlier results out, and onResume runs
          // again when Back returns from a details screen.
          orders=new ArrayList<ShippingInfo>();
          orderAdapter=new OrderAdapter(getActivity(),orders); 
          orderList.setAdapter(orderAdapter);
			
          // The customer number comes first and the buildParams result is appended directly after
          // it, with no separator added here.
          String filter=sessionManager.getCustomerNo()+AppConstants.buildParams(AppConstants.storeNo,AppConstants.storeKey);
          fetchOrders(filter); 
          
          // Set on each resume, replacing the previous listener. At click time it reads the orders
          // field, which holds the list the current adapter wraps.
          orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position,
 					long id) {
 					                 	 					
 				Bundle intent=new Bundle();
				// The tapped order's date and code go to the details screen in a Bundle; the cast
				// below requires the host activity to be a MainActivity.
				intent.putString("order_date",orders.get(position).getOrderDate());
				intent.putString("order_no",orders.get(position).getOrderCode());
			    
				((MainActivity) getActivity()).showFragmentWithArgs(new OrderDetailsFragment2(), intent);


 			}
 		});	
		
	}
}
