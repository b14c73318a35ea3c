/*
 * Shows a JSON array of saved payment cards as rows of a list, each row built in code rather than
 * from a layout resource. The constructor makes one solid-colour placeholder bitmap per card
 * network, and every row shares them. getView builds a new row tree only when no recycled view is
 * given, and keeps the row's child views in a ViewHolder stored as the view's tag. It then fills
 * that holder from the card object at the requested position. setSelectedPosition stores one
 * highlighted index, and getView reads it on every bind to pick the row background.
 */
package com.sydavik.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavik.sdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView aligns text with Gravity.RIGHT instead of END, which this lint check would otherwise
 * report.
 */
@SuppressLint("RtlHardcoded")
public class CardListAdapter extends BaseAdapter {
    /** Class name * */
    private final String tag = this.getClass().getName();
    /**
     * Read on every getCount, getItem and getView call, so a null array throws a
     * NullPointerException as soon as the list asks for its count.
     */
    public JSONArray cards = null;
    /**
     * Each bitmap is created once in the constructor and the same instance is set on every row of
     * its network.
     */
    private Bitmap visaIcon, masterIcon, maestroIcon, amexIcon, dinersIcon, rupayIcon;
    /**
     * Attached only when a row view is first built, so a listener must be supplied before the list
     * creates its rows.
     */
    private View.OnTouchListener touchListener = null;
    /**
     * One params object is shared by every icon view: twice the dimension wide and the dimension
     * high, matching the bitmaps from icon.
     */
    private LinearLayout.LayoutParams iconLayoutParams;
    /** Activity Instance * */
    private Activity activity;
    /**
     * -1 means no row is highlighted; any other value is compared with the position in getView, so
     * an index outside the list highlights nothing.
     */
    private int selectedPosition = -1;
    public CardListAdapter(Activity activity, JSONArray cards, View.OnTouchListener cardItemOnTouchListener) {
        // Runs all field setup first, so the listener is the only extra state this constructor
        // adds.
        this(activity, cards);
        touchListener = cardItemOnTouchListener;
    }

    /**
     * The list of the given cards; the card networks' logos are plain placeholders, one solid
     * colour each, as wide as two lines of the row's text.
     */
    public CardListAdapter(Activity activity, JSONArray cards) {
        this.activity = activity;
        this.cards = cards;
        // getDimension returns pixels as a float; the cast truncates, for example 20.6 becomes 20.
        int size = (int) activity.getResources().getDimension(R.dimen.quick_pay_bank_size);
        iconLayoutParams = new LinearLayout.LayoutParams(size * 2, size);
        visaIcon = icon(size, Color.rgb(26, 31, 113));
        masterIcon = icon(size, Color.rgb(235, 0, 27));
        maestroIcon = icon(size, Color.rgb(0, 153, 223));
        amexIcon = icon(size, Color.rgb(46, 119, 188));
        dinersIcon = icon(size, Color.rgb(112, 112, 112));
        rupayIcon = icon(size, Color.rgb(9, 121, 59));
    }

    /**
     * Builds a 2*size by size ARGB bitmap filled with one colour; for a size of 24 that is 48 by
     * 24 pixels.
     */
    private static Bitmap icon(int size, int colour) {
        Bitmap icon = Bitmap.createBitmap(size * 2, size, Bitmap.Config.ARGB_8888);
        icon.eraseColor(colour);
        return icon;
    }

    /**
     * Passing -1 clears the highlight.
     */
    public final void setSelectedPosition(int i) {
    	new StringBuilder("Setting selected element as [").append(i).append("]");
        selectedPosition = i;
        // Makes the list bind its visible rows again, so the highlight moves without the caller
        // refreshing anything.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return cards.length();
    }

    @Override
    public final Object getItem(int position) {
        // org.json throws JSONException when there is no value at the index, so an out-of-range
        // position yields null here.
        Object object = null;
        try {
            object = cards.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which is the id hasStableIds reports as stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The row is split into two equal halves: weightSum 2 with each half weighted 1 at
            // zero width.
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setWeightSum(2F);
            LinearLayout leftLayout = new LinearLayout(activity);
            // The same params object is given to both halves, so changing it affects both.
            LinearLayout.LayoutParams halfParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F);
            leftLayout.setLayoutParams(halfParams);
            leftLayout.setId(123654790);
            leftLayout.setOrientation(LinearLayout.VERTICAL);
            // With weightSum 3 and each line weighted 1 at zero height, the left half is split
            // into three equal lines: icon and issuer, extra text, and name.
            leftLayout.setWeightSum(3F);
            leftLayout.setPadding(10, 10, 0, 10);
            LinearLayout rightLayout = new LinearLayout(activity);
            rightLayout.setLayoutParams(halfParams);
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            rightLayout.setPadding(10, 20, 10, 10);
            // Shared by all three left-hand lines.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1F);
            LinearLayout subLayout1 = new LinearLayout(activity);
            subLayout1.setGravity(Gravity.CENTER_VERTICAL);
            subLayout1.setLayoutParams(lineParams);
            LinearLayout subLayout2 = new LinearLayout(activity);
            subLayout2.setGravity(Gravity.CENTER_VERTICAL);
            subLayout2.setLayoutParams(lineParams);
            LinearLayout subLayout3 = new LinearLayout(activity);
            subLayout3.setGravity(Gravity.CENTER_VERTICAL);
            subLayout3.setLayoutParams(lineParams);
            RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            centerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            RelativeLayout rLayout = new RelativeLayout(activity);
            rLayout.setLayoutParams(centerParams);
            RelativeLayout rLayout2 = new RelativeLayout(activity);
            rLayout.setLayoutParams(centerParams);
            RelativeLayout rLayout3 = new RelativeLayout(activity);
            rLayout3.setLayoutParams(centerParams);
            LinearLayout itemLayout = new LinearLayout(activity);
            itemView = itemLayout;
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            viewHolder = new ViewHolder();
            viewHolder.networkIcon = new ImageView(activity);
            viewHolder.issuerText = new TextView(activity);
            ViewStyler.styleText(viewHolder.issuerText, true, activity);
            // getDimension gives pixels, and dividing by density gives the value in dp, which is
            // then used as sp so it follows the user's font scale. For example, 36 px at density 2
            // gives 18 sp, matching the icon height.
            viewHolder.issuerText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP,activity.getResources().getDimension(R.dimen.quick_pay_bank_size)/ activity.getResources().getDisplayMetrics().density);
            viewHolder.issuerText.setSingleLine(true);
            viewHolder.issuerText.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.typeText = new TextView(activity);
            viewHolder.typeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Right-hand texts fill their width and align right, so card type, masked number and
            // expiry line up on the row's right edge.
            viewHolder.typeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ViewStyler.styleText(viewHolder.typeText, activity);
            viewHolder.typeText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.quick_pay_bank_size)/ activity.getResources().getDisplayMetrics().density);
            viewHolder.nameText = new TextView(activity);
            ViewStyler.styleText(viewHolder.nameText, activity);
            viewHolder.nameText.setTextSize( android.util.TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.quick_pay_bank_size)/ activity.getResources().getDisplayMetrics().density);
            viewHolder.nameText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP,activity.getResources().getDimension(R.dimen.quick_pay_bank_size)/ activity.getResources().getDisplayMetrics().density);
            viewHolder.nameText.setSingleLine(true);
            viewHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);

            viewHolder.endText = new TextView(activity);
            viewHolder.endText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ViewStyler.styleText(viewHolder.endText, activity);
            viewHolder.endText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.quick_pay_bank_size)/activity.getResources().getDisplayMetrics().density);
            viewHolder.endText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            viewHolder.expiryText = new TextView(activity);
            viewHolder.expiryText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            viewHolder.expiryText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ViewStyler.styleText(viewHolder.expiryText, activity);
            subLayout1.addView(viewHolder.networkIcon, iconLayoutParams);
            subLayout1.addView(viewHolder.issuerText);
            viewHolder.extraText = new TextView(activity);
            viewHolder.nameText.setText("");
            subLayout2.addView(viewHolder.extraText);
            subLayout3.addView(viewHolder.nameText);
            leftLayout.addView(subLayout1);
            leftLayout.addView(subLayout2);
            leftLayout.addView(subLayout3);
            rLayout.addView(viewHolder.typeText);
            rLayout2.addView(viewHolder.endText);
            rLayout3.addView(viewHolder.expiryText);
            rightLayout.addView(rLayout);
            rightLayout.addView(rLayout2);
            rightLayout.addView(rLayout3);
            rowLayout.addView(leftLayout);
            rowLayout.addView(rightLayout);
            itemLayout.addView(rowLayout);
            // Only new rows get the listener; recycled rows keep the one set when they were built.
            if (touchListener != null) {
                itemView.setOnTouchListener(touchListener);
            }
            /** Tagging view holder for the performance * */
            itemView.setTag(viewHolder);

        } else {
            /** Get view holder back for performance * */
            viewHolder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        /** Must reuse the assignments since the view will be recycled * */
        try {
            // Each element must be a JSONObject; any other type throws a ClassCastException, which
            // neither catch block handles.
            JSONObject obj = (JSONObject) cards.get(position);
            // Visibility is reset first because a recycled row may have had its icon hidden for an
            // unknown network.
            viewHolder.networkIcon.setVisibility(View.VISIBLE);
            // The network name is compared case-insensitively, so "VISA" and "visa" both match.
            // Any other value hides the icon with GONE, and the issuer text then moves into its
            // space.
            if ("visa".equalsIgnoreCase(obj.get("cardnetwork").toString())) {
                viewHolder.networkIcon.setImageBitmap(visaIcon);
            } else if ("master".equalsIgnoreCase(obj.get("cardnetwork")
                    .toString())) {
                viewHolder.networkIcon.setImageBitmap(masterIcon);
            } else if ("maestro".equalsIgnoreCase(obj.get("cardnetwork")
                    .toString())) {
                viewHolder.networkIcon.setImageBitmap(maestroIcon);
            } else if ("amex".equalsIgnoreCase(obj.get("cardnetwork")
                    .toString())) {
                viewHolder.networkIcon.setImageBitmap(amexIcon);
            } else if ("diners".equalsIgnoreCase(obj.get("cardnetwork")
                    .toString())) {
                viewHolder.networkIcon.setImageBitmap(dinersIcon);
            } else if ("rupay".equalsIgnoreCase(obj.get("cardnetwork")
                    .toString())) {
                viewHolder.networkIcon.setImageBitmap(rupayIcon);
            } else {
                viewHolder.networkIcon.setVisibility(View.GONE);
            }
            // get throws JSONException for a missing key; the catch then leaves this field and
            // every later one unset for this bind.
            viewHolder.issuerText.setText(" " + obj.get("issuer").toString());
            // Only "cc", in any case, gives Credit Card; every other account type is shown as
            // Debit Card.
            if (obj.get("accounttype").toString().equalsIgnoreCase("cc")) {
                viewHolder.typeText.setText("Credit Card");
            } else {
                viewHolder.typeText.setText("Debit Card");
            }
            viewHolder.nameText.setText(obj.get("customername").toString());
            // Only the stored ending is shown after a fixed mask, for example "1234" becomes "****
            // 1234".
            viewHolder.endText.setText("**** " + obj.get("cardend").toString());
            viewHolder.expiryText.setText("expires on " + obj.get("expdate").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            viewHolder.issuerText.setText("testingDate");
        }


        // Both branches set a background because a recycled view may still carry the highlight
        // from the row it showed before.
        if (selectedPosition != -1 && position == selectedPosition) {
        	new StringBuilder("Found selected element as [").append(selectedPosition).append("]");
            itemView.setBackgroundColor(activity.getResources().getColor(R.color.bd_label_bg_clicked));
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        // Safe to claim only as long as ids stay equal to positions, as getItemId returns them.
        return true;
    }

    /**
     * Holds the six text and icon views of one row so rebinding a recycled row needs no view
     * lookups.
     */
    private static final class ViewHolder {
        public ImageView networkIcon;
        public TextView issuerText, typeText, nameText, endText, expiryText, extraText;
    }

}
