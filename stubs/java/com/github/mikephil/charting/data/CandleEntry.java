// Stand-in for MPAndroidChart's CandleEntry: an entry with a high value.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    CandleEntry(float high, int xIndex) {
        super(high, xIndex);
        this.high = high;
    }

    /** The high value. */
    public float b() {
        return high;
    }
}
