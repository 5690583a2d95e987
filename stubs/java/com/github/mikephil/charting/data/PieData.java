// Stand-in for MPAndroidChart's PieData: one slice set with its value text settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    private PercentFormatter formatter;
    private float valueTextSize = 13f;
    private int valueTextColor;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public void a(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void a(float size) {
        this.valueTextSize = size;
    }

    public void b(int color) {
        this.valueTextColor = color;
    }
}
