// Stand-in for MPAndroidChart's PieDataSet: slice entries with spacing and selection shift.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void b(float space) {
        this.sliceSpace = space;
    }

    public void c(float shift) {
        this.selectionShift = shift;
    }
}
