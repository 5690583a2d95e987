// Stand-in for MPAndroidChart's YAxis: holds the y axis switches and colour.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int gridColor;

    /** Grid lines on or off. */
    public void a(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** Axis line on or off. */
    public void b(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    /** Labels on or off. */
    public void c(boolean enabled) {
        this.drawLabels = enabled;
    }

    /** Grid line colour. */
    public void a(int color) {
        this.gridColor = color;
    }
}
