// Stand-in for MPAndroidChart's BarDataSet: stacked bar entries with stack labels.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private String[] stackLabels = {"Stack"};

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void a(String[] labels) {
        this.stackLabels = labels;
    }
}
