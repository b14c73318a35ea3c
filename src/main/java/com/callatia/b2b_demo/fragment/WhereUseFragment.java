/*
 * Lists vehicle usage entries (make, model, year) for an item passed in the fragment arguments,
 * with a search action that narrows the list. onCreate reads a "caller" string and deserializes
 * "item" as either a Cart or an Invoice according to it. onCreateView copies each entry's make,
 * model and year into three parallel lists, which a VehicleUsageAdapter displays. Refresh and an
 * empty query rebuild the adapter from those full lists. Queries longer than two characters go
 * through filterList, which builds new lists and leaves the originals untouched.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.s244_myfamilymart.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WhereUseFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    com.callatia.b2b_demo.Util.SessionManager session;
    private View rootView;
    private Context context;
    /**
     * Holds makes, while companies holds models and emails holds years. The same index in all
     * three lists describes one usage entry, so they must always be filled together.
     */
    private ArrayList<String> names;
    private ArrayList<String> companies;
    private ArrayList<String> emails;
    Cart multiProductCart;
    com.callatia.b2b_demo.model.Invoice childCart;
    /**
     * Set from the arguments in onCreate. It decides which of multiProductCart or childCart is
     * filled.
     */
    String caller;
    ListView listView;
    MenuItem refreshItem;
    MenuItem searchItem;
    MenuItem menuSearchItem;
    String searchQuery;


    @Override
    public View onCreateView(LayoutInflater inflater,
                  final ViewGroup container,
                  final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_where_use, container, false);
        context = getActivity();
        session = new com.callatia.b2b_demo.Util.SessionManager(getActivity());
        setHasOptionsMenu(true);

        listView = (ListView) rootView.findViewById(R.id.WhereUseListView);

        names = new ArrayList<String>();
        companies = new ArrayList<String>();
        emails = new ArrayList<String>();

        // The two caller groups each fill the lists from their own model. For any other caller the
        // lists stay empty and an empty list is shown.
        if (caller.equals("MultiProductAdapter") || caller.equals("FavProductAdapter")) {
            for (int i = 0; i < multiProductCart.getWhereUse().size(); i++) {
                names.add(multiProductCart.getWhereUse().get(i).getMake());
                companies.add(multiProductCart.getWhereUse().get(i).getModel());
                emails.add(multiProductCart.getWhereUse().get(i).getYear());
            }
        }

        if (caller.equals("ChildCartAdapter")) {
            for (int i = 0; i < childCart.getWhereUse().size(); i++) {
                names.add(childCart.getWhereUse().get(i).getMake());
                companies.add(childCart.getWhereUse().get(i).getModel());
                emails.add(childCart.getWhereUse().get(i).getYear());
            }

        }

        com.callatia.b2b_demo.adapter.VehicleUsageAdapter vehicleusageAdapter = new com.callatia.b2b_demo.adapter.VehicleUsageAdapter(context, names, companies, emails);
        listView.setAdapter(vehicleusageAdapter);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            caller = getArguments().getString("caller");

            // "item" is cast to Cart for the MultiProductAdapter and FavProductAdapter callers and
            // to Invoice for ChildCartAdapter, so the caller string must match the type actually
            // stored.
            if (caller.equals("MultiProductAdapter") || caller.equals("FavProductAdapter")) {
                multiProductCart = (Cart) getArguments().getSerializable("item");
            }

            if (caller.equals("ChildCartAdapter")) {
                childCart = (com.callatia.b2b_demo.model.Invoice) getArguments().getSerializable("item");
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Shows refresh and menu_search and hides action_search, so the search entry opened by
        // onOptionsItemSelected is the one on display.
        refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(true);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);

        menuSearchItem = menu.findItem(R.id.menu_search);
        menuSearchItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh discards any filter by rebuilding the adapter from the full lists.
        if (item.getItemId() == R.id.action_refresh) {
            com.callatia.b2b_demo.adapter.VehicleUsageAdapter vehicleusageAdapter = new com.callatia.b2b_demo.adapter.VehicleUsageAdapter(context, names, companies, emails);
            listView.setAdapter(vehicleusageAdapter);
        }

        // The search view is configured and its listeners are replaced each time this item is
        // selected.
        if (item.getItemId() == R.id.menu_search) {
            Log.v("Search", "where use search");

            menuSearchItem.setVisible(true);
            menuSearchItem.expandActionView();
            final SearchView searchView = (SearchView) menuSearchItem.getActionView();
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

            searchEditText.setHintTextColor(getResources().getColor(R.color.windowBackground));//change searchview hint text color
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.setQueryHint("Make/Model Search...");//change hint of searchview text

            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

            // Change cursor color
            try {
                // Uses reflection to set TextView's private mCursorDrawableRes field so the search
                // cursor uses R.drawable.cursor. If the field cannot be found or set, the
                // exception is ignored and the default cursor remains.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
            } catch (Exception e) {
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // An empty query restores the full list, and a query of more than two
                    // characters filters. One or two characters leave the current list as it is:
                    // "fo" changes nothing, while "for" filters.
                    if (s.length() == 0) {
                        com.callatia.b2b_demo.adapter.VehicleUsageAdapter vehicleusageAdapter = new com.callatia.b2b_demo.adapter.VehicleUsageAdapter(context, names, companies, emails);
                        listView.setAdapter(vehicleusageAdapter);
                    } else if (s.length() > 2) {
                        AppUtils.hideKeyboard(searchView, context);
                        searchQuery = s.toString();
                        filterList(searchQuery);
                    }
                    // Clearing focus after submit closes the keyboard path, even when the query
                    // was too short to filter.
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if (s.length() == 0) {
                        com.callatia.b2b_demo.adapter.VehicleUsageAdapter vehicleusageAdapter = new com.callatia.b2b_demo.adapter.VehicleUsageAdapter(context, names, companies, emails);
                        listView.setAdapter(vehicleusageAdapter);
                    } else if (s.length() > 2) {
                        searchQuery = s.toString();
                        filterList(searchQuery);
                    }
                    return false;
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("here", "clicked");
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    Log.i("SearchView:", "onClose");
                    searchView.onActionViewCollapsed();
                    return false;
                }
            });

            android.support.v4.view.MenuItemCompat.setOnActionExpandListener(menuSearchItem, new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the search item expand.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // On collapse, menu_search is hidden and action_search shown, then the menu is
                    // invalidated so it is rebuilt.
                    menuSearchItem.setVisible(false);
                    searchItem.setVisible(true);
                    getActivity().invalidateOptionsMenu();
                    return false;
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }


    // Shows only the entries whose fields contain the query
    public void filterList(String query) {

        // Keeps an entry when any of its three fields contains the query, ignoring case. For
        // example, "civ" matches a model "Civic" through the lowercase comparison. The three
        // values are added together so the filtered lists stay index-aligned for the adapter.
        ArrayList<String> filteredNames = new ArrayList<>();
        ArrayList<String> filteredCompanies = new ArrayList<>();
        ArrayList<String> filteredEmails = new ArrayList<>();

        for (int i = 0; i < names.size(); i++) {
            if ((names.get(i).contains(query) || names.get(i).toLowerCase().contains(query.toLowerCase())) ||
                    (companies.get(i).contains(query) || companies.get(i).toLowerCase().contains(query.toLowerCase())) ||
                    (emails.get(i).contains(query) || emails.get(i).toLowerCase().contains(query.toLowerCase()))) {
                filteredNames.add(names.get(i));
                filteredCompanies.add(companies.get(i));
                filteredEmails.add(emails.get(i));
            }
        }
        com.callatia.b2b_demo.adapter.VehicleUsageAdapter vehicleusageAdapter = new com.callatia.b2b_demo.adapter.VehicleUsageAdapter(context, filteredNames, filteredCompanies, filteredEmails);
        listView.setAdapter(vehicleusageAdapter);


    }

    /**
     * The empty body means any click routed to this listener does nothing.
     */
    @Override
    public void onClick(final View view) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Sets the toolbar title on every resume, so it is restored after returning from another
        // screen.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.WhereUse));
    }


}
