package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.model.Product2;
import com.callatia.s244_myfamilymart.R;

import java.util.List;

/**
 * Rows of a partial return: per order line a tick (selectReturn_cb), the quantity to return
 * (txtcount, with plus and minus between 0 and the line's returnable quantity, getQuantity) and a
 * reason (ReasonSpinner_return, with the text box edtReason_return for "Other"). The order card
 * reads these row views when the return is submitted, row i standing for line i. What the user
 * set is kept per line, so a row bound again shows it; the lines themselves are not changed.
 */
public class ReturnItemAdapter extends BaseAdapter {

    /** The same reasons as the full return; "Other" asks for a text. */
    static final String[] RETURN_REASONS = {"Incorrect Order", "Damaged Goods", "Faulty Goods", "Other"};

    private final Context context;
    private final List<Product2> products;
    /** When false, the offer rate of each line is hidden. */
    private final boolean showRates;
    private final ProductAdapter2.IncrementListener incrementListener;
    private final ProductAdapter2.DecrementListener decrementListener;
    /**
     * Per-line state, indexed like products and sized once here, so the list must keep its size
     * while this adapter is in use.
     */
    private final String[] quantities;
    private final boolean[] selected;
    /**
     * Index into RETURN_REASONS; 0, the first reason, until the user picks another.
     */
    private final int[] reasons;
    private final String[] reasonTexts;
    private LayoutInflater inflater;

    public ReturnItemAdapter(Context context, List<Product2> products, boolean showRates,
                             ProductAdapter2.IncrementListener incrementListener,
                             ProductAdapter2.DecrementListener decrementListener) {
        this.context = context;
        this.products = products;
        this.showRates = showRates;
        this.incrementListener = incrementListener;
        this.decrementListener = decrementListener;
        quantities = new String[products.size()];
        selected = new boolean[products.size()];
        reasons = new int[products.size()];
        reasonTexts = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            // A line starts with all of its returnable quantity.
            quantities[i] = String.valueOf(products.get(i).getQuantity());
            // Empty rather than null, so a row shows a blank box before anything is typed.
            reasonTexts[i] = "";
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ReturnItemViewHolder {
        SimpleDraweeView productImage;
        TextView productName, offerPrice, orderedCount, plus, minus;
        EditText count, reasonText;
        CheckBox select;
        Spinner reason;
        /** The line this row shows; the listeners write to it. */
        int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ReturnItemViewHolder holder;
        // Made on the first row and reused for the rest.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_return_item, parent, false);
            holder = new ReturnItemViewHolder();
            holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.imgproduct);
            holder.productName = (TextView) convertView.findViewById(R.id.txtproduct);
            holder.offerPrice = (TextView) convertView.findViewById(R.id.txtofferprice);
            holder.orderedCount = (TextView) convertView.findViewById(R.id.txtunit);
            holder.plus = (TextView) convertView.findViewById(R.id.imgplus);
            holder.minus = (TextView) convertView.findViewById(R.id.imgminus);
            holder.count = (EditText) convertView.findViewById(R.id.txtcount);
            holder.select = (CheckBox) convertView.findViewById(R.id.selectReturn_cb);
            holder.reason = (Spinner) convertView.findViewById(R.id.ReasonSpinner_return);
            holder.reasonText = (EditText) convertView.findViewById(R.id.edtReason_return);
            ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(context,
                    R.layout.support_simple_spinner_dropdown_item, RETURN_REASONS);
            reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.reason.setAdapter(reasonAdapter);
            // Listeners are attached once per inflated row, not per bind; they find their line
            // through holder.position, which each bind updates.
            addListeners(holder);
            convertView.setTag(holder);
        } else {
            holder = (ReturnItemViewHolder) convertView.getTag();
        }

        // The holder's position is set first, so the listeners fired by the values set below
        // write this line's own values back.
        holder.position = position;
        Product2 product = products.get(position);
        // The image URL is the domain, the product image path and the line's image name, held in
        // hsnCode.
        Uri uri = Uri.parse(context.getString(R.string.domain_name) + context.getString(R.string.Product_Image_Url) + product.getHsnCode());
        holder.productImage.setImageURI(uri);
        // Lines built by OrderDetailsFragment carry the description in category and the price in
        // productName.
        holder.productName.setText(product.getCategory());
        holder.offerPrice.setText(context.getString(R.string.Rs) + product.getProductName());
        holder.offerPrice.setVisibility(showRates ? View.VISIBLE : View.GONE);
        holder.orderedCount.setText(product.getUnit());
        // These setters fire the row's listeners, which write back the line's own stored values,
        // leaving them unchanged.
        holder.count.setText(quantities[position]);
        holder.select.setChecked(selected[position]);
        holder.reason.setSelection(reasons[position]);
        holder.reasonText.setText(reasonTexts[position]);
        // Set here as well as in the spinner listener, since a recycled row's spinner may report
        // no new selection.
        holder.reasonText.setVisibility(RETURN_REASONS[reasons[position]].equals("Other") ? View.VISIBLE : View.GONE);
        // The tags carry the line index to the increment and decrement listeners.
        holder.plus.setTag(position);
        holder.minus.setTag(position);
        return convertView;
    }

    /** The listeners of a new row; they act on the line the row shows at the time. */
    private void addListeners(final ReturnItemViewHolder holder) {
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, as the row may since have been bound to another line.
                int position = holder.position;
                // Text that is not a whole number counts as 0: plus then sets it to 1, minus
                // leaves it as typed.
                int count = countOf(position);
                // Caps the count at the line's returnable quantity; setText fires the watcher that
                // stores the new value.
                if (count < products.get(position).getQuantity()) {
                    holder.count.setText(String.valueOf(count + 1));
                }
                // The listener is told even when the count was already at its limit and did not
                // change.
                if (incrementListener != null) {
                    incrementListener.onCountChanged((Integer) v.getTag(), products.get(position).getCategory());
                }
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.position;
                int count = countOf(position);
                if (count > 0) {
                    holder.count.setText(String.valueOf(count - 1));
                }
                if (decrementListener != null) {
                    decrementListener.onCountChanged((Integer) v.getTag(), products.get(position).getCategory());
                }
            }
        });
        holder.count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the raw text, which may be empty or not a number; countOf reads such text
                // as 0.
                quantities[holder.position] = s.toString();
            }
        });
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Kept per line, so a recycled row shows the tick of the line it is bound to.
                selected[holder.position] = isChecked;
            }
        });
        holder.reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the chosen reason's index, not the line's.
                reasons[holder.position] = position;
                // The text box is only for "Other"; another reason clears it.
                if (RETURN_REASONS[position].equals("Other")) {
                    holder.reasonText.setVisibility(View.VISIBLE);
                } else {
                    holder.reasonText.setVisibility(View.GONE);
                    // Clearing fires the reason text watcher, so the stored text of the line is
                    // emptied too.
                    holder.reasonText.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        holder.reasonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reasonTexts[holder.position] = s.toString();
            }
        });
    }

    /** The quantity typed for a line, 0 when it is not a whole number. */
    private int countOf(int position) {
        try {
            // trim lets " 3 " read as 3; empty text or a number past the int range reads as 0.
            return Integer.parseInt(quantities[position].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
