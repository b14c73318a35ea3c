package com.sydavik.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Stand-in for the payment gateway SDK's text styling (the SDK is not served): the plain dark text
 * of a list row, bold where asked.
 */
public final class ViewStyler {
    private ViewStyler() {
    }

    public static void styleText(TextView text, Activity activity) {
        styleText(text, false, activity);
    }

    public static void styleText(TextView text, boolean bold, Activity activity) {
        text.setTextColor(Color.rgb(33, 33, 33));
        text.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
