/*
 * Shows a cart grouped by store. Each Product is a group whose header shows the store name and
 * total, and whose single child row holds a nested list of that product's Invoice items, driven by
 * a ProductCartAdapter. When the nested adapter reports a change, a callback here recomputes the
 * line amounts, the rounded group total and the count of items with positive quantity. It writes
 * these back onto the Invoices and the Product, refreshes the list and passes the result to an
 * OnCartChangeListener. The adapter holds the caller's own groups list, so removing an emptied
 * group also removes it from the caller's list.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.ExpandableListView;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Invoice;
import com.callatia.b2b_demo.model.Product;
import com.callatia.s244_myfamilymart.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CartAdapter extends AnimatedExpandableListView.AnimatedBaseExpandableAdapter {
	private Context context;
	private ArrayList<Product> groups = new ArrayList<Product>();
	private ArrayList<Invoice> childItems = new ArrayList<Invoice>();
	/**
	 * Holds the item list of whichever group was bound or recalculated most recently, and is
	 * reassigned on each bind and each callback.
	 */
	ArrayList<Invoice> currentItems = new ArrayList<>();
	private OnCartChangeListener listener = null;
	com.android.volley.toolbox.ImageLoader requestQueue =  AppController.getInstance().getImageLoader();
	ProductCartAdapter childAdapter;


	/**
	 * Stores the given list reference rather than a copy, and the listener may be null because
	 * every callback checks it first.
	 */
	public CartAdapter(Context context, ArrayList<Product> arrayList,
                       OnCartChangeListener listener) {
		this.context = context;
		this.groups = arrayList;
		this.listener = listener;
	}

	/**
	 * Reuses the recycled row when it is a ViewGroup; otherwise it inflates custom_cart_child
	 * without attaching it to a parent.
	 */
	private ViewGroup getChildContainer(View convertView, ViewGroup parent) {
		if (convertView instanceof ViewGroup) {
			return (ViewGroup) convertView;
		} else {
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_cart_child, null);
			return viewGroup;
		}
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertIew, final ViewGroup parent) {
		// Each group has exactly one child row, so this builds a fresh nested adapter over the
		// group's whole item list every time the row is bound.
		currentItems = new ArrayList<>();
		currentItems = groups.get(groupPosition).getItems();
		Log.d("chlist+",String.valueOf(childPosition));
		final ViewGroup container = getChildContainer(convertIew, parent);
		final ExpandableListView expansionsubchild = (ExpandableListView) container
				.findViewById(R.id.gridsecond);
		// Both callbacks capture groupPosition when the row is bound and look the group up again
		// when they run, so they act on whatever Product sits at that index at that time.
		childAdapter = new ProductCartAdapter(context, currentItems, new ProductCartAdapter.CartListener() {
			@Override
			public void onCartChanged(Integer val, String productPrice) {
				currentItems = groups.get(groupPosition).getItems();
				DecimalFormat df2 = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				double groupPrice = 0.0f;
				double newPrice = 0.0f;
                double newamount=0.0f;
				int count = 0;

                // This throws IndexOutOfBoundsException if val is outside the item list, before
                // any totals change.
                Invoice child=currentItems.get(val);

				Log.d("qunatity+",val+"/group"+String.valueOf(groupPosition)+"/"+String.valueOf(child.getQuantity()));

				for (int i = 0; i < currentItems.size(); i++) {
					Invoice child1 = currentItems.get(i);
					if (child1.getQuantity() > 0) {
						// A schemeId of 0 prices the item at offerPrice; any other value uses
						// schemePrice. A non-numeric schemeId or price string throws
						// NumberFormatException.
						if(Integer.parseInt(child1.getSchemeId()) == 0)
						{
							groupPrice = groupPrice + (child1.getQuantity() * Double.valueOf(child1.getOfferPrice()));
                            // The "#.00" Locale.US format rounds to two decimals with a dot
                            // separator. For example, quantity 3 at "2.50" gives 7.5, which is
                            // formatted as "7.50" and parsed back to 7.5.
                            newPrice = Double.parseDouble(df2.format(child1.getQuantity() * Double.valueOf(child1.getOfferPrice())));
                            newamount = Double.parseDouble(df2.format(child1.getQuantity() * Double.valueOf(child1.getOfferPrice())));

                        }
						else
						{
							groupPrice = groupPrice + (child1.getQuantity() * Double.valueOf(child1.getSchemePrice()));
                            newPrice = Double.parseDouble(df2.format(child1.getQuantity() * Double.valueOf(child1.getSchemePrice())));
                            newamount = Double.parseDouble(df2.format(child1.getQuantity() * Double.valueOf(child1.getSchemePrice())));
                        }

                        child1.setAmount(newPrice);
                        // The running total is rounded after each item, so items of 7.5 and 4.25
                        // give 7.5 and then 11.75.
                        groupPrice = Double.parseDouble(df2.format(groupPrice));
                        // This second call overwrites the first with the same amount, which
                        // follows the type, so special-priced items keep their special amount.
                        child1.setAmount(newamount);
						count++;
					}
				}

				// The count includes only items with quantity above zero, while the listener below
				// receives the size of the whole item list.
				groups.get(groupPosition).setTotal(Double.parseDouble(df2.format(groupPrice)));
				groups.get(groupPosition).setCount(String.valueOf(count));

				if (listener != null) {
					// In this callback the listener runs before the refresh, and the group is
					// never removed, even when its total is zero.
					listener.onCartChanged(currentItems.size(), groupPrice,groupPosition);
				}
				notifyDataSetChanged();

			}
		}, new ProductCartAdapter.QuantityListener() {
			@Override
			public void onQuantityChanged(Integer val, String productPrice) {
				currentItems = groups.get(groupPosition).getItems();
				DecimalFormat df2 = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				double groupPrice = 0.0f;
				double newPrice = 0.0f;
				int count = 0;

                Invoice child=currentItems.get(val);

				Log.d("qunatity+",val+"/group"+String.valueOf(groupPosition)+"/"+String.valueOf(child.getQuantity()));

				for (int i = 0; i < currentItems.size(); i++) {
					Invoice child1 = currentItems.get(i);
					if (child1.getQuantity() > 0) {
						if(Integer.parseInt(child1.getSchemeId()) == 0)
						{
							groupPrice = groupPrice + (child1.getQuantity() * Double.valueOf(child1.getOfferPrice()));
                            newPrice = Double.parseDouble(df2.format(child1.getQuantity() * Double.valueOf(child1.getOfferPrice())));

                        }
						else
						{
							groupPrice = groupPrice + (child1.getQuantity() * Double.valueOf(child1.getSchemePrice()));
                            newPrice = Double.parseDouble(df2.format(child1.getQuantity() * Double.valueOf(child1.getSchemePrice())));
                        }

                        // As in onCartChanged, the stored amount here follows the type, so
                        // special-priced items keep their special amount.
                        child1.setAmount(newPrice);
                        groupPrice = Double.parseDouble(df2.format(groupPrice));

                        count++;
					}
				}

				groups.get(groupPosition).setTotal(Double.parseDouble(df2.format(groupPrice)));
				groups.get(groupPosition).setCount(String.valueOf(count));

				// an emptied group is dropped from the cart
				if(groupPrice==0)
				{
					// After removal, the listener still receives the old groupPosition, which now
					// points to the next group or lies past the end of the list.
					groups.remove(groupPosition);
				}

				notifyDataSetChanged();

				if (listener != null) {
					listener.onCartChanged(currentItems.size(), groupPrice,groupPosition);
				}

			}
		});
		expansionsubchild.setAdapter(childAdapter);
		return container;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// One child per group, because that child hosts the nested list of all the group's items.
		return 1;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// As a side effect this replaces childItems with the group's item list, then returns the
		// item at childPosition.
		childItems =  groups.get(groupPosition).getItems();
		Log.d("-----","groups.get(groupPosition).getItems():"+groups.get(groupPosition).getItems());
		return childItems.get(childPosition);
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions are used as ids, and hasStableIds reports these as stable.
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Product groupHolder = (Product) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_cart_group, null);
		}
		TextView categoryName = (TextView) convertView
				.findViewById(R.id.txtname);
		TextView categoryPrice = (TextView) convertView.findViewById(R.id.txtrs);
		// The total is appended as a raw double, so a total of 7.5 shows as "7.5" after the
		// currency string rather than "7.50".
		categoryName.setText(groupHolder.getStoreName());

		categoryPrice.setText(context.getString(R.string.Rs) + groupHolder.getTotal());
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Receives the group's item-list size, its rounded total and the position of the group that
	 * changed.
	 */
	public interface OnCartChangeListener {
        void onCartChanged(int total, double totalPrice, int groupPosition);
    }
}
