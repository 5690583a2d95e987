// Stand-in for MPAndroidChart's LineDataSet: line entries with colours, width and switches.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private int circleColor;
    private float lineWidth = 1f;
    private boolean drawFilled;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Line colour. */
    public void c(int color) {
        setColor(color);
    }

    /** Circle colour. */
    public void h(int color) {
        this.circleColor = color;
    }

    /** Fill below the line or not. */
    public void d(boolean enabled) {
        this.drawFilled = enabled;
    }

    public void b(float width) {
        this.lineWidth = width;
    }

    /** Circles at the values or not. */
    public void b(boolean enabled) {
        this.drawCircles = enabled;
    }
}
