/*
 * Shows one category of recharge rate cards in a paged list held in AppConfig.ratecardCache under
 * the category name. showCachedRateCards attaches the cached adapter, footer spinner and scroll
 * listener. onScroll requests the next page when the end of the list is reached, and
 * parseRatecards appends the JSON items to that adapter and caches it again. The loadingMore flag
 * keeps only one page load in flight. showLoading detaches the adapter so the next
 * showCachedRateCards call rebuilds the list.
 */
package com.lorlarel.planhound.ratecards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.NativeAd;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatecardFragment extends Fragment implements View.OnClickListener,
        android.widget.AbsListView.OnScrollListener {


	/**
	 * These views are set in onCreateView, and showLoading and showCachedRateCards do nothing
	 * until listView exists.
	 */
	LinearLayout rootView;
	TextView emptyView;

	ProgressBar loadingBar;

	// ListView reference
	ListView listView = null;
	// Adapter
	public RatecardAdapter adapter = null;
	
	
	/**
	 * The category is the cache key and part of the request path; it is filled from the
	 * constructor or from the arguments in onCreate.
	 */
	String category = "";
	
	
	RequestQueue requestQueue;
	
	/**
	 * While true, onScroll starts no new request. parseRatecards and the error listener set it
	 * back to false.
	 */
	boolean loadingMore = false;

	public RatecardFragment() {
		
		
	}
	
	/**
	 * When Android recreates a fragment it uses the no-argument constructor, so the category is
	 * also kept in the arguments and read back in onCreate.
	 */
	public RatecardFragment(String string) {
		
		category = string;
		Bundle args = new Bundle();
		args.putString("category", string);
		setArguments(args);
		
	}



	public void showCachedRateCards() {

		try
		{
			// Nothing happens until the view exists and the cache holds this category.
			if(listView != null && AppConfig.ratecardCache.containsKey(category))
			{
				// The cached adapter replaces the field, so pages loaded earlier are shown again.
				adapter = (RatecardAdapter) AppConfig.ratecardCache.get(category);
				emptyView.setText("No vouchers in this category");
				if(listView.getVisibility() == View.GONE)
				{
					loadingBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();	
				}

				// Footer, empty view, adapter and scroll listener are attached together, and only
				// when the list has no adapter. This stops a repeat call from adding a second
				// footer, and keeps addFooterView before setAdapter.
				if(listView.getVisibility() == View.VISIBLE && listView.getAdapter() == null)
				{
					footerProgress = new ProgressBar(AppConfig.appContext);
					AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					footerProgress.setLayoutParams(lparams);
					footerProgress.setVisibility(View.GONE);
					listView.addFooterView(footerProgress);
					listView.setEmptyView(emptyView);
					
					listView.setAdapter(adapter);
					listView.setOnScrollListener(this);
				}
			}

		}catch(Exception ex)
		{
		}
	}
	

	
	ProgressBar footerProgress;
	
	public void parseRatecards(String response) throws JSONException
	{
		try
		{
			JSONArray jsonArray = new JSONArray(response);

			if (jsonArray!= null) {
				
				
					// New items are appended to the adapter's own list, so earlier pages stay and
					// the list grows in place.
					ArrayList<RatecardItem> list = adapter.items;
				
					ArrayList<NativeAd> nativeList = adapter.nativeAds;
				
					int originalSize = list.size();

					for (int i=0; i<jsonArray.length(); i++ )
					{
					
						JSONObject rateJson = jsonArray.getJSONObject(i);
						

						RatecardItem o = new RatecardItem();
						// Missing fields take the optString and optBoolean defaults, and weight
						// falls back to 0.
						o.name= rateJson.optString("name");
						o.id= rateJson.optString("id");
						o.price = rateJson.optString("price");
						

						
						o.validity = rateJson.optString("validity");
						o.validityString = rateJson.optString("validity_string");
						o.planUrl = rateJson.optString("plan_url");
						o.description = rateJson.optString("description");
						o.rechargeUrl = rateJson.optString("recharge_url");
						o.rechargeType = rateJson.optString("recharge_type");
						
						o.popularRecharge = rateJson.optBoolean("popular_recharge");
						
						o.weight = rateJson.optInt("weight",0);
						
						
							
						list.add(o);
					}
				

				
				
				adapter.notifyDataSetChanged();
				
				// adOffset is the number of packs this page added; an empty page makes the onScroll
				// guard false, so paging ends there.
				adapter.adOffset = list.size() - originalSize;
				// Storing the adapter again keeps the cache in step with the pages loaded so far.
				AppConfig.ratecardCache.put(category, adapter);
				
				
				
			}

		} catch(Exception ex)
		{
			// On a parse failure the footer is also removed from the list, so no spinner shows
			// there afterwards.
			footerProgress.setVisibility(View.GONE);
			listView.removeFooterView(footerProgress);
			ex.printStackTrace();
		}
		
		// These two lines run on success and failure alike, so a failed page still clears
		// loadingMore.
		footerProgress.setVisibility(View.GONE);
		
		loadingMore = false;
	
	}
	

	private String logTag = "RatecardFragment";
	

	/**
	 * Footer removal is tied to an adapter being set, matching how showCachedRateCards adds both
	 * together. Clearing the adapter lets that method attach them again later.
	 */
	public void showLoading() {
		if (listView != null) {

			if(loadingBar != null)
			{

				emptyView.setText("Loading Vouchers");
				if(listView.getVisibility() != View.GONE)
				{
					loadingBar.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);				
				}
				if(listView.getAdapter() != null)
				{
					listView.removeFooterView(footerProgress);
				}
				listView.setAdapter(null);


			}

		} 

	}
	
	private SharedPreferences prefs;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		
		
		// The back control ends the host activity as cancelled, with a slide animation applied
		// after finish.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Reading the category back here lets a recreated fragment keep its cache key.
		category = getArguments().getString("category");

		
	}
	
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (LinearLayout)inflater.inflate(R.layout.rate_cards_list, container, false);
	
		listView = (ListView)rootView.findViewById(R.id.rate_card_listview);
		
		emptyView =(TextView)rootView.findViewById(R.id.empty_view);
		
		loadingBar = (ProgressBar)rootView.findViewById(R.id.list_view_loading);

		
		AppUtils.applyFont(emptyView, getActivity(),false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		showCachedRateCards();
		
		

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue on destroy stops it from processing any further page requests.
		if(requestQueue != null)
			requestQueue.stop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The end is reached when the last visible row meets the total. For example, first 5 with
		// 6 visible out of 11 gives 11 >= 11. The total includes the footer row.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		// The last check holds only while adOffset is positive. A page that added 10 packs sets it
		// to 10 and allows the next load.
		if(adapter != null && loadMore && !loadingMore && totalItemCount < totalItemCount+adapter.adOffset)
		{
			// The next request is keyed by the price of the last loaded pack, sent as the amount
			// parameter.
			nextAmount = adapter.items.get(adapter.items.size() - 1).price;

			if(requestQueue == null)
				requestQueue = Volley.newRequestQueue(adapter.context); 

			Uri.Builder ratecardUri = null;
			
			
			if(!category.equalsIgnoreCase("plans"))
			{
				ratecardUri = Uri.parse(AppConfig.baseUrl).buildUpon()
						.appendPath("topuptype").appendPath(category+".json")	
						.appendQueryParameter("region_id",RatecardActivity.regionCode)
						.appendQueryParameter("unique_provider_id",RatecardActivity.operatorCode)
						.appendQueryParameter("securehash",AppConfig.secureHash)
						.appendQueryParameter("txnid",AppConfig.txnId)
						.appendQueryParameter("amount", nextAmount )	
						.appendQueryParameter("type",((RatecardActivity)getActivity()).getPlanType())
						.appendQueryParameter("typeofplan",((RatecardActivity)getActivity()).getSearchType());			

			}
			else
			{
				ratecardUri = Uri.parse(AppConfig.baseUrl).buildUpon()
						.appendPath("topuptype").appendPath(category+".json")	
						.appendQueryParameter("region_id",RatecardActivity.regionCode)
						.appendQueryParameter("unique_provider_id",RatecardActivity.operatorCode)
						.appendQueryParameter("securehash",AppConfig.secureHash)
						.appendQueryParameter("txnid",AppConfig.txnId)
						.appendQueryParameter("amount", nextAmount )	
						.appendQueryParameter("type",((RatecardActivity)getActivity()).getPlanType())
						.appendQueryParameter("typeofplan",((RatecardActivity)getActivity()).getSearchType());			
			}
			
			

			
			// The user id and the saved token (empty when none is stored) are appended as raw text
			// after build, so the builder does not encode them.
			String url = ratecardUri.build().toString()+
					"&api_user_id=YOUR_API_USER_ID&auth_token="+prefs.getString("token", "");
			
			
			
			// Blocks overlapping loads. parseRatecards and the error listener clear it.
			loadingMore = true;
			
			footerProgress.setVisibility(View.VISIBLE);
					
			
			
			final String requestString = "loadmore"+category;
			StringRequest ratecardRequest = new StringRequest(url,

					new Response.Listener<String>() 
			{
				@Override
				public void onResponse(String jsonString) 
				{
					// Parse the json
					try
					{
						parseRatecards(jsonString);
					}
					catch(JSONException ex)
					{
						// A JSON error here only hides the footer, and loadingMore keeps its
						// current value.
						footerProgress.setVisibility(View.GONE);
						ex.printStackTrace();
					}


				}
			}, 

			new Response.ErrorListener() 
			{
				@Override
				public void onErrorResponse(VolleyError error) 
				{
				
					
					footerProgress.setVisibility(View.GONE);
					// Clearing the flag on a network error lets the next scroll to the end retry
					// the same page.
					loadingMore = false;
				}
			});


			ratecardRequest.setTag(requestString);
			// Responses are not kept in Volley's cache, so each page is fetched fresh.
			ratecardRequest.setShouldCache(false);
			
			// The request is tagged per category, and any pending load for this category is
			// cancelled before adding, so each category has at most one in the queue.
			requestQueue.cancelAll(requestString);

			// Add the request to the RequestQueue.
			requestQueue.add(ratecardRequest);
			
		}


	}

	String nextAmount;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Row clicks go to the static RatecardActivity.instance. The divider is transparent, so
		// rows are separated by a 10 px gap.
		listView.setOnItemClickListener(RatecardActivity.instance);
		listView.setDivider(getResources().getDrawable(android.R.color.transparent));
		listView.setDividerHeight(10);
	}

}
