// Stand-in for MPAndroidChart's DataSet: entries, a label, colours and a draw-values switch.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<E extends Entry> {

    private final List<E> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private boolean drawValues = true;

    public DataSet(List<E> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<E> getEntries() {
        return entries;
    }

    /** The colours, used in turn. */
    public void a(int[] colors) {
        this.colors = colors;
    }

    /** One colour for everything. */
    protected void setColor(int color) {
        this.colors = new int[]{color};
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /** Draw the values as text or not. */
    public void a(boolean enabled) {
        this.drawValues = enabled;
    }
}
