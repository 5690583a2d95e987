// Stand-in for MPAndroidChart's LineChart: holds its line data and draws plain polylines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean highlightIndicatorEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        this.highlightIndicatorEnabled = enabled;
    }

    /** Animates both axes over the given milliseconds: here the lines are simply drawn again. */
    public void a(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Animates one axis over the given milliseconds: here the lines are simply drawn again. */
    public void b(int durationMillis) {
        invalidate();
    }

    /** The data changed: draw again. */
    public void u() {
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        int count = Math.max(2, data.getXVals().size());
        float max = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                max = Math.max(max, entry.g_());
            }
        }
        float step = getWidth() / (float) (count - 1);
        paint.setStrokeWidth(4f);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            Entry previous = null;
            for (Entry entry : set.getEntries()) {
                if (previous != null) {
                    canvas.drawLine(previous.getXIndex() * step, getHeight() - 20f - scaled(previous.g_(), max),
                            entry.getXIndex() * step, getHeight() - 20f - scaled(entry.g_(), max), paint);
                }
                previous = entry;
            }
        }
    }
}
