/*
 * Shows the store's brands in a grid and opens a category screen for the tapped brand. onCreate
 * copies order-related values from the arguments, and onCreateView finds the views and hides
 * several drawer entries. onActivityCreated binds a BrandAdapter to the brands list, so that
 * adapter exists before onResume calls fetchBrands. fetchBrands either reads an unexpired Volley
 * cache entry for the brand URL or requests it from the server, and both paths hand the JSON array
 * to showBrands. Search and the filter dialog narrow the grid by passing text to the adapter's
 * filter, and the reset paths pass an empty string.
 */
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

/**
 * Handles its own clicks, but onClick acts only on the filter button.
 */
public class BrandListFragment extends android.support.v4.app.Fragment
implements View.OnClickListener{

    private String firstArg;
    private String secondArg;

    GridView brandGrid;
    RelativeLayout progressLayout,errorLayout;
    NavigationView navigationView;

    FloatingActionButton filterFab;
    TextView errorText;
    /**
     * The adapter created in onActivityCreated is given whichever list object this field holds at
     * that moment.
     */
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
    /**
     * Filled from the arguments in onCreate, and they stay null if the fragment has no arguments;
     * defaultAmount is the only one with an initial value.
     */
    String minAmount,showMessage,message,freeAmount,deliveryCharges,defaultAmount="0",dayNum;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
        // False because the fragment manager adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_brand_list, container, false);
                
        progressLayout=(RelativeLayout)view.findViewById(R.id.progrssbarload);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        
        brandGrid=(GridView)view.findViewById(R.id.gridbrand);
        
        errorLayout=(RelativeLayout)view.findViewById(R.id.errorlayout);
        errorText=(TextView)view.findViewById(R.id.txterrormsg);
        
        filterFab=(FloatingActionButton)view.findViewById(R.id.fab);
        
        // The drawer belongs to the hosting activity, so it is looked up there, and the four
        // entries below are hidden each time this view is created.
        navigationView=(NavigationView)getActivity().findViewById(R.id.navigation_view);
        navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
        navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
        
        sessionManager=new SessionManager(getActivity());
        userCode=sessionManager.getUserNo();
        fsoNo=sessionManager.getFsoNo();
                
        filterFab.setOnClickListener(this);
        // INVISIBLE hides the button but keeps its space in the layout; the filter dialog in
        // onClick opens from clicks on this button.
        filterFab.setVisibility(View.INVISIBLE);
        
        // getParentFragment is null when this fragment is not nested; the override below does
        // nothing with either value.
        onAttachFragment(getParentFragment());
        
        return view;
    }
		
	
    /**
     * Empty override of the support-library hook for child fragments, so the direct call in
     * onCreateView has no effect.
     */
    @Override
	public void onAttachFragment(android.support.v4.app.Fragment fragment){
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, storeNo, storeKey and the amount fields all stay null.
        if (getArguments() != null) {
        	
        	this.firstArg = getArguments().getString("param1");
        	this.secondArg = getArguments().getString("param2");
        	        					
        	// Copies the shared store values at creation time; onResume reads AppConstants.storeNo
        	// directly instead.
        	storeNo=AppConstants.storeNo;
        	storeKey=AppConstants.storeKey;

        	// Bundle.getString returns the default only when the key is missing or maps to null,
        	// so an argument holding an empty string stays empty rather than becoming "0".
        	minAmount=this.getArguments().getString("minamount","0").toString();
            freeAmount=this.getArguments().getString("freeamount","0").toString();
            deliveryCharges=this.getArguments().getString("delivery_charges","0").toString();
            showMessage=this.getArguments().getString("show_message","").toString();
            message=this.getArguments().getString("message","").toString();
            dayNum=this.getArguments().getString("day_num","0").toString();
            
        	Log.v("Position", dayNum);
            
        }  
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
				
		// The menu passed in must already contain these three ids, because each result is used
		// without a null check. The search action and the expandable search field take turns: one
		// is visible while the other is hidden.
		refreshItem=menu.findItem(R.id.action_refresh);
		refreshItem.setVisible(false);
				
        searchItem=menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
                
        menuSearchItem=menu.findItem(R.id.menu_search);
        menuSearchItem.setVisible(false);
        
    }  

	/**
	 * Clears brands and then fills it from the response, so a second call (for example a cache hit
	 * after a network load) replaces the earlier entries.
	 */
	public void showBrands(JSONArray response){
			
		try {
			brands.clear();
			// Notifying right after the clear empties the grid before the new entries are added.
			brandAdapter.notifyDataSetChanged();
			// An empty array skips the loop; brands is then empty, so the no-brands message shows.
			if(response.length()>0){
				Log.d("respose",response.toString());
					for(int i = 0; i < response.length(); i++){
        	
						// A non-object entry makes getJSONObject throw, which leads to the
						// no-brands message in the catch. optString returns "" for a missing key,
						// so an entry like {"brandno":"7"} becomes a brand with an empty name.
						JSONObject obj = response.getJSONObject(i);
						Credentials brand=new Credentials();
						brand.setBrandNo(obj.optString("brandno").toString());
						brand.setBrandName(obj.optString("brandname").toString());
						
						brands.add(brand);
				        Log.d("Brand Added", obj.getString("brandname"));
					}
				}
			
				if(brands.size()>0){
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
					// The adapter was built around this same list in onActivityCreated(), so
					// notifying it is enough for the grid to pick up the new entries.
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {

	        brands=new ArrayList<Credentials>();
	        brands=allBrands;
     		Log.d("Size",String.valueOf(brands.size()));
	        
	        brands=allBrands;  
	        // Every reset path here asks the adapter to drop the current query by filtering on the
	        // empty string. Filter.filter does its work off the main thread and publishes the
	        // result later, so the grid changes after this method returns.
	        brandAdapter.getFilter().filter("");
	        brandAdapter.notifyDataSetChanged();
    
		}	
		
		if (item.getItemId() == R.id.action_search) {
			Log.v("Search", "brand search");
			// The plain search action is swapped for the expandable search field; the collapse
			// listener below swaps them back.
			searchItem.setVisible(false);
            menuSearchItem.setVisible(true);
            menuSearchItem.expandActionView();
                    
            // The cast assumes the menu_search item's action view is the support SearchView.
            final SearchView searchView=(SearchView) menuSearchItem.getActionView();
            
            // search_src_text is the SearchView's own text field. It is looked up once as an
            // EditText for the hint colour and again as an AutoCompleteTextView for the cursor.
            EditText et =(EditText)searchView.findViewById(R.id.search_src_text);
            et.setHintTextColor(getResources().getColor(R.color.windowBackground));
            
            
            // Not iconified and focused from touch, so the field opens ready for typing rather
            // than as an icon.
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.setQueryHint("Brand Search...");
            
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            // Use the app's own cursor drawable in the search field
            try {
	            // mCursorDrawableRes is private to TextView and is reached by reflection. If the
	            // lookup or the set throws, the exception is dropped and the default cursor
	            // remains.
	            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
	            mCursorDrawableRes.setAccessible(true);
	            mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
            } catch (Exception e) {}
            
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                	
                    // Only queries of three or more characters filter: "ab" is ignored and "abc"
                    // is passed on.
                    if(query.length()>2){
                    	
                    	errorLayout.setVisibility(View.GONE);
                    	
	                    AppUtils.hideKeyboard(searchView,getActivity());
	                    
	                    brands=allBrands;
	                    brandAdapter.getFilter().filter(query.toString());
                    }
                    // Focus leaves the field after every submit, including ignored short queries.
                    searchView.clearFocus();
                    // False lets SearchView carry on with its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                	
                	// The same three-character rule applies while typing. Shortening the text to
                	// two characters or fewer changes nothing, so the last applied filter stays
                	// until the field collapses or a reset runs.
                	if(query.length()>2){
                    	errorLayout.setVisibility(View.GONE);
	                    brands=allBrands;
	                    brandAdapter.getFilter().filter(query.toString());
                    }
                    return false;
                }
            });
           
            // Registered each time the search action is chosen, replacing any earlier listener on
            // this item.
            android.support.v4.view.MenuItemCompat.setOnActionExpandListener(menuSearchItem, new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {

			        brands=new ArrayList<Credentials>();
			        brands=allBrands;
			        Log.d("Size",String.valueOf(brands.size()));
			        
			        brands=allBrands;
			        // Collapsing clears the filter so the grid shows every brand again.
			        brandAdapter.getFilter().filter("");
			        brandAdapter.notifyDataSetChanged();
		                
			        menuSearchItem.setVisible(false);
                    searchItem.setVisible(true);
		                
		            // Rebuilding the menu runs onCreateOptionsMenu again, which re-applies its
		            // visibility choices.
		            getActivity().invalidateOptionsMenu();
                    // True lets the search field close.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true allows the field to expand.
                    return true;
                }
            });

		}
		
	    return super.onOptionsItemSelected(item);
	}	
	
	public void fetchBrands(String url){
    	
		// Volley stores GET responses under their URL. Looking up the same string that becomes the
		// request URL below therefore finds what an earlier request cached.
		com.android.volley.Cache cache=AppController.getInstance().getRequestQueue().getCache();
		// The parts are joined with no separator: domain_name, then Get_Brands, then the query
		// string, for example "?Store_No=1&Cust_No=2".
		String cachekey=getString(R.string.domain_name)+getString(R.string.Get_Brands)+url;
		com.android.volley.Cache.Entry entry=cache.get(cachekey);
		
		Log.d("TAG",cache.toString()+cachekey);
		
		// A cached entry is used only while it has not expired; otherwise brands are fetched
		// from the server.
		if (entry != null && !entry.isExpired()) {
			
		    try {
		        // The cached bytes are the raw response body, decoded as UTF-8 and parsed as a
		        // JSON array. On this path showBrands runs synchronously, inside the onResume that
		        // called fetchBrands.
		        String cachedData = new String(entry.data, "UTF-8");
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
	        // GET with no request body. Volley parses the reply into a JSONArray and calls the
	        // listener on the main thread.
	        com.android.volley.toolbox.JsonArrayRequest req = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET,
	                cachekey, null,
	                new com.android.volley.Response.Listener<JSONArray>() {
	                    @Override
	                    public void onResponse(JSONArray response) {
	                    	if(response!=null){
	                    		showBrands(response);
	                    	}
	                    	else{
	        					progressLayout.setVisibility(View.GONE);              		
	        					showError("Sorry,No Brands Found!!");			                    		
	                    	}
	                    }
	                }, new com.android.volley.Response.ErrorListener() {
	
	                    @Override
	                    public void onErrorResponse(com.android.volley.VolleyError error) {
	        					
	                    	// Progress is hidden first. The error type then picks one of the app's
	                    	// string resources, shows it in an alert, and shows the same text in
	                    	// the panel.
	                    	try{
		                        progressLayout.setVisibility(View.GONE);
		                        Log.d("VolleyTAG", "Error: " + error.getMessage());
		                        String errMsg="";
		                        
		                        if (error instanceof com.android.volley.NetworkError) {
		                        	errMsg=BrandListFragment.this.getString(R.string.NetworkError);
		                        	AppUtils.showAlert("Error",errMsg,getActivity());
		                        }
		                        else if (error instanceof com.android.volley.ServerError) {
		                        	errMsg=BrandListFragment.this.getString(R.string.ServerError);
		                        	AppUtils.showAlert("Error",errMsg,getActivity());
		                        }
		                        else if (error instanceof com.android.volley.AuthFailureError) {
		                        	errMsg=BrandListFragment.this.getString(R.string.ServerError);
		                        	AppUtils.showAlert("Error",errMsg,getActivity());
		                        }
		                        else if (error instanceof com.android.volley.ParseError) {
		                        	errMsg=BrandListFragment.this.getString(R.string.ServerError);
		                        	AppUtils.showAlert("Error",errMsg,getActivity());
		                        }
		                        else if (error instanceof com.android.volley.NoConnectionError) {
		                        	errMsg=BrandListFragment.this.getString(R.string.NoConnectionError);
		                        	AppUtils.showAlert("Error",errMsg,getActivity());
		                        }
		       	                else if (error instanceof com.android.volley.TimeoutError) {
		                        	errMsg=BrandListFragment.this.getString(R.string.NoConnectionError);
		                        	AppUtils.showAlert("Error",errMsg,getActivity());
		                        }
		                        // Any other VolleyError type leaves errMsg empty, so the panel
		                        // appears with no text and no alert is shown.
		                        showError(errMsg);

	                    	}
	                    	catch(Exception e){
	                    		// Any exception in this block is printed and otherwise dropped.
	                    		e.printStackTrace();
	                    	}
	                    
	                    }
	                }){
	            
	                @Override
	                public Map<String, String> getHeaders() {
	                    // Volley calls getHeaders when sending, so the request carries whatever
	                    // AppUtils.getAuthHeaders returns.
	                    return AppUtils.getAuthHeaders();
	                };
	            };
	            // 50 000 ms timeout, one retry and backoff multiplier 1. A timed-out first attempt
	            // is retried with the timeout grown by 50 000 × 1, so the retry may wait up to 100
	            // 000 ms.
	            req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,1,1));
	            // Keeps the response in Volley's cache so the lookup at the top of this method can
	            // find it on a later call.
	            req.setShouldCache(true);
	            AppController.getInstance().addToRequestQueue(req);

		}
       
    }

	public void showError(String msg){
		  
		// Exceptions are caught and dropped, so a failure while showing the message does not
		// escape to the callback that called it.
		try{
    	errorLayout.setVisibility(View.VISIBLE);
    	errorText.setVisibility(View.VISIBLE);
    	
        Animation store_panelAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        
        errorText.setFocusable(true);    	
    	errorText.setAnimation(store_panelAnim);
    	errorText.setText(msg);
		}
		catch(Exception e) {}

    }	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// showBrands notifies this adapter, so it has to exist before onResume triggers
		// fetchBrands. The lifecycle runs onActivityCreated first.
		brandAdapter=new BrandAdapter(getActivity(),brands);
		
		// The progress panel stays visible until showBrands or an error path hides it.
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		brandGrid.setAdapter(brandAdapter);
		
		// equals here but contains in onResume(), so a user type that merely includes "Self"
		// fetches by customer number yet hides the add-outlet entry.
		if(AppConstants.loginType.equals("Self")){
        	navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
        }
        else{
        	navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false); 
        }
		
		brandGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				// Remembers the last tapped cell across clicks so its highlight can be cleared
				// when another cell is tapped; it is null before the first tap.
				View selectedView;
				@Override	
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					AppUtils.hideKeyboard(view,getActivity());

					// The position comes from the grid, so the brand is read through the adapter
					// that fills it rather than from the brands field.
					Credentials brand=brandAdapter.getRetailer(position);

					// An expanded search hides the toolbar's own views, which the next screen looks up.
					menuSearchItem.collapseActionView();
					menuSearchItem.setVisible(false);
			        searchItem.setVisible(true);
			                
	                getActivity().invalidateOptionsMenu();	
					
					if(selectedView!=null)
	                	selectedView.setBackgroundColor(getResources().getColor(R.color.windowBackground));
	                
	                view.setBackgroundColor(getResources().getColor(R.color.bg));
	                
					selectedView=view;
					
					Log.d("search",brand.getBrandNo()+brand.getBrandName());
					
					Bundle args=new Bundle();
					args.putString("brand_no",brand.getBrandNo());
					
					// The brand number is passed two ways: in the new fragment's arguments and in
					// the shared AppConstants.brandNo.
					AppConstants.brandNo=brand.getBrandNo();
					
	                CategoryFragment fragment = new CategoryFragment();
	                
	                android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
	                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
	                fragment.setArguments(args);
	                fragmentTransaction.replace(R.id.frame, fragment);
	                // On the back stack, so Back returns to this grid, and onResume then runs
	                // again and fetches the brands again.
	                fragmentTransaction.addToBackStack((String) null);
	                fragmentTransaction.commit();
			
				}
			});

	}
	
	@Override
	public void onClick(View v){
		if (v == filterFab) {
			AppUtils.hideKeyboard(v,getActivity());
			
			android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme)
					.setCancelable(true);
					
			// The dialog is given an empty FrameLayout, and the filter layout is inflated into it
			// below.
			FrameLayout frameLayout=new FrameLayout(getActivity());
			builder.setView(frameLayout);
			final android.support.v7.app.AlertDialog dl=builder.create();
			
			// Passing the FrameLayout as parent attaches the inflated filter layout to it
			// directly, which gives the dialog its content.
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
			
			
			// The sort options are hidden, leaving only the name filter, whose labels are set in
			// code.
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
					AppUtils.hideKeyboard(v,getActivity());
			        brands=allBrands;
			         // If the name option is not checked, submit only closes the dialog and leaves
			         // the current filter in place.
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
					// Reset clears the filter the same way collapsing the search field does, then
					// closes the dialog.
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
	public void onResume(){
		super.onResume();
		
		// onResume() runs on every resume, so brands are fetched again each time; fetchBrands
		// re-reads an unexpired stored entry or asks the server, and the list is reloaded.
		selectedPosition=0;
		
        // Rebuilding the menu on resume runs onCreateOptionsMenu again, so the search items are
        // back in their default state after another screen was shown.
        getActivity().invalidateOptionsMenu();
		
		 if(AppConstants.loginType.contains("Self")){
			 // With store 12 and customer 40 this asks for "?Store_No=12&Cust_No=40"; in the else
			 // branch the FSO number is sent as FSO_No instead.
			 fetchBrands("?Store_No="+AppConstants.storeNo+"&Cust_No="+sessionManager.getCustomerNo());
		 }         	
      	 else{
      		fetchBrands("?Store_No="+AppConstants.storeNo+"&FSO_No="+sessionManager.getFsoNo());
      	 }
		
	}
   
}
