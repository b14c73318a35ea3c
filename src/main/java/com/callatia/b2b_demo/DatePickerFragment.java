/*
 * Shows a date picker dialog that opens on today's date and writes the chosen date into a text
 * view as yyyy-MM-dd, with the month and day padded to two digits. The target view is kept in a
 * static field set by newInstance, so the dialog writes into the view passed to the most recent
 * newInstance call.
 */
package com.callatia.b2b_demo;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    String selectedDate;
    /**
     * Static, so every instance shares it; newInstance must run before a date is set.
     */
    private static  TextView dateView;

    public static DatePickerFragment newInstance(View pdateView) {
        dateView =(TextView) pdateView;
        return new DatePickerFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String d_option = "";
        // Always true, so the block below always runs and d_option always becomes "c".
        boolean flag = "".equals("");
        String pMonth = null, pDay = null;
        if(flag){
            // DatePicker months start at 0, so January arrives as 0 and becomes 1 here.
            month=month+1;

            if(month>=10){
                pMonth = String.valueOf(month);
            }
            if(day>=10){
                pDay = String.valueOf(day);
            }
            d_option = "c";

            // Values below 10 get a leading zero: month 3 and day 5 become "03" and "05".
            if(month < 10){
                pMonth = "0" + month;
                pMonth = String.valueOf(pMonth);
            }
            if(day < 10){
                pDay = "0" + day;
            }
        }

        if (d_option.equals("c")) {
            String a = year + "-" + pMonth + "-" + pDay;
            // Both formats use the same pattern, so parsing and then formatting gives back the
            // same text; if parsing fails, selectedDate keeps its earlier value.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat showFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date convertedDate;
            try {
                convertedDate = serverFormat.parse(a);
                selectedDate=showFormat.format(convertedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateView.setText(selectedDate);
        }
    }
}
