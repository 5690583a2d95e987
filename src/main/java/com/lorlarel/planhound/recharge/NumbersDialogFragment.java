/*
 * Shows a dialog listing the user's saved numbers fetched from the backend, and reports the tapped
 * one to its target fragment. onCreate sets up the context and a Volley queue for this fragment,
 * and onCreateView inflates and binds the views. onResume first renders any cached response for
 * the request URL, then queues a fresh GET whose reply is rendered again through loadNumbers. A
 * tap passes the number back through the target fragment's onActivityResult, copies its fields
 * into RechargeFragment's static fields and dismisses the dialog. loadNumbers relies on the views
 * from onCreateView, so it must run only after them.
 */
package com.lorlarel.planhound.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumbersDialogFragment extends DialogFragment {

	Context context;
	ArrayList<UserNumber> numbers;
	RequestQueue requestQueue;
	TextView emptyView;
	TextView titleView;
	ListView listView;
	NumberListAdapter adapter;
	View rootView;
	ProgressBar loadingBar;

	public NumbersDialogFragment()
	{

	}

	/**
	 * Only this constructor sets context; after the no-argument constructor onCreate takes the
	 * activity instead.
	 */
	public NumbersDialogFragment(Context context) {
		this.context=context;
		new ArrayList<UserNumber>();
	}

	/**
	 * Rebuilds the list from a JSON array string, and a null or empty string clears the adapter.
	 * Any exception, such as null views when this is called before onCreateView, is only logged.
	 */
	public void loadNumbers(String string)
	{
		try
		{
			if(string==null || string.equals("") )
			{
				listView.setAdapter(null);
			}
			else
			{
				try
				{
					JSONArray jsonArray=new JSONArray(string);
					// The clear comes after the array parses, so a response that is not a JSON
					// array leaves the previous items and rebuilds the adapter with them.
					numbers.clear();				
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						// Each object needs all seven keys, and getString throws on a missing one.
						// That ends the loop and keeps the items already added: if the third of
						// five objects lacks "region_id", only the first two are listed.
						String type=jsonObject.getString("type");
						String number=jsonObject.getString("number");
						String operator=jsonObject.getString("operator");
						String operatorName=jsonObject.getString("operatorname");
						String amount=jsonObject.getString("amount");
						String regionCode=String.valueOf(jsonObject.getString("region_id"));
						String isPrepaid=String.valueOf(jsonObject.getString("connectionType"));

						UserNumber userNumber=new UserNumber(type, number, operator, operatorName, amount, regionCode, isPrepaid);
						numbers.add(userNumber);
						
						// Keeps AppConfig.savedNumbers free of duplicates, since a number already
						// held is not added again.
						if(number != null && !AppConfig.savedNumbers.contains(number))
						{
							AppConfig.savedNumbers.add(number);
						}
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				adapter= new NumberListAdapter(context,numbers);
				listView.setAdapter(adapter);
				listView.setDividerHeight(0);
				// An empty array makes the list show emptyView instead of rows.
				listView.setEmptyView(emptyView);
				listView.setOnItemClickListener(new OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View header, int position, long id)
					{
						UserNumber chosenNumber=(UserNumber)listView.getItemAtPosition(position);
						Intent intent = new Intent();		
						intent.putExtra("number", chosenNumber);
						// Expects the caller to have set a target fragment and request code before
						// showing the dialog. Result code 101 matches what NumbersActivity
						// returns.
						getTargetFragment().onActivityResult(getTargetRequestCode(), 101, intent);
						NumbersDialogFragment.this.getDialog().dismiss();

						RechargeFragment.rechargeType=chosenNumber.type;
						RechargeFragment.mobileNumber=chosenNumber.number;
						RechargeFragment.operatorCode=chosenNumber.operator;
						RechargeFragment.operatorName=chosenNumber.operatorName;
						RechargeFragment.rechargeAmount=chosenNumber.amount;
						RechargeFragment.amountType=chosenNumber.amountType;
						RechargeFragment.regionCode=chosenNumber.regionCode;
						RechargeFragment.isPrepaid=chosenNumber.isPrepaid;
						
					}});
			}
		
			// Runs for both the null/empty case and the parsed case, swapping the loading bar for
			// the list.
			emptyView.setText("There are no orders so far");
			if(loadingBar.getVisibility() == View.VISIBLE)
			{
				loadingBar.setVisibility(View.GONE);
			}
			if(listView.getVisibility() == View.GONE)
			{
				listView.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{ 
			Log.i("NumbersDialogFragment", "parse Error: "+e.toString());
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numbers=new ArrayList<UserNumber>();
		if(context==null)
		{
			context=getActivity();
		}
		// The queue lives as long as the fragment and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(context);

	}

	@Override
	public void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if(this.getDialog()!=null)
        {
        	// The title must be removed before the dialog's content is set, which happens after
        	// onCreateView returns.
        	this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.getDialog().getWindow().setGravity(Gravity.CENTER);
            this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
		
		rootView = inflater.inflate(R.layout.number_main, null);
		listView=(ListView) rootView.findViewById(R.id.numbers_list_view);
		emptyView=(TextView) rootView.findViewById(R.id.empty_list_view_numbers_fragment);
		titleView=(TextView) rootView.findViewById(R.id.previous_recharge_title);
		AppUtils.applyFont(titleView, context,false);
		AppUtils.applyFont(emptyView, context,false);
		loadingBar=(ProgressBar) rootView.findViewById(R.id.numbers_task_loading);


		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);


		String token=prefs.getString("token", "");



		// Volley's cache for GET requests is keyed by this URL, so the lookup below finds the
		// previous reply for the same token.
		String url=AppConfig.baseUrl+"/recharge/getusernumbers.json?auth_token="+token;

		StringRequest volleyPostRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadNumbers(response);
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error a list already shown from the cache stays; otherwise the
				// loading bar is hidden and the user is told.
				if(listView.getAdapter()!=null)
				{
					return;
				}
				listView.setAdapter(null);
				loadingBar.setVisibility(View.GONE);
				listView.setEmptyView(emptyView);
				listView.setVisibility(View.VISIBLE);
				emptyView.setText("Could not load your numbers. Please check your connection.");
			}
		});
		

		// Show the cached response when there is one, then fetch a fresh one
		if(requestQueue.getCache().get(url)!=null)
		{
			// The cached bytes are decoded as a string and rendered at once, so a later network
			// reply simply renders again over them.
			String string=new String(requestQueue.getCache().get(url).data);
			loadNumbers(string);

		}
		requestQueue.add(volleyPostRequest);
	}




}
