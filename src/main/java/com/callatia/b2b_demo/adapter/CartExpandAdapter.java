/*
 * Shows the cart as an expandable list with one group per store shipment. Each group has a single
 * child row, which hosts a nested FavProductAdapter list of that store's items. When a nested
 * item's quantity changes, the callback rewrites the shared AppUtils.cartItems list. It drops any
 * record for that article and, for a positive quantity, appends a fresh OrderRecord. The record is
 * priced from the offer, scheme or slab price and stamped with the group's store and delivery
 * settings. When a group's item list is found empty after a favorite is removed, the group is
 * dropped and the host is told through OnCartEmptyListener.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ExpandableListView;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Shipment;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class CartExpandAdapter extends AnimatedExpandableListView.AnimatedBaseExpandableAdapter {

    /**
     * Holds the caller's own list object, since the constructor assigns the reference. Group
     * positions index it, and onFavoriteRemoved removes entries from it, so the caller sees those
     * removals.
     */
    private ArrayList<Shipment> groups = new ArrayList<Shipment>();
    /**
     * Only written by getChild, as a holder for the items of the group it last looked up.
     */
    private ArrayList<Cart> childItems = new ArrayList<Cart>();

    private Context context;
    /**
     * Replaced by a new nested adapter on every getRealChildView call, so it refers to the most
     * recently bound group only.
     */
    FavProductAdapter childAdapter;
    ArrayList<Cart> currentItems = new ArrayList<>();
    com.android.volley.toolbox.ImageLoader requestQueue = AppController.getInstance().getImageLoader();
    /**
     * May be null; it is checked before onEmpty is called.
     */
    private OnCartEmptyListener emptyListener = null;

    public CartExpandAdapter(Context context, ArrayList<Shipment> cats, OnCartEmptyListener emptyListener) {
        super();
        this.context = context;
        this.groups = cats;
        this.emptyListener = emptyListener;

    }

    /**
     * Reuses a recycled row when it is a ViewGroup. Otherwise it inflates custom_cart_child with
     * no parent; that layout carries the nested list with id gridsecond.
     */
    private ViewGroup getChildContainer(View convertView, ViewGroup parent) {


        if (convertView instanceof ViewGroup) {
            return (ViewGroup) convertView;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup item = (ViewGroup) inflater.inflate(R.layout.custom_cart_child, null);

        return item;

    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // One child per group: a row that hosts the nested list of all that group's items, so 0 is
        // the only valid child position.
        return 1;
    }

    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The empty list built here is discarded at once; currentItems ends up as whatever the
        // group's getItems returns.
        currentItems = new ArrayList<>();
        currentItems = groups.get(groupPosition).getItems();
        Log.d("chlist+", String.valueOf(childPosition));
        final ViewGroup container = getChildContainer(convertView, parent);
        ExpandableListView childList = (ExpandableListView) container.findViewById(R.id.gridsecond);

        // A one-element array lets the anonymous listeners reach the nested adapter, which only
        // exists after the constructor call they are passed to. It is filled in after
        // construction.
        final FavProductAdapter[] groupAdapter = new FavProductAdapter[1];
        // onFavoriteRemoved checks the size of this list to decide whether the group is now empty.
        final ArrayList<Cart> groupItems = currentItems;
        childAdapter = new FavProductAdapter(context, currentItems, new FavProductAdapter.AddToCartListener() {
                    @Override
                    public void onAddToCart(Integer position, String quantity) {
                        // The quantity string argument is not read. The quantity always comes from
                        // item.
                        Cart item = groupAdapter[0].getProduct(position);
                        // Drops existing records for the same user name so at most one record per
                        // name survives. The index steps back after each removal, so the element
                        // that shifts into index i is checked too.
                        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                            OrderRecord rec = AppUtils.cartItems.get(i);
                            // Matching is on article number. Every record with the item's article
                            // number is removed, whatever store it belongs to.
                            if (item.getArticleNo().equals(rec.getArticleNo())) {
                                AppUtils.cartItems.remove(i--);
                            }
                        }

                        // The removal above runs for any quantity, so a quantity of 0 or less just
                        // takes the article out of the cart without adding a record.
                        if (item.getQuantity() > 0) {
                            OrderRecord rec = new OrderRecord();
                            rec.setArticleNo(item.getArticleNo());
                            rec.setArticleDesc(item.getArticleDesc());
                            rec.setMake(item.getMake());
                            rec.setModel(item.getModel());
                            rec.setYear(item.getYear());
                            rec.setOemNo(item.getOemNo());
                            rec.setBrandName(item.getBrandName());
                            rec.setSplitStoreNo(item.getSplitStoreNo());
                            rec.setMoreImages(item.getMoreImages());
                            rec.setWhereUse(item.getWhereUse());

                            rec.setFavoriteFlag(item.getFavoriteFlag());
                            rec.setSingleImage(item.getSingleImage());
                            rec.setUnit(item.getUnit());
                            rec.setVolume(item.getVolume());
                            rec.setUnitPrice(item.getUnitPrice());
                            rec.setOfferPrice(item.getOfferPrice());
                            rec.setSchemeId(item.getSchemeId());
                            rec.setSchemePrice(item.getSchemePrice());
                            rec.setSchemeName(item.getSchemeName());

                            rec.setQuantity(item.getQuantity());
                            // Store number and name, and further down the minimum, free and
                            // delivery amounts, come from the group's Shipment, not from the item.
                            rec.setStoreNo(groups.get(groupPosition).getStoreNo());
                            rec.setStoreName(groups.get(groupPosition).getStoreName());
                            double sub_total = 0.0;
                            String exgChange_rate;
                            // Scheme id 0 means no scheme, so the amount uses the offer price; any
                            // other id uses the scheme price. Example: quantity 3 at offer price
                            // "12.50" gives 37.5. A non-numeric scheme id or price makes parseInt
                            // or parseDouble throw NumberFormatException.
                            if (Integer.parseInt(rec.getSchemeId()) == 0) {
                                sub_total = rec.getQuantity();
                                exgChange_rate = rec.getOfferPrice();
                            } else {
                                sub_total = rec.getQuantity();
                                exgChange_rate = rec.getSchemePrice();
                            }

                            double exchage_rate = Double.parseDouble(exgChange_rate.toString());

                            sub_total = sub_total * exchage_rate;

                            rec.setAmount(sub_total);
                            rec.setMinAmount(groups.get(groupPosition).getMinAmount());
                            rec.setFreeAmount(groups.get(groupPosition).getFreeAmount());
                            rec.setDeliveryCharges(groups.get(groupPosition).getDeliveryCharges());
                            rec.setUnitRate(item.getUnitRate());
                            rec.setOfferRate(item.getOfferRate());
                            rec.setTechSpec(item.getTechSpec());
                            rec.setProductPdf(item.getProductPdf());
                            // These copy the item's case size and GST.
                            rec.setCaseSize(item.getCaseSize());
                            rec.setGst(item.getGst());
                            rec.setSlabs(item.getSlabs());
                            rec.setHasSlabsFlag(item.getHasSlabsFlag());

                            // Pick the slab value that matches the quantity
                            if (item.getHasSlabsFlag().contains("Y")) {
                                // min and max end as the lowest minQuantity and the highest
                                // maxQuantity over all slabs, each with its slab's price, and ties
                                // keep the first slab. With an empty slab list, min stays 99999
                                // and minvalue stays "0.0", so any quantity up to 99999 gets price
                                // 0.0.
                                int min = 99999;
                                int max = 0;
                                String minvalue = "0.0";
                                String maxvalue = "0.0";
                                int slabs = item.getSlabs().size();
                                for (int i = 0; i < slabs; i++) {
                                    CartItem2 m = item.getSlabs().get(i);
                                    if (Integer.parseInt(m.getMinQuantity()) < min) {
                                        min = Integer.parseInt(m.getMinQuantity());
                                        minvalue = m.getSkOfferPrice();
                                    }
                                }
                                for (int i = 0; i < slabs; i++) {
                                    CartItem2 m = item.getSlabs().get(i);
                                    if (Integer.parseInt(m.getMaxQuantity()) > max) {
                                        max = Integer.parseInt(m.getMaxQuantity());
                                        maxvalue = m.getSkOfferPrice();
                                    }

                                }

                                // Example: slabs 1-9 at 10.0, 10-49 at 9.0 and 50-999 at 8.0 give
                                // min 1 and max 999. Quantity 20 falls through to the loop, which
                                // picks 10-49, so the amount is 20 × 9.0 = 180.0. Quantity 1 takes
                                // the min price 10.0.
                                if (item.getQuantity() <= min) {
                                    // The slab price is written onto the Cart item itself, and
                                    // only then copied to the record.
                                    item.setOfferPrice(minvalue);
                                } else if (item.getQuantity() >= max) {
                                    item.setOfferPrice(maxvalue);
                                } else {
                                    // The first slab whose inclusive range holds the quantity
                                    // wins. A quantity that falls in a gap between slabs matches
                                    // none, and the item keeps its earlier offer price.
                                    for (int i = 0; i < slabs; i++) {
                                        CartItem2 me = item.getSlabs().get(i);
                                        if (item.getQuantity() < Integer.parseInt(me.getMinQuantity()) || item.getQuantity() > Integer.parseInt(me.getMaxQuantity())) {

                                        } else {
                                            item.setOfferPrice(me.getSkOfferPrice());
                                            Log.v("slab", me.getSkOfferPrice());
                                            break;
                                        }
                                    }

                                }
                                rec.setOfferPrice(item.getOfferPrice());
                                if (Integer.parseInt(rec.getSchemeId()) == 0) {
                                    rec.setAmount(rec.getQuantity() * Double.parseDouble(rec.getOfferPrice()));
                                }
                            }
                            // Appended at the end, so an updated article moves to the end of the
                            // cart list.
                            AppUtils.cartItems.add(rec);

                        }

                        // Redraws the nested list after the item's offer price may have changed.
                        groupAdapter[0].notifyDataSetChanged();
                    }
                }, new FavProductAdapter.ProductActionListener() {
                }, new FavProductAdapter.FavoriteRemovedListener() {
                    @Override
                    public void onFavoriteRemoved() {
                        // groupPosition is the position captured when this child view was bound.
                        // onEmpty fires whenever one group empties, even if other groups still
                        // hold items.
                        if (groupItems.size() <= 0) {
                            groups.remove(groupPosition);
                            notifyDataSetChanged();
                            if (emptyListener != null) {
                                emptyListener.onEmpty();
                            }
                        }
                    }
                }
        );

        // Must be set before any callback runs, because onAddToCart and the redraw both read
        // groupAdapter[0].
        groupAdapter[0] = childAdapter;
        childList.setAdapter(childAdapter);

        return container;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group's items on every call, and childPosition indexes those items
        // directly.
        childItems = groups.get(groupPosition).getItems();
        return childItems.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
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
        final Shipment cats = (Shipment) getGroup(groupPosition);


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_cart_group, null);
        }

        final TextView nameText = (TextView) convertView.findViewById(R.id.txtname);
        TextView priceText = (TextView) convertView.findViewById(R.id.txtrs);

        nameText.setText(cats.getStoreName());
        priceText.setText(context.getString(R.string.Rs) + cats.getSubTotal());
        // The subtotal text is set but the view is INVISIBLE, which hides it while keeping its
        // space in the layout.
        priceText.setVisibility(View.INVISIBLE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Implemented by the host to react when a store group loses its last item.
     */
    public interface OnCartEmptyListener {
        void onEmpty();
    }
}
