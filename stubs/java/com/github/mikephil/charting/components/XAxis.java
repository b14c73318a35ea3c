package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Replacement for MPAndroidChart's XAxis (not served here): the colour of the x labels. */
public class XAxis {
    private int textColor = Color.BLACK;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
