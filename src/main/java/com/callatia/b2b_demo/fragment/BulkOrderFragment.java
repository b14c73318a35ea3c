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

public class BulkOrderFragment extends android.support.v4.a.j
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
	public View a(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v1 = inflater.inflate(R.layout.fragment_bulk_order, container, false);
    	
		toolbarTitle=(TextView)k().findViewById(R.id.toolbar_title);
		
		e(true);	
		
		progressLayout=(RelativeLayout)v1.findViewById(R.id.progrssbarload);
		
		submitButton=(Button)v1.findViewById(R.id.btnsubmit);
		submitButton.setOnClickListener(this);
		
		orderList=(ListView)v1.findViewById(R.id.listpost);
		errorLayout=(RelativeLayout)v1.findViewById(R.id.errorlayout);
		errorText=(TextView)v1.findViewById(R.id.txterrormsg);
		
		emptyLayout=(RelativeLayout)v1.findViewById(R.id.emptyOrder);
						
		checkoutHelper=new AuthChecker(k());
		sessionManager=new SessionManager(k());
		
		permissionHelper=new ConnectivityChecker(k());
		   
		return v1;
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		MenuItem searchItem;
		
        searchItem=menu.findItem(R.id.action_search);
        searchItem.setVisible(false);

	}    
	
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		
	}

	@Override
	public void onClick(View v){
		
		// Stays null when the first check passes and the second fails, and the replace below is
		// then called with a null fragment.
		android.support.v4.a.j fragment=null;
		
		if (v == submitButton) {
	        
			// Both outcomes open CategoryFragment; the only difference is whether the connectivity
			// check also has to pass.
			if(!checkoutHelper.check()){
				fragment=new CategoryFragment();
	        }
			else{
				if(permissionHelper.check()){
	            	fragment=new CategoryFragment();
				}
					
			}
			
		    android.support.v4.a.u ft = k().f().a();
		    ft.a(R.anim.slide_in_right,R.anim.slide_out_left);
		    ft.b(R.id.frame, fragment);
		    ft.a((String) null);
		    ft.c();
			
		}
		
	}
	

	public void showOrders(JSONObject response){
		
        Log.d("respose",response.toString());
		
		try {
			
			// Any flag other than "1" shows the empty state; a missing flag throws and is only
			// printed, leaving the progress view visible.
			if(response.getString("flag").equals("1")){
				JSONArray orderArray=response.getJSONArray("orders");
				for(int i = 0; i < orderArray.length(); i++){
					JSONObject obj = orderArray.getJSONObject(i);
					ShippingInfo order=new ShippingInfo();
					
					order.setOrderCode(obj.optString("Order_Code").toString());
					order.setStoreName(obj.optString("Store_Name").toString());
					order.setOrderDate(obj.optString("Order_Date").toString());
					// Unlike the other fields this passes optString's result directly, which is ""
					// when the key is missing.
					order.setOrderStatus(obj.optString("Order_Status"));
					order.setCityName(obj.optString("City_Name").toString());
					order.setOrderId(obj.optString("Order_ID").toString());
					
					orders.add(order);
				}	
			}
			else{
				progressLayout.setVisibility(View.GONE);		
				emptyLayout.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.INVISIBLE);
			}
			
			// orders is recreated in u() before each fetch, so this count covers only the current
			// response.
			if(orders.size()>0){	

				progressLayout.setVisibility(View.GONE);				
				errorLayout.setVisibility(View.GONE);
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
	        
	    	com.android.a.a.m jsObjRequest = new com.android.a.a.m(0,
	                a(R.string.domain_name)+a(R.string.Bulk_Order_list)+url, null,
	                new com.android.a.p.b_2<JSONObject>() {

	                    @Override
	                    public void a(JSONObject response) {
	    					// Progress is hidden before parsing, so a null response leaves neither
	    					// list nor empty view showing.
	    					progressLayout.setVisibility(View.GONE);								
	    					errorLayout.setVisibility(View.GONE);
	    					
	                    	if(response!=null){
	                    		showOrders(response);
	                    	}
	                    }
	                }, new com.android.a.p.a_2() {
	
	                    @Override
	                    public void a(com.android.a.u error) {
	        					
	                    	try{
	                    		progressLayout.setVisibility(View.GONE);		
		                        com.android.a.v.c("TAG", "Error: " + error.getMessage());
		                        String errMsg="";
		                        
		                        if (error instanceof com.android.a.j) {
		                        	errMsg=BulkOrderFragment.this.a(R.string.NetworkError);
		    						showError(errMsg);
		                        }
		                        else if (error instanceof com.android.a.s) {
		                        	errMsg=BulkOrderFragment.this.a(R.string.ServerError);
		    						showError(errMsg);
		                        }
		                        else if (error instanceof com.android.a.a_2) {
		                        }
		                        else if (error instanceof com.android.a.m) {
		                        	errMsg=BulkOrderFragment.this.a(R.string.ServerError);
		    						showError(errMsg);
		                        }
		                        else if (error instanceof com.android.a.l) {
		                        	errMsg=BulkOrderFragment.this.a(R.string.NoConnectionError);
		    						showError(errMsg);
		                        }
		       	                else if (error instanceof com.android.a.t) {
		                        	errMsg=BulkOrderFragment.this.a(R.string.NoConnectionError);
		    						showError(errMsg);
		                        }
		        	               	                   
	                    	}
	                    	catch(Exception ex){}
	                    
	                    }
	                }){
	            
	                @Override
	                public Map<String, String> g() {
	                    return AppUtils.getHeaders();
	                };
	            };
	            
	            // 50 second timeout, one retry, backoff multiplier 1.
	            jsObjRequest.a(new com.android.a.e(50000,1,1));
	            jsObjRequest.a(true);
	            AppController.getInstance().addToRequestQueue(jsObjRequest);
	    }
	
	public void showError(String msg){
			  
	    	errorLayout.setVisibility(View.VISIBLE);
	    	errorText.setVisibility(View.VISIBLE);
	    	
	        Animation store_panelAnim=AnimationUtils.loadAnimation(k(), R.anim.fadein);
	        
	        errorText.setFocusable(true);    	
	    	errorText.setAnimation(store_panelAnim);
	    	errorText.setText(msg);

	    }	
	
	@Override
	public void u(){
		super.u();

		  toolbarTitle.setText("Photo Order History");
		  
		  progressLayout.setVisibility(View.VISIBLE);		
		  errorLayout.setVisibility(View.GONE);
          emptyLayout.setVisibility(View.GONE);    
          
          // A fresh list and adapter on every resume avoid duplicates, and the click listener
          // below reads this same list so positions match what is shown.
          orders=new ArrayList<ShippingInfo>();
          orderAdapter=new OrderAdapter(k(),orders); 
          orderList.setAdapter(orderAdapter);
			
          // The query is the customer number followed directly by the store query string, so its
          // format depends on storeQuery supplying the separator.
          String filter=sessionManager.getCustomerNo()+AppConstants.storeQuery(AppConstants.storeNo,AppConstants.storeKey);
          fetchOrders(filter); 
          
          orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position,
 					long id) {
 					                 	 					
 				Bundle intent=new Bundle();
				intent.putString("order_date",orders.get(position).getOrderDate());
				intent.putString("order_no",orders.get(position).getOrderCode());
			    
				((MainActivity) k()).showFragmentWithArgs(new OrderDetailsFragment2(), intent);


 			}
 		});	
		
	}
}
