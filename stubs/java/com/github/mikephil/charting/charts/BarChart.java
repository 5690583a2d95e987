// Stand-in for MPAndroidChart's BarChart: holds its bar data and draws plain stacked bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private MarkerView markerView;
    private int maxVisibleValueCount = 100;
    private boolean scaleYEnabled = true;
    private boolean drawBarShadow;
    private boolean drawValuesForWholeStack;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Animates the bars over the given milliseconds: here they are simply drawn again. */
    public void c(int durationMillis) {
        invalidate();
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setDrawValuesForWholeStack(boolean enabled) {
        this.drawValuesForWholeStack = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int count = Math.max(1, data.getXVals().size());
        float max = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.g_());
            }
        }
        float slot = getWidth() / (float) count;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                float bottom = getHeight() - 20f;
                float[] vals = entry.getVals();
                for (int i = 0; i < vals.length; i++) {
                    float top = bottom - scaled(vals[i], max);
                    paint.setColor(set.getColor(i));
                    float left = entry.getXIndex() * slot + slot * 0.1f;
                    canvas.drawRect(left, top, left + slot * 0.8f, bottom, paint);
                    bottom = top;
                }
            }
        }
    }
}
