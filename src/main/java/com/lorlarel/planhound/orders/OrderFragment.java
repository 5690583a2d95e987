/*
 * Shows one category of orders as a list, opens OrderDetailActivity for a tapped order, and
 * fetches further pages with OrdersTask when the user scrolls to the end and stops. onScroll only
 * raises endReached, and onScrollStateChanged acts on it once scrolling goes idle, so at most one
 * page request starts per stop.
 */
package com.lorlarel.planhound.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlarel.planhound.R;
import com.lorlarel.planhound.AppUtils;

import java.util.ArrayList;

public class OrderFragment extends Fragment implements AbsListView.OnScrollListener {

    OrdersTask loadTask;
    OrderListAdapter adapter;
	ListView listView;
	String token;
	ArrayList<OrderObject> orders = new ArrayList<OrderObject>();
	Context context;

	/**
	 * Advances by one each time onScrollStateChanged builds a task, whether or not that task then
	 * runs.
	 */
	int page = 2;
	String category;
	/**
	 * Set by onScroll near the bottom and cleared only when a page request actually starts, so a
	 * stop without network retries at the next idle.
	 */
	boolean endReached = false;
	
	public OrderFragment(String category, ArrayList<OrderObject> orders) {
		
		this.category = category;
		this.orders = orders;
		this.context = getActivity();
		// Kept in the arguments too, so a fragment that the system recreates shows the same list.
		Bundle args = new Bundle();
		args.putString("category", category);
		args.putParcelableArrayList("orders", orders);
		setArguments(args);
		
	}
	
	public OrderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		token = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("token", "");
		category = getArguments().getString("category");
		orders = getArguments().getParcelableArrayList("orders");

		LinearLayout orderview = null;
		try {
			orderview =  (LinearLayout) inflater.inflate(R.layout.orderfragment, null);
			TextView emptyText = (TextView) orderview.findViewById(R.id.textView1);
			AppUtils.applyFont(emptyText, getActivity(), false);
			// A null or empty list shows the no-recharges message instead of leaving a blank
			// screen.
			if(orders == null || orders.size() <= 0) {

				emptyText.setText("There are No Recharges in this Category");
				emptyText.setVisibility(View.VISIBLE);
			} else {
				emptyText.setVisibility(View.GONE);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		this.listView = (ListView)orderview.findViewById(R.id.listView1);
		listView.setDividerHeight(0);
		adapter = new OrderListAdapter(getActivity(), getActivity(),orders, category);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		
		// Listen for the orders clicks and load the order details in new screen ...
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the list item details and load the details
			OrderObject order_item = orders.get(position);
			
			// The tapped OrderObject travels as the parcelable "order" extra that
			// OrderDetailActivity reads. position indexes this fragment's own list, so that list
			// must line up with what the adapter shows.
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("order", order_item);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
         });


		return orderview;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is one past the last visible index. With 20 items, first visible 11 and 8 visible,
		// it is 19, which meets 20 - 1, so endReached is set while item 19 is still just off
		// screen.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		if (lastVisibleItem >= totalItemCount - 1) {
			endReached = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load the next page once scrolling stops at the end of the list
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && endReached) {
			boolean hasNetwork = AppUtils.isNetworkAvailable(getActivity());

			if(hasNetwork) {
				loadTask = new OrdersTask(getActivity(), category, adapter, page++);

				// No request is made for an empty list or when the adapter reports no more pages;
				// the page counter has already moved on either way.
				if (adapter.getCount() > 0 && adapter.hasMore) {
					loadTask.execute(new String[]{token});
					endReached = false;
				}
			}
		}
	}

	
}
