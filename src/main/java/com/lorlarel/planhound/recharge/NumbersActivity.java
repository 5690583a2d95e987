/*
 * Shows the numbers passed in through the "numbers" intent extra and returns the one the user taps
 * to the caller, as result code 101 with the item under the "number" extra, then closes. When the
 * list is empty, the empty-state text stays visible and shows a message.
 */
package com.lorlarel.planhound.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlarel.planhound.R;

import java.util.ArrayList;

public class NumbersActivity extends Activity {

	ListView listView;
	NumberListAdapter adapter;


	ArrayList<UserNumber> numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_main);
		 
		// The extra must be present, since a missing list would fail at the size check below.
		numbers=this.getIntent().getParcelableArrayListExtra("numbers");	
        TextView emptyView=(TextView) findViewById(R.id.textView1);
        if(numbers.size()>0)
        {
        	emptyView.setVisibility(View.GONE);
        }
        else
        {
        	emptyView.setText("There are no orders in this category");
        }
        
        listView=(ListView) findViewById(R.id.listView1);
        adapter = new NumberListAdapter(this, numbers);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
       
        listView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View header, int position, long id)
			{
				// getItemAtPosition reads from the adapter, so the tapped position maps straight
				// into the list passed in.
				UserNumber item=(UserNumber)listView.getItemAtPosition(position);
				Intent intent = new Intent();		
				intent.putExtra("number", item);
				setResult(101, intent);
				finish();
				
			}});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
