/*
 * Shows products held as Cart objects in list rows. Each row has plus and minus buttons, an
 * editable count, a favourite toggle and a PDF link, and products whose cart id contains "Y" also
 * get a dialog of quantity slabs that sets the row's price. Quantity changes are written into the
 * Cart and reported to the two listener interfaces with the row position and the product's
 * userEmail. Favourite toggles go through updateCartItem into the static AppUtils.favoriteItems
 * list. ProductFilter matches allProducts by name text or by a "%min,max" price range, and swaps
 * in the list that getCount, getItem and getView read.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.Activity.ViewPdfActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends ArrayAdapter implements Filterable {
	Context context;
	AppUtils commonUtil;
	SessionManager loginChecker;
	/**
	 * Volley image loader taken from the application singleton when the adapter is built.
	 */
	com.android.volley.toolbox.ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Unfiltered source list that ProductFilter always searches. It stays the list given to the
	 * constructor even after a filter has narrowed products.
	 */
	private List<Cart> allProducts;
	/**
	 * List the rows are drawn from. After a filter with results it is replaced by the filtered
	 * list, so positions refer to this list, not to allProducts.
	 */
	private List<Cart> products = new ArrayList<Cart>();
	private QuantityIncreaseListener incrementListener = null;
	private QuantityDecreaseListener decrementListener = null;

	private ProductFilter productFilter = new ProductFilter();
	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<String> values = new ArrayList<String>();
	ConnectivityChecker preferences;

	/**
	 * Both products and allProducts start as the same list object, so edits to a Cart made by a
	 * row are seen through either reference.
	 */
	public ProductAdapter(Context context, List<Cart> products,
						  QuantityIncreaseListener incrementListener,
						  QuantityDecreaseListener decrementListener) {
		super(context, R.layout.custom_main_product, products);

		this.context = context;
		this.products = products;
		this.incrementListener = incrementListener;
		this.decrementListener = decrementListener;
		commonUtil = new AppUtils();
		this.products = products;
		loginChecker = new SessionManager(context);
		this.allProducts = products;
		this.context = context;
		this.preferences = new ConnectivityChecker(context);
	}


	@Override
	public boolean isEnabled(int position) {
		return true;
	}


	public Cart getProduct(int position) {
		return this.products.get(position);
	}

	/**
	 * Keeps at most one OrderRecord per user name in AppUtils.favoriteItems. Earlier entries for
	 * that name are removed first, and a new one is added only when increase is true, so passing
	 * false just removes.
	 */
	public void updateCartItem(Cart products, boolean increase) {
		// Builds the favourite record from the row's Cart fields plus the store settings currently
		// held in AppConstants, so the record carries the store values at the moment of the
		// toggle.
		OrderRecord order = new OrderRecord();
		order.setStoreNo(AppConstants.storeNo);
		order.setStoreName(AppConstants.storeName);
		order.setMinAmount(AppConstants.minOrderAmt);
		order.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
		order.setDeliveryCharges(AppConstants.deliveryCharge);
		order.setUserName(products.getUserName());
		order.setUserEmail(products.getUserEmail());
		order.setLang(products.getLang());
		order.setPlatform(products.getPlatform());
		order.setAppVersion(products.getAppVersion());
		order.setSource(products.getSource());
		order.setReferrer(products.getReferrer());
		order.setCampaign(products.getCampaign());
		order.setCoupons(products.getCoupons());
		order.setOffers(products.getOffers());
		order.setCouponCode(products.getCouponCode());
		order.setTotalAmount(products.getTotalAmount());
		order.setCurrencyCode(products.getCurrencyCode());
		order.setShippingFee(products.getShippingFee());
		order.setGrandTotal(products.getGrandTotal());
		order.setPayMode(products.getPayMode());
		order.setQuantity(products.getItemCount());
		// The amount is the quantity times the current price held in payMode. For example, 3 items
		// at "12.5" gives 37.5. A payMode that is not a number throws NumberFormatException here.
		order.setAmount(Double.valueOf(products.getItemCount() * Double.parseDouble(products.getPayMode().toString())));
		order.setCartNote(products.getCartNote());
		order.setCheckoutUrl(products.getCheckoutUrl());
		order.setSessionId(products.getSessionId());
		order.setTimestamp(products.getTimestamp());
		order.setToken(products.getToken());
		order.setDeviceId(products.getDeviceId());
		order.setStatus(products.getStatus());
		order.setMessage(products.getMessage());

		for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
			if (products.getUserName().equals(AppUtils.favoriteItems.get(i).getUserName())) {
				AppUtils.favoriteItems.remove(i);
			}
		}

		if (increase)
			AppUtils.favoriteItems.add(order);
	}

	@Override
	public int getCount() {
		return this.products.size();
	}

	@Override
	public Filter getFilter() {
		return this.productFilter;
	}

	@Override
	public Object getItem(int position) {
		return this.getProduct(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a row and wires all of its listeners on every call. Row state such as count, price
	 * and favourite flag is read from and written back to the Cart at that position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Prepares a slab dialog for this row before the row view is handled. It is only shown if
		// the product has slabs and the offers label is tapped.
		android.support.v7.app.AlertDialog.Builder slabBuilder = new android.support.v7.app.AlertDialog.Builder(getContext());
		final LayoutInflater slabInflater = LayoutInflater.from(this.getContext());
		final View slabView = slabInflater.inflate(R.layout.custom_slab_layout, null);
		final ListView listView = (ListView) slabView.findViewById(R.id.mainListView);
		ImageView slabClose = (ImageView) slabView.findViewById(R.id.btn_cancle_dialog_information);
		slabBuilder.setView(slabView);

		ChildViewHolder holder;

		LayoutInflater inflater = slabInflater;
		// Lookup view for data population
		if (inflater == null)
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row already carries a ChildViewHolder in its tag, so the view lookups and
		// font loading below run only for newly inflated rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_main_product, null);

			holder = new ChildViewHolder();

			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.imgproduct);
			holder.name = (TextView) convertView.findViewById(R.id.txtproduct);
			holder.volume= (TextView) convertView.findViewById(R.id.txtvolume);
			holder.unit = (TextView) convertView.findViewById(R.id.txtunit);
			holder.offerPrice = (TextView) convertView.findViewById(R.id.txtofferprice);
			holder.plusButton = (TextView) convertView.findViewById(R.id.imgplus);
			holder.minusButton = (TextView) convertView.findViewById(R.id.imgminus);
			holder.countInput = (EditText) convertView.findViewById(R.id.txtcount);
			holder.countInput.setText("");
			holder.discount = (TextView) convertView.findViewById(R.id.txtdiscount);
			holder.gst = (TextView) convertView.findViewById(R.id.txtgst);
			holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.txtfav);

			holder.offersLabel = (TextView) convertView
					.findViewById(R.id.txtOffers);

			holder.info = (TextView) convertView.findViewById(R.id.txtinfo);

			holder.pdf = (TextView) convertView.findViewById(R.id.txtpdf);

			// Icon font applied to the info and PDF labels, which display glyphs from it.
			Typeface font = Typeface.createFromAsset(
					this.context.getAssets(), "fonts/fontawesome.ttf");

			holder.info.setTypeface(font);
			holder.pdf.setTypeface(font);

			holder.slabsCloseIcon = (ImageView) convertView
					.findViewById(R.id.btn_cancle_dialog_slabs);

			holder.unitRate = (TextView) convertView
					.findViewById(R.id.txtunitrate);

			holder.offerRate = (TextView) convertView
					.findViewById(R.id.txtofferrate);

			holder.caseSize = (TextView) convertView
					.findViewById(R.id.txtcasesize);

			holder.nameLayout = (LinearLayout) convertView
					.findViewById(R.id.rl_prodName);

			convertView.setTag(holder);

		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		Cart rowItem = (Cart) this.products.get(position);

		// The position is stored in each control's tag because the listeners read it back with
		// v.getTag() when they report a change or look up the product.
		holder.plusButton.setTag(position);
		holder.minusButton.setTag(position);
		holder.countInput.setTag(position);
		holder.favoriteIcon.setTag(position);
		holder.countInput.setText(String.valueOf(rowItem.getItemCount()));

		// Image address is the domain string, then the product image path, then the Cart's
		// shippingFee value.
		Uri imageUri1 = Uri.parse(context.getString(R.string.domain_name)+ context.getString(R.string.Product_Image_Url) + rowItem.getShippingFee());

		holder.image.setImageURI(imageUri1);
		holder.name.setText(rowItem.getUserEmail());
		holder.volume.setText(rowItem.getCurrencyCode());
		holder.unit.setText(rowItem.getTotalAmount());
		holder.gst.setText(rowItem.getMessage());
		holder.offerPrice.setText(context.getString(R.string.Rs) +rowItem.getPayMode());
		holder.unitRate.setText(context.getString(R.string.Rs) +rowItem.getSessionId());
		holder.offerRate.setText(context.getString(R.string.Rs) +rowItem.getTimestamp());
		holder.caseSize.setText(rowItem.getStatus());

		//Logic for Offers click
		if (rowItem.getCartId().contains("Y")) {

			holder.offersLabel.setVisibility(View.VISIBLE);

				List<String> categories = new ArrayList<String>();
				// Header row for the slab dialog, with "Qty" right-aligned in 10 characters and
				// "Offer Price" right-aligned in 20.
				categories.add(String.format("%10s", "Qty") + String.format("%20s", "Offer Price"));

				int lenProduct;
				int max_len = 0;

				int quantity = rowItem.getItems().size();


				for (int itemNo = 0; itemNo < quantity; itemNo++) {
					CartItem2 item = rowItem.getItems().get(itemNo);
					String line = item.getProductCode()
							+ " - " + item.getProductName();

					lenProduct = line.length();

					if (lenProduct > max_len) {
						max_len = lenProduct;
					}
				}

				Log.v("len", String.valueOf(max_len));

				ArrayList<CartItem2> rowItems = new ArrayList<>();

				for (int itemNo = 0; itemNo < quantity; itemNo++) {
					rowItems.add(rowItem.getItems().get(itemNo));
				}

				// Fills the dialog's list with a copy of this product's slab items.
				listView.setAdapter(new SlabAdapter(context, rowItems));

			final android.support.v7.app.AlertDialog slabAlerts = slabBuilder.create();

			//setting the slab price for the current quantity
			if (rowItem.getCartId().contains("Y")) {

				int size = rowItem.getItems().size();
				String min_qPrice = "0.0", max_qPrice = "0.0";
				// Starting min_q at 99999 lets the first lower bound below it win. If every lower
				// bound is 99999 or more, min_qPrice stays "0.0", and if no upper bound is above
				// 0, max_qPrice stays "0.0".
				int min_q = 99999, max_q = 0;

				for (int itemNo = 0; itemNo < size; itemNo++) {
					CartItem2 item = rowItem.getItems().get(itemNo);

					if (Integer.parseInt(item.getProductCode()) < min_q) {
						min_q = Integer.parseInt(item.getProductCode());
						min_qPrice = item.getUnitPrice();
					}
				}

				for (int itemNo = 0; itemNo < size; itemNo++) {
					CartItem2 item = rowItem.getItems().get(itemNo);

					if (Integer.parseInt(item.getProductName()) > max_q) {
						max_q = Integer.parseInt(item.getProductName());
						max_qPrice = item.getUnitPrice();
					}
				}

				// Picks the price for the current count. For example, with slabs 1–9 at 10.0,
				// 10–49 at 9.0 and 50–99 at 8.0: a count of 0 or 1 gives 10.0, 20 falls in 10–49
				// and gives 9.0, and 120 is at least 99 and gives 8.0. A count between slabs that
				// no range covers leaves payMode unchanged.
				if (rowItem.getItemCount() <= min_q) {
					rowItem.setPayMode(min_qPrice);

				} else if (rowItem.getItemCount() < max_q) {
					for (int itemNo = 0; itemNo < size; itemNo++) {
						CartItem2 item = rowItem.getItems().get(itemNo);

						if ((rowItem.getItemCount() >= Integer.parseInt(item.getProductCode())) &&
								rowItem.getItemCount() <= Integer.parseInt(item.getProductName())) {
							rowItem.setPayMode(item.getUnitPrice());
							Log.v("slab", item.getUnitPrice());
							break;
						}
					}
				} else {
					rowItem.setPayMode(max_qPrice);
				}
			}

			// Redraws the offer price, because slab pricing may have changed payMode after it was
			// first set above.
			holder.offerPrice.setText(context.getString(R.string.Rs) +rowItem.getPayMode());

			// The close icon's listener is attached each time the dialog is shown, so it always
			// dismisses this row's dialog.
			holder.offersLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					slabAlerts.show();

					ImageView slabClose = (ImageView) slabView
							.findViewById(R.id.btn_cancle_dialog_slabs);

					slabClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							slabAlerts.dismiss();
						}
						});
				}
			});
		} else {
			holder.offersLabel.setVisibility(View.GONE);
		}

		// Discount text is the cartNote value followed by "%" and "OFF" on a second line.
		holder.discount.setText(rowItem.getCartNote() + "%" + "\n" + "OFF");

		// Hides the badge for zero or negative discounts. "NaN" parses to NaN, which is not <= 0,
		// so the contains check is what hides it. Text that does not parse, including "null",
		// throws and is hidden by the catch.
		try {
			if ((Double.valueOf(rowItem.getCartNote()) <= 0)
					|| rowItem.getCartNote().contains("null")  || rowItem.getCartNote().contains("NaN")) {
				holder.discount.setVisibility(View.INVISIBLE);
			} else {
				holder.discount.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			holder.discount.setVisibility(View.INVISIBLE);
		}
		Log.d("Out of Stock: ", rowItem.getCheckoutUrl());

		// Adds one to the count when logged in; a negative count is left as it is. Logged-out
		// users get an alert and the LoginFragment placed in R.id.frame. This path casts the
		// context to FragmentActivity, so the adapter must be built with one.
		holder.plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginChecker.isLoggedIn()) {
					if (rowItem.getItemCount() >= 0)
						rowItem.setItemCount(rowItem.getItemCount() + 1);

					holder.countInput.setText(String.valueOf(rowItem
							.getItemCount()));

					if (incrementListener != null)
						incrementListener.onQuantityChanged((Integer) v.getTag(), rowItem.getUserEmail());
				} else {
					AppUtils.showAlert("Error", context.getString(R.string.CartLoginError), context);

					LoginFragment newFragment = new LoginFragment();
					android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					transaction.replace(R.id.frame, newFragment);
					transaction.addToBackStack((String) null);
					transaction.commit();
				}
			}
		});

		// Takes one from the count but never below 0, then reports through the decrease listener.
		// The logged-out path is the same as for the plus button.
		holder.minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginChecker.isLoggedIn()) {
					if (rowItem.getItemCount() > 0)
						rowItem.setItemCount(rowItem.getItemCount() - 1);

					holder.countInput.setText(String.valueOf(rowItem
							.getItemCount()));

					if (decrementListener != null)
						decrementListener.onQuantityChanged((Integer) v.getTag(), rowItem.getUserEmail());
				} else {
					AppUtils.showAlert("Error", context.getString(R.string.CartLoginError), context);

					LoginFragment newFragment = new LoginFragment();
					android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					transaction.replace(R.id.frame, newFragment);
					transaction.addToBackStack((String) null);
					transaction.commit();
				}
			}
		});

		// An empty deviceId hides the PDF label. Otherwise tapping it opens ViewPdfActivity with
		// the product's userEmail passed as the "pdf_link" extra.
		if (rowItem.getDeviceId().equals("")) {
			holder.pdf.setVisibility(View.INVISIBLE);
		} else {
			holder.pdf.setVisibility(View.VISIBLE);

			holder.pdf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ViewPdfActivity.class);
					i.putExtra("pdf_link", rowItem.getUserEmail());
					context.startActivity(i);

				}
			});

		}
		// The favourite icon is hidden for the "FSO" login type and for logged-out users, but its
		// click listener is still attached below.
		if (AppConstants.loginType.equals("FSO") || !loginChecker.isLoggedIn()) {

			holder.favoriteIcon.setVisibility(View.INVISIBLE);

		} else {

			holder.favoriteIcon.setVisibility(View.VISIBLE);

		}

		// couponCode acts as the favourite flag: a value containing "0" adds the product to
		// AppUtils.favoriteItems and sets "1", anything else removes it and sets "0".
		// notifyDataSetChanged then redraws the heart icon.
		holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rowItem.getCouponCode().contains("0")) {
					updateCartItem(getProduct((Integer) v.getTag()), true);
					rowItem.setCouponCode("1");
				} else {
					updateCartItem(getProduct((Integer) v.getTag()), false);
					rowItem.setCouponCode("0");
				}
				notifyDataSetChanged();
			}
		});

		// Clears a lone "0" when the count box gains focus so the user can type a new count
		// without deleting it first.
		holder.countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					long id = v.getId();
					EditText textBox = (EditText) v;
					Log.v("getting focus", "here");
					if(textBox.getText().toString().equals("0"))
						textBox.setText("");
				}
			}
		});

		// Only the Done action is handled. The count is committed, the keyboard is hidden, the
		// slab price is recalculated and the change is reported. Other actions fall through to
		// return false, so the default handling runs.
		holder.countInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (loginChecker.isLoggedIn()) {
						Log.v("Next Button clicked", "here" + v.getText().toString());

						// Empty input means a count of 0. Text that Integer.parseInt cannot read
						// keeps the previous count.
						if(v.getText().toString().equals("")) {
							holder.countInput.setText("");
							rowItem.setItemCount(0);
						}
						else {
							try {
								rowItem.setItemCount(Integer.parseInt(v.getText().toString()));
							} catch (NumberFormatException e) {
								Log.v("count", "not a valid count: " + v.getText().toString());
							}
							holder.countInput.setText(String.valueOf(rowItem.getItemCount()));
						}

						//hiding keyboard
						InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (v.hasFocus()) {
							inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							v.clearFocus();
						}

						//calculating price against quantity logic
						if (rowItem.getCartId().contains("Y")) {

							int i = 0;
							int size = rowItem.getItems().size();
							String min_qPrice = "0.0", max_qPrice = "0.0";
							int min_q = 99999, max_q = 0;

							for (int itemNo = 0; itemNo < size; itemNo++) {
								CartItem2 item = rowItem.getItems().get(itemNo);

								if (Integer.parseInt(item.getProductCode()) < min_q) {
									min_q = Integer.parseInt(item.getProductCode());
									min_qPrice = item.getUnitPrice();
								}
							}

							for (int itemNo = 0; itemNo < size; itemNo++) {
								CartItem2 item = rowItem.getItems().get(itemNo);

								if (Integer.parseInt(item.getProductName()) > max_q) {
									max_q = Integer.parseInt(item.getProductName());
									max_qPrice = item.getUnitPrice();
								}
							}

							//Comparing entered quantity with the smallest and largest slab quantity
							if (rowItem.getItemCount() <= min_q) {
								holder.offerPrice.setText(min_qPrice);
								rowItem.setPayMode(min_qPrice);

							} else if (rowItem.getItemCount() < max_q) {
								for (i = 0; i < size; i++) {
									CartItem2 item = rowItem.getItems().get(i);

									if ((rowItem.getItemCount() >= Integer.parseInt(item.getProductCode())) &&
											rowItem.getItemCount() <= Integer.parseInt(item.getProductName())) {
										holder.offerPrice.setText(item.getUnitPrice());
										rowItem.setPayMode(item.getUnitPrice());
										Log.v("slab", item.getUnitPrice());
										break;
									}
								}
							} else {
								holder.offerPrice.setText(max_qPrice);
								rowItem.setPayMode(max_qPrice);
							}
						}

						// Reports the new count through the increase listener with the row
						// position taken from the edit box's tag.
						incrementListener.onQuantityChanged((Integer) v.getTag(), rowItem.getUserEmail());
						return true;
					} else {
						AppUtils.showAlert("Error", context.getString(R.string.CartLoginError), context);
						LoginFragment newFragment = new LoginFragment();
						android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						transaction.replace(R.id.frame, newFragment);
						transaction.addToBackStack((String) null);
						transaction.commit();
					}
				}
				return false;
			}
		});

		// Sets the heart image from the favourite flag each time the row is bound, so recycled
		// rows do not keep another product's icon.
		if (rowItem.getCouponCode().contains("1")) {
			holder.favoriteIcon.setImageResource(R.drawable.favorite);
		} else {
			holder.favoriteIcon.setImageResource(R.drawable.heart);
		}
		return convertView;
	}

	/**
	 * Called with the row position and the product's userEmail after the count goes up or is typed
	 * in.
	 */
	public interface QuantityIncreaseListener {
		void onQuantityChanged(Integer position, String string);
	}

	/**
	 * Called with the row position and the product's userEmail after the minus button lowers the
	 * count.
	 */
	public interface QuantityDecreaseListener {
		void onQuantityChanged(Integer position, String string);
	}

	/**
	 * Filters allProducts on a background thread and hands the matches to publishResults, which
	 * swaps them into products.
	 */
	private class ProductFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence recordID) {
			AppUtils.retryCount = 0;

			String filterString = recordID.toString().toLowerCase();
			filterString = filterString.trim();
			FilterResults results = new FilterResults();
			final List<Cart> list = ProductAdapter.this.allProducts;

			int count = list.size();
			final ArrayList<Cart> filterList = new ArrayList<Cart>();

			for (int i = 0; i < count; i++) {
				boolean filterable = false;
				if (filterString.length() > 0) {
										 /*For Price Range filter*/
					if (filterString.startsWith("%")) {
						String filterString2 = filterString.substring(1);
						// The bounds are split at the first comma after the "%". If the price or
						// either bound does not parse, all three fall back to 0.0, so that product
						// matches only when the check below passes with 0.0 for each.
						String filterString3 = filterString2.substring(0, filterString2.indexOf(","));
						String filterString4 = filterString2.substring(filterString2.indexOf(",") + 1);

						Double prdItem = 0.0;
						Double txtFilterString3 = 0.0;
						Double txtFilterString4 = 0.0;

						Log.d("filterString", filterString2+","+filterString3+","+filterString4);

						try {
							prdItem = Double.valueOf(list.get(i).getPayMode().toString());
							txtFilterString3 = Double.valueOf(filterString3.toString());
							txtFilterString4 = Double.valueOf(filterString4.toString());

						} catch (Exception e)  {
							prdItem = 0.0;
							txtFilterString3 = 0.0;
							txtFilterString4 = 0.0;
						}

						Log.d("filterString1", txtFilterString3 + "," + txtFilterString4);
						if (prdItem >= txtFilterString3 && prdItem <= txtFilterString4) {
							filterable = true;
						}
					}

					/* For Search filter */
					else if (filterString.toLowerCase().contains((list.get(i).getUserEmail().toString()).toLowerCase())

							|| (list.get(i).getUserEmail().toLowerCase())
							.contains(filterString.toLowerCase())) {

						filterable = true;

					}
				} else {
					filterList.add(list.get(i));
				}

				if (filterable) {
					AppUtils.retryCount = 1;
					filterList.add(list.get(i));
					Log.d("recordcount", String.valueOf(AppUtils.retryCount));
				}
			}
			results.values = filterList;
			results.count = filterList.size();

			return results;

		}

		/**
		 * Only a non-empty result replaces products and redraws the list. With no matches,
		 * products keeps its previous contents and the view is only invalidated.
		 */
		@Override
		protected void publishResults(CharSequence constraint,
					FilterResults results) {
			// Result to inform that the
			// object will be filtered.
			final boolean hasLastResult = results.count > 0;
			if(hasLastResult)
			{
				products =(ArrayList<Cart>)results.values;
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}
	}



	/**
	 * Caches the row's child views in the row's tag so getView does not repeat findViewById on
	 * recycled rows.
	 */
	static class ChildViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView volume;
		TextView unit;
		TextView offerPrice;
		TextView discount;
		TextView info;
		TextView pdf;
		TextView unitRate;
		TextView offerRate;
		TextView caseSize;
		TextView gst;
		TextView plusButton;
		TextView minusButton;
		EditText countInput;
		ImageView favoriteIcon;
		ImageView slabsCloseIcon;
		TextView offersLabel;
		LinearLayout nameLayout;

	}
}
