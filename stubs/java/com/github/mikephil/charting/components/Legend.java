// Stand-in for MPAndroidChart's Legend: holds the legend's position and sizes.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float formSize = 8f;
    private float maxSizePercent = 0.95f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;

    public void a(LegendPosition position) {
        this.position = position;
    }

    /** Size of the coloured form beside each label. */
    public void b(float size) {
        this.formSize = size;
    }

    public void a(float size) {
        this.maxSizePercent = size;
    }

    /** Horizontal space between entries. */
    public void c(float space) {
        this.xEntrySpace = space;
    }

    /** Vertical space between entries. */
    public void d(float space) {
        this.yEntrySpace = space;
    }
}
