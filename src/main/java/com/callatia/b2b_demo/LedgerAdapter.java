/*
 * Binds parallel lists of ledger entries to list rows. Each position takes its date, its
 * transaction type plus reference, its amount, its outstanding balance and its available credit
 * from the lists at that index. Money values get the R.string.Rs text in front and are shown with
 * two decimals, and any negative value is coloured red.
 */
package com.callatia.b2b_demo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callatia.s244_myfamilymart.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LedgerAdapter extends ArrayAdapter<String> {

	Context context;
	DecimalFormat decimalFormat;
	private ArrayList<String> dates;
	private ArrayList<String> transTypes, transRefs;
	private ArrayList<Double> amounts, availableCredits, outstandingBalances;

	/**
	 * The superclass gets dates, so dates sets the row count; every other list is read at the same
	 * index and must be at least as long, or getView throws IndexOutOfBoundsException.
	 */
	public LedgerAdapter(Context context,
                         ArrayList<String> dates,
                         ArrayList<String> transType,
                         ArrayList<Double> amounts,
                         ArrayList<Double> outstandingBalances,
                         ArrayList<Double> availableCredits,
                         ArrayList<String> transRefs
	) {
		super(context, 0, dates);
		this.transTypes = transType;
		this.context = context;
		this.amounts= amounts;
		this.dates = dates;
		this.outstandingBalances= outstandingBalances;
		this.availableCredits= availableCredits;
		this.transRefs= transRefs;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call, so red text set for one position does not carry over
		// to another.
		View row = mInflater.inflate(R.layout.ledger_list_items, null);

		TextView tvDate = (TextView) row.findViewById(R.id.txtdate);
		TextView transType = (TextView) row.findViewById(R.id.tv_TransType);
		final TextView amountView = (TextView) row.findViewById(R.id.amount);
		TextView outstandingBAmtLabelView = (TextView)row.findViewById(R.id.tv_Out_Bal_Amt);
		final TextView outstandingBAmtView = (TextView) row.findViewById(R.id.obamount);
		TextView availableCreditLabelView = (TextView)row.findViewById(R.id.tv_Avail_Credit);
		final TextView availableCreditView = (TextView) row.findViewById(R.id.availCredit);

		// Pattern "0.00" always shows two decimals: 1500.0 becomes "1500.00" and -12.5 becomes
		// "-12.50".
		decimalFormat = new DecimalFormat("0.00");
		tvDate.setText(dates.get(position));
		// Type and reference are joined directly, with no separator.
		transType.setText(transTypes.get(position) + transRefs.get(position));
		amountView.setText(context.getString(R.string.Rs) + decimalFormat.format(amounts.get(position)));
		outstandingBAmtView.setText(context.getString(R.string.Rs) + decimalFormat.format(outstandingBalances.get(position)));
		availableCreditView.setText(context.getString(R.string.Rs) + decimalFormat.format(availableCredits.get(position)));

		// Each figure is checked on its own, so a row can mix red and default colours; zero is not
		// shown in red.
		if(amounts.get(position) < 0)
			amountView.setTextColor(Color.RED) ;
		if(outstandingBalances.get(position) < 0)
			outstandingBAmtView.setTextColor(Color.RED);
		if(availableCredits.get(position) < 0)
			availableCreditView.setTextColor(Color.RED);

		return row;
	}
}
