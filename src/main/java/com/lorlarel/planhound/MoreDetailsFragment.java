/*
 * Shows a pie chart and two detail text blocks for one usage type, read from the static
 * UsageDetailsActivity.usageType. onCreateView inflates the layout, applies fonts, keeps the views
 * in fields and sets chart options; populateChart writes into those views, so it must run after
 * that. populateChart turns the given values into one slice each. It then picks labels, colours,
 * titles and detail text by comparing the usage type, without regard to case, against call, sms,
 * data and roam.
 */
package com.lorlarel.planhound;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;

public class MoreDetailsFragment extends Fragment{

	public PieChart chart;
	public TextView leftTitle;
	public TextView rightTitle;
	private TextView bName;
	private TextView aName;
	public TextView bDetails;
	public TextView aDetails;

	/**
	 * values gives slice sizes and noOfType says how many to read, so values needs at least
	 * noOfType entries. details feeds only the call and sms text and must hold at least six
	 * entries for call and four for sms. Each branch builds its own PieDataSet from the same
	 * entries.
	 */
	public void populateChart(int noOfType, Long[] values, Long[] details) {
		ArrayList<Entry> dataTypeValues = new ArrayList<Entry>();
		for (int index = 0; index < noOfType; index++) {
			// Each slice takes values[index] as its size and index as its x position, which pairs
			// it with the label at the same index in xVal.
			dataTypeValues.add(new Entry(values[index], index));
		}
		
		// The first category marker is grey for every type; only the second marker is recoloured
		// in each branch.
		aName.setBackgroundColor(Color.parseColor("#888888"));
		ArrayList<String> xVal = new ArrayList<String>();
		PieDataSet dataSet = null;
		
		if (UsageDetailsActivity.usageType.equalsIgnoreCase("call")) {
			String[] xNumbers = new String[] { "Local", "std" };
			for (int index = 0; index < noOfType; index++) {
				// Labels repeat when noOfType is larger than the label array; noOfType 3 gives
				// Local, std, Local.
				xVal.add(xNumbers[index % xNumbers.length]);
			}

			// Grey is for the first category and green for the second; the same green is used for
			// the right title and the second marker.
			int[] colorsForType = new int[] {
					Color.parseColor("#888888"),
					Color.parseColor("#ff64d445")};
			
			dataSet = new PieDataSet(dataTypeValues, "");

			dataSet.a(colorsForType);
			
			String prefix = "";
			String suffix = " mins";
			leftTitle.setText("LOCAL");
			rightTitle.setText("STD");
			rightTitle.setTextColor(Color.parseColor("#ff64d445"));
			bName.setBackgroundColor(Color.parseColor("#ff64d445"));
			
			// details[0..2] are the first category's in-network, out-network and landline minutes,
			// and details[3..5] are the second's; details[0] = 12 shows as "In Network : 12 mins".
			aDetails.setText("In Network : " + prefix
					+ details[0] + suffix
					+ "\nOut Network : " + prefix + details[1] + suffix
					+ "\nLandline : " + prefix + details[2]
					+ suffix);
			
			bDetails.setText("In Network : "
					+ prefix + details[3] + suffix
					+ "\nOut Network : " + prefix
					+ details[4] + suffix
					+ "\nLandline : " + prefix
					+ details[5] + suffix);
		}
		if (UsageDetailsActivity.usageType.equalsIgnoreCase("sms")) {
			String prefix = "";
			String suffix = " sms";
			String[] xNumbers = new String[] { "Local", "STD" };
			for (int index = 0; index < noOfType; index++) {
				xVal.add(xNumbers[index % xNumbers.length]);
			}
			
			int[] colorsForType = new int[] {
					Color.parseColor("#888888"),
					Color.parseColor("#ff34b0be")};
			dataSet = new PieDataSet(dataTypeValues, "");

			dataSet.a(colorsForType);
			
			leftTitle.setText("LOCAL");
			rightTitle.setText("STD");
			rightTitle.setTextColor(Color.parseColor("#ff34b0be"));
			bName.setBackgroundColor(Color.parseColor("#ff34b0be"));

			// sms reads details[0..1] for the first block and details[2..3] for the second, with
			// no landline line.
			aDetails.setText("In Network : " + prefix
					+ details[0] + suffix
					+ "\nOut Network : " + prefix + details[1] + suffix);
			bDetails.setText("In Network : " + prefix
					+ details[2] + suffix
					+ "\nOut Network : " + prefix
					+ details[3] + suffix);
		}
		
		if (UsageDetailsActivity.usageType.equalsIgnoreCase("data")) {
			String[] xNumbers = new String[] {"datain", "dataout"};
			double dataIn = 0;
			double dataOut = 0;
			for (int index = 0; index < noOfType; index++) {
				xVal.add(xNumbers[index % xNumbers.length]);
			}

			int[] colorsForType = new int[] {
					Color.parseColor("#888888"), Color.parseColor("#2094bd")
					};
			dataSet = new PieDataSet(dataTypeValues, "");

			dataSet.a(colorsForType);
			
			// The embedded line break sets each title on two lines.
			leftTitle.setText("Data\nin");
			rightTitle.setText("Data\nout");
			rightTitle.setTextColor(Color.parseColor("#2094bd"));
			bName.setBackgroundColor(Color.parseColor("#2094bd"));

			// A Long divided by 1024.0 is floating-point division, so 1500 gives 1.46484375 and
			// 2048 gives 2.0. values must hold at least two entries here, because
			// unboxing a null throws.
			if(values[0] == 0){
				dataIn = 0;
			}else{
				dataIn = values[0] / 1024.0;
			}
			if(values[1] == 0){
				dataOut = 0;
			}else{
				dataOut = values[1] / 1024.0;
			}
			aDetails.setText("Data In : " + dataIn + " MB");
			bDetails.setText("Data Out : " + dataOut + " MB");
		}
		
		// Roam reads values, not details: values[0] is local, values[1] is STD and values[2] is
		// incoming, so values needs three entries here.
		if (UsageDetailsActivity.usageType.equalsIgnoreCase("roam")) {
			String prefix = "";
			String suffix = " mins";
			String[] xNumbers = new String[] { "Local", "std",
					"incoming" };
			for (int index = 0; index < noOfType; index++) {
				xVal.add(xNumbers[index % xNumbers.length]);
			}

			int[] colorsForType = new int[] {
					Color.parseColor("#888888"),
					Color.parseColor("#ffeac838"),
					Color.parseColor("#ffcba512") };
			
			dataSet = new PieDataSet(dataTypeValues, "");

			dataSet.a(colorsForType);
			
			leftTitle.setText("LOCAL");
			rightTitle.setText("STD");
			rightTitle.setTextColor(Color.parseColor("#ffeac838"));
			bName.setBackgroundColor(Color.parseColor("#ffeac838"));

			// STD roaming minutes go in the second block, and local plus incoming go in the first.
			bDetails.setText("Roaming STD : "
					+ prefix + values[1] + suffix);
			aDetails.setText("Roaming Local : "
					+ prefix + values[0] + suffix
					+ "\nRoaming Incoming : " + prefix
					+ values[2] + suffix);
		}

		dataSet.b(0f);
		dataSet.c(5f);
		dataSet.a(true);
		// Slice label text is turned off, so the titles and detail blocks are what name the
		// categories.
		chart.setDrawSliceText(false);
		
		// Joins the labels with the data set this type's branch chose; it is passed a
		// PercentFormatter to match the percent mode set in onCreateView.
		PieData d = new PieData(xVal, dataSet);
		d.a(new PercentFormatter());
		d.a(11f);
		d.b(Color.WHITE);
		chart.setData(d);

		chart.a((Highlight[]) null);

		// Redraws the chart so the new data appears.
		chart.invalidate();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_moredetail, container, false);
		AppUtils.applyFont(view, R.id.category_a_details, getActivity(), false);
		AppUtils.applyFont(view, R.id.category_b_details, getActivity(), false);
		AppUtils.applyFont(view, R.id.moredetailleft, getActivity(), false);
		AppUtils.applyFont(view, R.id.moredetailright, getActivity(), false);
		// These references stay null until this method runs, which is why populateChart must come
		// later.
		chart = (PieChart) view.findViewById(R.id.moredetailchart);
		leftTitle = (TextView) view.findViewById(R.id.moredetailleft);
		rightTitle = (TextView) view.findViewById(R.id.moredetailright);
		bName = (TextView) view.findViewById(R.id.category_name_b);
		aName = (TextView) view.findViewById(R.id.category_name_a);
		bDetails = (TextView) view.findViewById(R.id.category_b_details);
		aDetails = (TextView) view.findViewById(R.id.category_a_details);
		// Percent mode shows each slice as a share of the total; values 30 and 70 appear as 30%
		// and 70%.
		chart.setUsePercentValues(true);
		chart.setDescription("");
		chart.setDrawHoleEnabled(false);
		chart.setRotationEnabled(true);
		chart.getLegend().d(false);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			if (chart != null) {

			}
		}
	}
}
