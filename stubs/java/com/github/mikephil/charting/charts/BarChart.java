/*
 * Draws bars straight from its BarData in onDraw, with none of MPAndroidChart's touch handling or
 * zooming.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

/**
 * Replacement for MPAndroidChart's BarChart (com.github.mikephil.charting, not served here): a
 * plain view that draws the bars it is given, the series side by side at each x label, scaled to
 * the largest value, with each bar's value above it, the x labels below and the description in
 * the corner. The animation is not played: the bars are drawn at full height.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * The durations are ignored and the chart is only redrawn, unlike MPAndroidChart, which grows
     * the bars over the given times.
     */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float labelHeight = 40f;
        float top = 60f;
        float bottom = getHeight() - labelHeight;
        float slot = (float) getWidth() / data.getXVals().size();
        int sets = Math.max(1, data.getDataSets().size());
        float barWidth = slot * 0.8f / sets;
        float max = data.getYMax() <= 0 ? 1 : data.getYMax();
        for (int s = 0; s < data.getDataSets().size(); s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (BarEntry entry : set.getYVals()) {
                float left = entry.getXIndex() * slot + slot * 0.1f + s * barWidth;
                float barTop = bottom - (bottom - top) * entry.getVal() / max;
                if (drawBarShadow) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(left, top, left + barWidth, bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(left, barTop, left + barWidth, bottom, paint);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize());
                paint.setTypeface(set.getValueTypeface());
                canvas.drawText(String.format(Locale.ROOT, "%.0f", entry.getVal()), left, barTop - 6, paint);
            }
        }
        paint.setTypeface(null);
        paint.setTextSize(24f);
        paint.setColor(xAxis.getTextColor());
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), i * slot + slot * 0.1f, getHeight() - 10, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, 10, 30, paint);
    }
}
