/*
 * Draws a cumulative usage line chart. buildChartData turns a date range and per-day unit counts
 * into chart data: one x label per day and a running total as the y value, colored by
 * UsageDetailsActivity.usageType. setupChart applies display options and binds that data to the
 * chart view found in onCreateView, so it can only run after the view exists.
 */
package com.lorlarel.planhound;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CumulativeDetailsFragment extends Fragment
 {
     public LineChart     chart;

     /**
      * The x labels come from Date.toString, which begins "EEE MMM dd". Characters 8-10 are the
      * day and 4-7 are the month, so "Tue Mar 05 10:00:00 …" becomes "05-Mar".
      */
     public LineData buildChartData(Long start_date,Long end_date,ArrayList<Long> total_units)
     {
         // x-axis labels

         int i=0;

         ArrayList<String> xVals = new ArrayList<String>();
         Calendar day = new GregorianCalendar();
         day.setTimeInMillis(start_date);


         Calendar dayAfterEnd = new GregorianCalendar();
         dayAfterEnd.setTimeInMillis(end_date);
         // Moves the bound one day past end_date so the end day itself gets a label; start Mar 1
         // and end Mar 3 give three labels.
         dayAfterEnd.add(Calendar.DATE,1);
         Date endExclusive=dayAfterEnd.getTime();
         Date date_cal;

         while (day.getTime().before(endExclusive))
         {

             date_cal = day.getTime();
             String s=date_cal.toString();
             s= s.substring(8,10)+"-"+s.substring(4,7);
             day.add(Calendar.DATE,1);

             xVals.add(s);
         }

         // y-axis data: running total of the units
         float vl;
         // Accumulates units into a running total indexed by position, so units [2, 3, 0, 5] give
         // y values 2, 5, 5, 10 at x indexes 0 to 3.
         float total=0;
         ArrayList<Entry> yVals = new ArrayList<Entry>();
         for(i=0;i<total_units.size();i++)
         {
           vl=Float.valueOf(total_units.get(i).longValue());
           total=total+vl;
             yVals.add(new Entry(total, i));
         }

         LineDataSet dataSet;
         dataSet = new LineDataSet(yVals, "");
         // Each recognised usage type passes its own color value to both calls; a type matching
         // none of the four branches skips them.
         if(UsageDetailsActivity.usageType.equalsIgnoreCase("call"))
         {
             dataSet.c(Color.parseColor("#ff64d445"));
             dataSet.h(Color.parseColor("#ff64d445"));
         }

         if(UsageDetailsActivity.usageType.equalsIgnoreCase("sms"))
         {
             dataSet.c(Color.parseColor("#ff34b0be"));
             dataSet.h(Color.parseColor("#ff34b0be"));
         }

         if(UsageDetailsActivity.usageType.equalsIgnoreCase("roam"))
         {
             dataSet.c(Color.parseColor("#ffeac838"));
             dataSet.h(Color.parseColor("#ffeac838"));
         }

         if(UsageDetailsActivity.usageType.equalsIgnoreCase("data"))
         {
             dataSet.c(Color.parseColor("#2094bd"));
             dataSet.h(Color.parseColor("#2094bd"));

         }
         assert dataSet != null;
         dataSet.d(true);
         dataSet.b(4f);
         dataSet.b(false);
         dataSet.a(false);

         ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
         dataSets.add(dataSet); // add the datasets

         // create a data object with the datasets
         return new LineData(xVals, dataSets);
     }
    /**
     * Uses the chart field, so it needs onCreateView to have run first.
     */
    public void setupChart(LineData data){

        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setHighlightEnabled(false);
        chart.setPinchZoom(false);

        chart.setData(data);
        chart.setDrawGridBackground(false);
        chart.getLegend().d(false);
        chart.getAxisRight().d(false);
        chart.getXAxis().a(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().a(Color.parseColor("#c8c8c8"));
        chart.getXAxis().a(false);

    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_callcumulative, container, false);

        chart = (LineChart) rootView.findViewById(R.id.callcum);
        return rootView;

    }

     /**
      * The chart is null when a visibility hint arrives before onCreateView, and the check skips
      * the call in that case.
      */
     @Override
     public void setUserVisibleHint(boolean isVisibleToUser) {
         super.setUserVisibleHint(isVisibleToUser);
         if (isVisibleToUser && chart != null) {
             chart.b(1000);
         }

     }

 }
