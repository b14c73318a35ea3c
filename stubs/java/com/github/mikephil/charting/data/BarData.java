package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Replacement for MPAndroidChart's BarData (not served here): the x labels and the series drawn
 * side by side at each label.
 */
public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /** The largest value of all series, which the chart scales the bars to. */
    public float getYMax() {
        // Starts at 0, so all-negative data gives 0 rather than its maximum.
        float max = 0;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        return max;
    }
}
