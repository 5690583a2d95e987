/*
 * Renders per-day usage as a stacked bar chart. onCreateView inflates the layout and configures
 * barChart. setChartData, called afterwards, builds one x label for each calendar day between two
 * timestamps and one two-part bar for each index of the incoming and outgoing lists. Bar colours
 * and stack labels are picked from the static UsageDetailsActivity.usageType, with the same grey
 * first segment in every case. setUserVisibleHint repeats the chart's c(1000) call each time the
 * fragment becomes visible, once the chart exists.
 */
package com.lorlarel.planhound;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DailyDetailsFragment extends Fragment {
    ArrayList<Long> values = new ArrayList<Long>();
    /**
     * Assigned in onCreateView; setChartData dereferences it, so setChartData must only run after
     * the view has been created.
     */
    public BarChart barChart;

    /**
     * Labels and bars are built independently: labels come from the time range, bars from list
     * positions. Bar i lines up with the i-th day only when the lists start on starttime's day and
     * hold one value per day.
     */
    protected void setChartData(long starttime, long endtime, ArrayList<Long> indatalist, ArrayList<Long> outdatalist) {
        ArrayList<String> xVals = new ArrayList<String>();

        Calendar cal_from = new GregorianCalendar();
        cal_from.setTimeInMillis(starttime);

        Calendar cal_to = new GregorianCalendar();
        cal_to.setTimeInMillis(endtime);

        // Moving the bound one day past endtime makes the last day inclusive. A starttime on the
        // 1st and an endtime on the 3rd, at the same time of day, yield labels for the 1st, 2nd
        // and 3rd.
        cal_to.add(Calendar.DATE, 1);

        Date currdate;
        // The loop advances cal_from itself, so after it ends cal_from no longer holds starttime.
        for (currdate = cal_from.getTime(); currdate.before(cal_to.getTime()); currdate = cal_from.getTime()) {
            Date perday = cal_from.getTime();
            // day-of-month and month name cut out of Date.toString()
            xVals.add(perday.toString().substring(8, 10) + "-" + perday.toString().substring(4, 7));
            cal_from.add(Calendar.DATE, 1);
        }

        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<com.github.mikephil.charting.data.BarEntry>();

        float inValue;
        com.github.mikephil.charting.data.BarEntry entry;
        // outdatalist must hold at least as many entries as indatalist.
        for (int i = 0; i < indatalist.size(); i++) {
            inValue = (float) indatalist.get(i);
            float outValue = (float) outdatalist.get(i);
            // Each entry is a stack of two floats at x index i, with the incoming value first and
            // the outgoing value second.
            entry = new com.github.mikephil.charting.data.BarEntry(new float[]{inValue, outValue}, i);
            entries.add(entry);
        }

        // If usageType matches none of the four types, dataSet stays null and the call to
        // dataSet.a(false) below throws.
        com.github.mikephil.charting.data.BarDataSet dataSet = null;
        // The four checks are separate ifs compared case-insensitively. Because the strings
        // differ, at most one matches, and that match builds a fresh data set from the same
        // entries.
        if (UsageDetailsActivity.usageType.equalsIgnoreCase("call")) {
            dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
            dataSet.a(new int[]{Color.parseColor("#ff888888"), Color.parseColor("#ff64d445")});
            dataSet.a(new String[]{"Local", "std"});

        }

        if (UsageDetailsActivity.usageType.equalsIgnoreCase("sms")) {
            dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
            dataSet.a(new int[]{Color.parseColor("#ff888888"), Color.parseColor("#ff34b0be")});
            dataSet.a(new String[]{"Local", "std"});
        }

        if (UsageDetailsActivity.usageType.equalsIgnoreCase("roam")) {
            dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
            dataSet.a(new int[]{Color.parseColor("#ff888888"), Color.parseColor("#ffeac838")});
            dataSet.a(new String[]{"Local", "std"});
        }

        if (UsageDetailsActivity.usageType.equalsIgnoreCase("data")) {
            dataSet = new com.github.mikephil.charting.data.BarDataSet(entries, "");
            dataSet.a(new int[]{Color.parseColor("#ff888888"), Color.parseColor("#ff2094bd")});
            // Only the data type uses the datain/dataout stack labels; the other three types share
            // Local/std.
            dataSet.a(new String[]{"datain", "dataout"});
        }

        ArrayList<com.github.mikephil.charting.data.BarDataSet> dataSets = new ArrayList<com.github.mikephil.charting.data.BarDataSet>();
        dataSet.a(false);

        // The chart gets a single data set, paired with the per-day labels.
        dataSets.add(dataSet);

        com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(xVals, dataSets);
        // Setting the data and then invalidating redraws the chart with the new bars.
        barChart.setData(data);
        barChart.invalidate();
        barChart.c(1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calldetail, container, false);
        this.barChart = (BarChart) rootView.findViewById(R.id.calldetailbar);
        barChart.setDescription("");

        barChart.setMaxVisibleValueCount(60);
        barChart.setDrawGridBackground(false);
        barChart.setPinchZoom(false);
        barChart.setHighlightEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDrawBarShadow(false);

        // The marker view is built from the custommaker layout, with the hosting activity as its
        // context.
        com.lorlarel.planhound.UsageMarkerView uv = new com.lorlarel.planhound.UsageMarkerView(getActivity(), R.layout.custommaker);
        barChart.setMarkerView(uv);
        barChart.setDrawValuesForWholeStack(true);
        barChart.setDrawValueAboveBar(true);

        barChart.getAxisLeft().a(false);

        barChart.getXAxis().a(false);
        barChart.getAxisRight().a(false);
        barChart.getXAxis().a(XAxis.XAxisPosition.BOTTOM);
        barChart.getAxisRight().d(false);
        com.github.mikephil.charting.components.Legend legend = barChart.getLegend();
        legend.b(8.0f);
        legend.a(com.github.mikephil.charting.components.Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.a(250f);
        legend.c(20f);
        legend.d(4f);

        barChart.c(1000);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // barChart stays null until onCreateView runs, and the visibility hint can arrive earlier.
        // This check keeps the call from running on a fragment that has no view yet.
        if (isVisibleToUser && this.barChart != null) {
            barChart.c(1000);
        }

    }
}
