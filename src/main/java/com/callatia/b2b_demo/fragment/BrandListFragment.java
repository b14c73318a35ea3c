package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.BrandAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Credentials;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandListFragment extends android.support.v4.a.j
implements View.OnClickListener{

    private String firstArg;
    private String secondArg;

    GridView brandGrid;
    RelativeLayout progressLayout,errorLayout;
    NavigationView navigationView;

    FloatingActionButton filterFab;
    TextView errorText;
    ArrayList<Credentials>brands=new ArrayList<Credentials>();
    ArrayList<Credentials>allBrands=new ArrayList<Credentials>();
    SessionManager sessionManager;
     
    public boolean loading=true;
    public int selectedPosition=0;
    public int visibleCount=0;
    
    String storeNo,storeKey;

    MenuItem refreshItem,searchItem,menuSearchItem;
    
    BrandAdapter brandAdapter;  
    String userCode,fsoNo;
    String minAmount,showMessage,message,freeAmount,deliveryCharges,defaultAmount="0",dayNum;
    

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.fragment_brand_list, container, false);
                
        progressLayout=(RelativeLayout)view.findViewById(R.id.progrssbarload);

        e(true);
        
        brandGrid=(GridView)view.findViewById(R.id.gridbrand);
        
        errorLayout=(RelativeLayout)view.findViewById(R.id.errorlayout);
        errorText=(TextView)view.findViewById(R.id.txterrormsg);
        
        filterFab=(FloatingActionButton)view.findViewById(R.id.fab);
        
        navigationView=(NavigationView)k().findViewById(R.id.navigation_view);
        navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
        navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
        
        sessionManager=new SessionManager(k());
        userCode=sessionManager.getUserCode();
        fsoNo=sessionManager.getFsoNo();
                
        filterFab.setOnClickListener(this);
        // The fab stays hidden until some later step shows it, so the filter dialog in onClick is
        // unreachable from this screen while it stays invisible.
        filterFab.setVisibility(View.INVISIBLE);
        
        // Passes the activity to the empty attach override below, which does nothing with it.
        a(p());
        
        return view;
    }
		
	
    @Override
	public void a(android.support.v4.a.j fragment){
    	
    }
    
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) {
        	
        	this.firstArg = h().getString("param1");
        	this.secondArg = h().getString("param2");
        	        					
        	storeNo=AppConstants.storeNo;
        	storeKey=AppConstants.storeKey;

        	// Each amount falls back to "0" and the message fields to "" when the key is absent,
        	// so these strings are never null once arguments exist; if there are no arguments at
        	// all they stay null.
        	minAmount=this.h().getString("minamount","0").toString();
            freeAmount=this.h().getString("freeamount","0").toString();
            deliveryCharges=this.h().getString("delivery_charges","0").toString();
            showMessage=this.h().getString("show_message","").toString();
            message=this.h().getString("message","").toString();
            dayNum=this.h().getString("day_num","0").toString();
            
        	Log.v("Position", dayNum);
            
        }  
	}
    
	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
				
		refreshItem=menu.findItem(R.id.action_refresh);
		refreshItem.setVisible(false);
				
        searchItem=menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
                
        menuSearchItem=menu.findItem(R.id.menu_search);
        menuSearchItem.setVisible(false);
        
    }  

	/**
	 * Appends to brands rather than replacing it, so a second call (for example a cache hit after
	 * a network load) duplicates every entry unless the list is cleared first.
	 */
	public void showBrands(JSONArray response){
			
		try {
			// An empty array skips the loop and falls through to the size check, which shows the
			// no-brands message only when nothing was loaded earlier.
			if(response.length()>0){
				Log.d("respose",response.toString());
					for(int i = 0; i < response.length(); i++){
        	
						JSONObject obj = response.getJSONObject(i);
						Credentials brand=new Credentials();
						// optString yields "" for a missing key, but the log line below uses
						// getString, which throws for a missing brandname and lands in the catch
						// after earlier items were already added.
						brand.setBrandNo(obj.optString("brandno").toString());
						brand.setBrandName(obj.optString("brandname").toString());
						
						brands.add(brand);
				        Log.d("Brand Added", obj.getString("brandname"));
					}
				}
			
				if(brands.size()>0){
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
					// The adapter was built around this same list in d(), so notifying it is
					// enough for the grid to pick up the new entries.
					brandAdapter.notifyDataSetChanged();
					brandGrid.setVisibility(View.VISIBLE);
				}
				else{
					progressLayout.setVisibility(View.GONE);  
					showError("Sorry,No Brands Found!!");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				progressLayout.setVisibility(View.GONE);
				showError("Sorry,No Brands Found!!");				
			}
					
	}
        	
	@Override
	public boolean a(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {

	        // Reassigning brands here only changes this field; the adapter keeps the list it was
	        // constructed with, and filtering with "" is what restores the full view.
	        brands=new ArrayList<Credentials>();
	        brands=allBrands;
     		Log.d("Size",String.valueOf(brands.size()));
	        
	        brands=allBrands;  
	        brandAdapter.getFilter().filter("");
	        brandAdapter.notifyDataSetChanged();
    
		}	
		
		if (item.getItemId() == R.id.action_search) {
			Log.v("Search", "brand search");
			// Swaps the plain search icon for the expandable search item, and the collapse
			// listener below swaps them back.
			searchItem.setVisible(false);
            menuSearchItem.setVisible(true);
            menuSearchItem.expandActionView();
                    
            final SearchView searchView=(SearchView) menuSearchItem.getActionView();
            
            EditText et =(EditText)searchView.findViewById(R.id.search_src_text);
            et.setHintTextColor(l().getColor(R.color.windowBackground));
            
            
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.setQueryHint("Brand Search...");
            
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            // Use the app's own cursor drawable in the search field
            try {
	            // Reads a private TextView field by reflection; if the platform lacks it the
	            // exception is swallowed and the default cursor stays.
	            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
	            mCursorDrawableRes.setAccessible(true);
	            mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
            } catch (Exception e) {}
            
            searchView.setOnQueryTextListener(new SearchView.c_2() {
                @Override
                public boolean a(String query) {
                	
                    // Queries of two characters or fewer are ignored on submit and on every
                    // keystroke, so the grid keeps its previous filter until a third character is
                    // typed.
                    if(query.length()>2){
                    	
                    	errorLayout.setVisibility(View.GONE);
                    	
	                    AppUtils.hideKeyboard(searchView,k());
	                    
	                    brands=allBrands;
	                    brandAdapter.getFilter().filter(query.toString());
                    }
                    searchView.clearFocus();
                    // Returning false leaves default handling to the SearchView as well.
                    return false;
                }

                @Override
                public boolean b(String query) {
                	
                	if(query.length()>2){
                    	errorLayout.setVisibility(View.GONE);
	                    brands=allBrands;
	                    brandAdapter.getFilter().filter(query.toString());
                    }
                    return false;
                }
            });
           
            // On collapse the filter is cleared and the menu rebuilt; returning true from expand
            // lets the item open.
            android.support.v4.view.g.a(menuSearchItem, new android.support.v4.view.g.d() {
                @Override
                public boolean b(MenuItem item) {

			        brands=new ArrayList<Credentials>();
			        brands=allBrands;
			        Log.d("Size",String.valueOf(brands.size()));
			        
			        brands=allBrands;
			        brandAdapter.getFilter().filter("");
			        brandAdapter.notifyDataSetChanged();
		                
			        menuSearchItem.setVisible(false);
                    searchItem.setVisible(true);
		                
		            // Rebuilding the menu calls the menu-creation method above again, which resets
		            // refresh, search and search-field visibility.
		            k().invalidateOptionsMenu();
                    return false;
                }

                @Override
                public boolean a(MenuItem item) {
                    return true;
                }
            });

		}
		
	    return super.a(item);
	}	
	
	public void fetchBrands(String url){
    	
		// The cache key is the full request URL, so the same store and customer query hits the
		// same stored entry.
		com.android.a.b_2 cache=AppController.getInstance().getRequestQueue().d();
		String cachekey=a(R.string.domain_name)+a(R.string.Get_Brands)+url;
		com.android.a.b_2.a_2 entry=cache.a(cachekey);
		
		Log.d("TAG",cache.toString()+cachekey);
		
		// A cached entry is used with no check on its age, so brands are not refreshed from the
		// server while an entry exists.
		if (entry != null) {
			
		    try {
		        String cachedData = new String(entry.a, "UTF-8");
	        	JSONArray brandResponse = new JSONArray(cachedData.toString());

				Log.d("From Cache",cachedData.toString());
				showBrands(brandResponse);
	
			} catch (UnsupportedEncodingException e) {
			    e.printStackTrace();
			} catch (JSONException e) {
			    e.printStackTrace();
			}            	
		}
		else{
	        com.android.a.a.l req = new com.android.a.a.l(0,
	                cachekey, null,
	                new com.android.a.p.b_2<JSONArray>() {
	                    @Override
	                    public void a(JSONArray response) {
	                    	// A null body is treated like an empty result and shows the no-brands
	                    	// message.
	                    	if(response!=null){
	                    		showBrands(response);
	                    	}
	                    	else{
	        					progressLayout.setVisibility(View.GONE);              		
	        					showError("Sorry,No Brands Found!!");			                    		
	                    	}
	                    }
	                }, new com.android.a.p.a_2() {
	
	                    @Override
	                    public void a(com.android.a.u error) {
	        					
	                    	try{
		                        Log.d("VolleyTAG", "Error: " + error.getMessage());
		                        String errMsg="";
		                        
		                        if (error instanceof com.android.a.j) {
		                        	errMsg=BrandListFragment.this.a(R.string.NetworkError);
		                        	AppUtils.showAlert("Error",errMsg,k());
		                        }
		                        else if (error instanceof com.android.a.s) {
		                        	errMsg=BrandListFragment.this.a(R.string.ServerError);
		                        	AppUtils.showAlert("Error",errMsg,k());
		                        }
		                        else if (error instanceof com.android.a.a_2) {
		                        }
		                        else if (error instanceof com.android.a.m) {
		                        	errMsg=BrandListFragment.this.a(R.string.ServerError);
		                        	AppUtils.showAlert("Error",errMsg,k());
		                        }
		                        else if (error instanceof com.android.a.l) {
		                        	errMsg=BrandListFragment.this.a(R.string.NoConnectionError);
		                        	AppUtils.showAlert("Error",errMsg,k());
		                        }
		       	                else if (error instanceof com.android.a.t) {
		                        	errMsg=BrandListFragment.this.a(R.string.NoConnectionError);
		                        	AppUtils.showAlert("Error",errMsg,k());
		                        }

	                    	}
	                    	catch(Exception e){}
	                    
	                    }
	                }){
	            
	                @Override
	                public Map<String, String> g() {
	                    return AppUtils.getHeaders();
	                };
	            };
	            // 50 second timeout with one retry and a backoff multiplier of 1, so a slow server
	            // can hold the spinner for roughly 100 seconds.
	            req.a(new com.android.a.e(50000,1,1));
	            // Marks the response to be cached, which feeds the cache check at the top of this
	            // method on the next resume.
	            req.a(true);
	            AppController.getInstance().addToRequestQueue(req);

		}
       
    }

	public void showError(String msg){
		  
		// Errors here are swallowed, since this can run from a network callback after the view or
		// activity is gone.
		try{
    	errorLayout.setVisibility(View.VISIBLE);
    	errorText.setVisibility(View.VISIBLE);
    	
        Animation store_panelAnim=AnimationUtils.loadAnimation(k(), R.anim.fadein);
        
        errorText.setFocusable(true);    	
    	errorText.setAnimation(store_panelAnim);
    	errorText.setText(msg);
		}
		catch(Exception e) {}

    }	
	
	
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);

		// The adapter is bound to the brands list created with the fragment; every later load must
		// add into that same list object for the grid to see it.
		brandAdapter=new BrandAdapter(k(),brands);
		
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		brandGrid.setAdapter(brandAdapter);
		
		// equals here but contains in u(), so a user type that merely includes "Self" fetches by
		// customer number yet hides the add-outlet entry.
		if(AppConstants.userType.equals("Self")){
        	navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
        }
        else{
        	navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false); 
        }
		
		brandGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				View selectedView;
				@Override	
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					AppUtils.hideKeyboard(view,k());

					menuSearchItem.setVisible(false);
			        searchItem.setVisible(true);
			                
	                k().invalidateOptionsMenu();	
					
					// Only the last tapped cell is tracked, so a recycled grid cell can keep the
					// highlight after scrolling.
					if(selectedView!=null)
	                	selectedView.setBackgroundColor(l().getColor(R.color.windowBackground));
	                
	                view.setBackgroundColor(l().getColor(R.color.bg));
	                
					Credentials brand=brandAdapter.getBrand(position);
					selectedView=view;
					
					Log.d("search",brand.getBrandNo()+brand.getBrandName());
					
					Bundle args=new Bundle();
					args.putString("brand_no",brand.getBrandNo());
					
					// Stored globally as well as in the arguments, so other screens can read the
					// chosen brand without the bundle.
					AppConstants.brandNo=brand.getBrandNo();
					
	                CategoryFragment fragment = new CategoryFragment();
	                
	                android.support.v4.a.u fragmentTransaction = k().f().a();
	                fragmentTransaction.a(R.anim.slide_in_right,R.anim.slide_out_left);
	                fragment.g(args);
	                fragmentTransaction.b(R.id.frame, fragment);
	                // Added to the back stack so Back returns to this brand grid.
	                fragmentTransaction.a((String) null);
	                fragmentTransaction.c();
			
				}
			});

	}
	
	@Override
	public void onClick(View v){
		if (v == filterFab) {
			AppUtils.hideKeyboard(v,k());
			
			android.support.v7.app.d.a_2 builder=new android.support.v7.app.d.a_2(k(), R.style.MyAlertDialogTheme)
					.a(true);
					
			FrameLayout frameLayout=new FrameLayout(k());
			builder.b(frameLayout);
			final android.support.v7.app.d dl=builder.b();
			
			View v1=dl.getLayoutInflater().inflate(R.layout.custom_filter,frameLayout);
			ImageView imclose=(ImageView)v1.findViewById(R.id.imclose);
			
			RadioButton rbtnatoz=(RadioButton)v1.findViewById(R.id.rbtnatoz);
			RadioButton rbtnztoa=(RadioButton)v1.findViewById(R.id.rbtnztoa);
			RadioButton rbtnprice=(RadioButton)v1.findViewById(R.id.rbtnprice);
			final RadioGroup rbtnfilter=(RadioGroup)v1.findViewById(R.id.rbtnfilter);
			final RadioButton rbtnname=(RadioButton)v1.findViewById(R.id.rbtnname);
			TextView textViewtitle=(TextView)v1.findViewById(R.id.textViewtitle);
			TextView txtprice=(TextView)v1.findViewById(R.id.txtprice);
			
			final EditText etsearch=(EditText)v1.findViewById(R.id.etsearch);
			Button btnsubmit=(Button)v1.findViewById(R.id.btnsubmit);
			Button btnreset=(Button)v1.findViewById(R.id.btnreset);
			
			
			rbtnatoz.setVisibility(View.GONE);
			rbtnztoa.setVisibility(View.GONE);
			rbtnprice.setVisibility(View.GONE);
			
			rbtnname.setText("Retailer Name");
			textViewtitle.setText("Filter Retailer");
			etsearch.setHint("Enter Retailer Name");
			
			rbtnname.setVisibility(View.VISIBLE);
			
			
			btnsubmit.setOnClickListener(new View.OnClickListener() {	
				@Override	
				public void onClick(View v) {
					AppUtils.hideKeyboard(v,k());
			        brands=allBrands;
			         if(rbtnname.isChecked()){
						 brandAdapter.getFilter().filter(etsearch.getText().toString());
			         }
					 dl.dismiss();
				}
			});
			
			btnreset.setOnClickListener(new View.OnClickListener() {	
				@Override	
				public void onClick(View v) {
					
					brands=new ArrayList<Credentials>();
					
					brands=allBrands;
					Log.d("Size",String.valueOf(brands.size()));
					
					brands=allBrands;
					brandAdapter.getFilter().filter("");
					brandAdapter.notifyDataSetChanged();
					 dl.dismiss();
				}
			});

			imclose.setOnClickListener(new View.OnClickListener() {	
				@Override	
				public void onClick(View v) {
					 dl.dismiss();
				}
			});
			
			dl.show();
			
		}
		
		
	}

	@Override
	public void u(){
		super.u();
		
		// u() runs on every resume, so brands are fetched again each time; with the cache check in
		// fetchBrands this mostly re-reads the stored entry and appends it to the list.
		selectedPosition=0;
		
        k().invalidateOptionsMenu();
		
		 if(AppConstants.userType.contains("Self")){
			 fetchBrands("?Store_No="+AppConstants.storeNo+"&Cust_No="+sessionManager.getCustomerNo());
		 }         	
      	 else{
      		fetchBrands("?Store_No="+AppConstants.storeNo+"&FSO_No="+sessionManager.getFsoNo());
      	 }
		
	}
   
}
