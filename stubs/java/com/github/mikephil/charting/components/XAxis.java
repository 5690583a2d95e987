// Stand-in for MPAndroidChart's XAxis: holds the x axis switches, colour, position and labels.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends ComponentBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int textColor;
    private final List<String> labels = new ArrayList<String>();

    /** Grid lines on or off. */
    public void a(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** Axis line on or off. */
    public void b(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    /** Labels on or off. */
    public void e(boolean enabled) {
        this.drawLabels = enabled;
    }

    /** Label text colour. */
    public void b(int color) {
        this.textColor = color;
    }

    public void a(XAxisPosition position) {
        this.position = position;
    }

    /** The labels shown along the axis. */
    public void a(List<String> labels) {
        this.labels.clear();
        this.labels.addAll(labels);
    }
}
