// Stand-in for MPAndroidChart's PieChart: holds its pie data and draws plain slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

public class PieChart extends Chart<PieData> {

    private Highlight[] highlighted;
    private boolean drawSliceText = true;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    /** Highlights the given values; null highlights none. */
    public void a(Highlight[] highs) {
        this.highlighted = highs;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSets().get(0);
        float total = 0;
        for (Entry entry : set.getEntries()) {
            total += entry.g_();
        }
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight()) - 8f;
        RectF oval = new RectF(4f, 4f, 4f + size, 4f + size);
        float start = 0;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = set.getEntries().get(i).g_() / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
