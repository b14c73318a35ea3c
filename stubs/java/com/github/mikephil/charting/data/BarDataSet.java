package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;

/**
 * Replacement for MPAndroidChart's BarDataSet (not served here): one series of bars with
 * the colours and value text the chart draws them in.
 */
public class BarDataSet {
    private final List<BarEntry> yVals;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private Typeface valueTypeface = Typeface.DEFAULT;

    /**
     * The label argument is dropped in this stub, unlike MPAndroidChart, whose BarDataSet keeps it
     * as the series label the chart's legend shows.
     */
    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public int getColor() {
        return color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
