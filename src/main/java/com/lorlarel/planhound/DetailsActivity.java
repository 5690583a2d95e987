/*
 * Shows the details of one recommended plan: the plan row, its topups and the cost breakdown, with
 * a sliding panel that shows a rate card fetched over the network. onCreate binds the views and
 * creates the Volley queue, and onStart picks the plan (either the stored plan or one from
 * CardData by the "item" extra) and fills the screen. Tapping a plan or topup row calls loadPage,
 * whose response handler hands the JSON to RateCardBuilder and puts its table in the panel.
 * Tapping a topup's plus icon, the panel's recharge view or a dialog entry calls loadTopupDetails.
 * onStart also builds planSummary as plain text.
 */
package com.lorlarel.planhound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.slidinglayer.SlidingLayer;
import com.lorlarel.planhound.PlanhoundApplication.TrackerId;
import com.lorlarel.planhound.RecommendationItem.Topup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailsActivity extends AppCompatActivity implements OnClickListener {

	private LinearLayout planLayout;
	private LinearLayout topupLayout;
	SlidingLayer topupSlidingLayer;
	RateCardBuilder rateCardBuilder;
	private TextView signAbView;
	private TextView signBcView;
	public CharSequence planSummary;
	RequestQueue requestQueue;
	private Button rechargeButton;
	private RecommendationItem selectedPlan;
	private TextView slidingRechargeView;
	
	private TextView rateCardTitle;
	private TextView rateCardDescription;
	private TextView typeRowName;
	private TextView freeRowName;
	private TextView rateRowName;
	private ProgressBar rateCardProgress;
	private ScrollView rateCardScrollView;
	
	private TextView planCostLabel;
	private TextView topupCostView;
	private TextView totalCostView;
	private TextView totalCostLabel;
	private TextView usageCostView;
	private TextView usageCostLabel;
	private TextView estimatedCostView;
	private SharedPreferences prefs;
	
	/**
	 * Shared across all instances because it is static; nothing in this class reads or changes it.
	 */
	public static RecommendationItem emptyPlan = new RecommendationItem();
	/**
	 * Read from the "dins" preference in onCreate; nothing else in this class uses it.
	 */
	public boolean dinsEnabled = false;
	
	ArrayList<ViewCordinates> viewCoordinates = new ArrayList<ViewCordinates>();
	
	private String connectionType = "";
	private String operatorName = "";
	
	/**
	 * Shown in place of a postpaid or prepaid cost whenever the plan's value for that cost is
	 * empty.
	 */
	private String defaultCostText = "₹ 0";
	
	/**
	 * Counts the plan and topup rows added so far; a topup row shows its plus sign only when this
	 * is above zero. It is static, so every instance shares it, and onDestroy sets it back to 0.
	 */
	private static int rowCount = 0;
	
	
	/**
	 * Does nothing when AppUtils reports no network. The id passed to PlanDetailsLoader comes from
	 * the topup's path by extractLeadingNumber. A null topup throws here only when the network is
	 * available, because getPath is reached only then.
	 */
	private void loadTopupDetails( Topup theTopup ){
		if( AppUtils.isNetworkAvailable(getApplicationContext())){
			(new PlanDetailsLoader(this, this, extractLeadingNumber(theTopup.getPath()))).execute();
		}
	}
	/**
	 * Clears the rate card panel, shows the progress bar and "Loading..", then sends a GET request
	 * through requestQueue; the two listeners fill or hide the panel when the reply comes. When
	 * theTopup is null the recharge view's topup tag is cleared.
	 */
	private void loadPage(String url, final Topup theTopup) {
	
			topupSlidingLayer.a(true);
			rateCardProgress.setVisibility(View.VISIBLE);
			setRateCardTitle("Loading..");
			
			if( rateCardScrollView.getChildCount() > 0)
				rateCardScrollView.removeAllViews();
			
			// The recharge view's tap goes to this activity's onClick, which reads the Topup
			// stored under R.id.topups.
			slidingRechargeView.setOnClickListener(DetailsActivity.this);
			if( theTopup != null )
				slidingRechargeView.setTag(R.id.topups,theTopup);
			else
				slidingRechargeView.setTag(R.id.topups, null);
			
			StringRequest jsObjRequest = new StringRequest
					(
							Request.Method.GET, 
							url, 
							new Response.Listener<String>() {
				
					    @Override
					    public void onResponse (String response) {
					    	
					    	
					    	rateCardProgress.setVisibility(View.GONE);
					    	rateCardScrollView.setVisibility(View.VISIBLE);
					    	// The builder is shared by every load, so it is reset before parsing
					    	// each new response.
					    	rateCardBuilder.reset();
					    	if( slidingRechargeView.getVisibility() == View.GONE )
					    		slidingRechargeView.setVisibility(View.VISIBLE);
					    	
					    	// Always shown first, then hidden again for postpaid connections.
					    	slidingRechargeView.setVisibility(View.VISIBLE);
					    	if( connectionType.equals("postpaid"))
					    		slidingRechargeView.setVisibility(View.GONE);
					    	
					    	rateCardBuilder.parse(response);
					    	
					    	setRateCardTitle(rateCardBuilder.getTitle());
					    	// The description line is shown only when the parsed description is
					    	// neither null nor empty, ignoring case.
					    	if( rateCardBuilder.getDescription() != null && ! rateCardBuilder.getDescription().equalsIgnoreCase("")){
						    	rateCardDescription.setVisibility(View.VISIBLE);
						    	rateCardDescription.setText(rateCardBuilder.getDescription());
					    	}
					    	else
					    		rateCardDescription.setVisibility(View.GONE);
					    	
					    	// Cleared again because another response may have filled the panel
					    	// after loadPage cleared it.
					    	if( rateCardScrollView.getChildCount() > 0)
					    		rateCardScrollView.removeAllViews();
					    	try{
					    		rateCardScrollView.addView(rateCardBuilder.getTableView());
					    	}
					    	catch(Exception e){ 
					    		
					    	}
					    }
					}, 
					
					new Response.ErrorListener(){
			
			
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the progress bar and recharge view are hidden. The title
						// stays "Loading.." and the panel stays empty.
						rateCardProgress.setVisibility(View.GONE);
						slidingRechargeView.setVisibility(View.GONE);
						
					}}
			);
			
			/*
			 * Add it to the queue
			 */
			requestQueue.add(jsObjRequest);
		}
	
	

	/**
	 * Shows the topup titles as a list in the same order as the given list, so the tapped index
	 * "which" maps straight back to topups.get(which). For example, tapping the second entry loads
	 * the topup at index 1.
	 */
	private void showTopupDialog(final LinkedList<Topup> topups) {
		
		CharSequence[] titles = new CharSequence[topups.size()];
		
		int index=0;
		for( Topup topup : topups )
			titles[index++] = topup.getTitle();
			
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Tariffly.example");
		builder.setItems(titles, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        loadTopupDetails( topups.get(which) );
		    }
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void setRateCardTitle( final String title ){
		rateCardTitle.setText(title);
	}
	
	/**
	 * Get the message asking the user to contact the operator's customer care to activate the plan
	 * @return String activation Message
	 */
	protected CharSequence getActivationMessage() {
		Resources res = getResources();
		
		String message = null;
		try{
		// The "op" preference is 1-based, so 1 selects index 0 of each string array.
		int op_index = Integer.parseInt(prefs.getString("op", "1"));
		String op_name = res.getStringArray(R.array.operators)[op_index-1];
		String op_care = res.getStringArray(R.array.operators_help_center)[op_index-1];
		message = "Contact "+operatorName+"'s customer care support to activate this plan.";
		}
		catch(Exception e){
			
		}
		
		return message;
	}
	
	/**
	 * Finds every run of digits followed by a dot and keeps only the last one, without the dot.
	 * For example, "/topup/123.html" gives "123", "/a/12.34.html" gives "34", and a path with no
	 * such match gives an empty string.
	 */
	String extractLeadingNumber(String topupPath) 
	{   
		String number = "";
		
		Matcher matcher = Pattern.compile("\\d+\\.").matcher(topupPath);
		
		while(matcher.find()) {
			
			if (matcher.group() != null) {                 
				number = matcher.group().replace(".", "");             
			}        
		} 
		return number;
	}
	
	
	/**
	 * Get the operator contact for the connection made
	 * @return Array of the operator's help center number and the operator name
	 */
	protected String[] getOperatorContacts() {
		String op_id = prefs.getString("op", "1");
		Resources res = getResources();
		int op_index = Integer.parseInt(op_id);
		String[] contacts = {res.getStringArray(R.array.operators_help_center)[op_index-1], 
				res.getStringArray(R.array.operators)[op_index-1]};
		return contacts;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		try{
		Log.w("Details Activity", "clicked");
			
			// SlidingLayer's a() is checked first so b(false) is only called in that state.
			if( topupSlidingLayer.a() )
				topupSlidingLayer.b(false);
			
				Topup theTopup = (Topup)v.getTag(R.id.topups);
		loadTopupDetails( theTopup );
		}
		catch(Exception e ){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setupActivity(this, false);
		setContentView(R.layout.details);
		AppUtils.setupActionBar(getSupportActionBar(), this, true, "Details");
        
        AppUtils.setupActivity(this, false);
        ActionBar bar = getSupportActionBar();
        // The action bar calls set its elevation to zero and its custom background; the boolean
        // calls keep their values as given.
        bar.setElevation(0.0F);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dinsEnabled = prefs.getBoolean("dins", false);
		estimatedCostView = (TextView)findViewById(R.id.estcost);
		topupSlidingLayer = ((SlidingLayer)findViewById(R.id.topup_sliding_layer_for_details));
		
		rateCardBuilder = new RateCardBuilder(this);
		slidingRechargeView = (TextView)findViewById(R.id.sliding_layer_recharge_button);
		rateCardTitle = (TextView)findViewById(R.id.rate_card_title);
		rateCardDescription = (TextView)findViewById(R.id.rate_card_title_desc);
		typeRowName = (TextView)findViewById(R.id.type_row_name);
		freeRowName = (TextView)findViewById(R.id.free_row_name);
		rateRowName = (TextView)findViewById(R.id.rate_row_name);
		rateCardProgress = (ProgressBar)findViewById(R.id.detail_rate_card_loading);
		rateCardScrollView = (ScrollView)findViewById(R.id.rate_card_table_scrollview);
		
		planCostLabel = ((TextView)findViewById(R.id.plan_and_topup_cost_label));
		topupCostView = ((TextView)findViewById(R.id.topupcost));
		totalCostLabel = ((TextView)findViewById(R.id.total_cost_label));
		totalCostView = ((TextView)findViewById(R.id.totalcost));
		usageCostLabel = ((TextView)findViewById(R.id.label_usage_cost));
		usageCostView = ((TextView)findViewById(R.id.usagecost));
		
		signAbView = ((TextView)findViewById(R.id.sign_ab));
		signBcView = ((TextView)findViewById(R.id.sign_bc));
		
		AppUtils.applyFont( planCostLabel, this, true);
		AppUtils.applyFont( topupCostView, this, true);
		AppUtils.applyFont( totalCostLabel, this, true);
		AppUtils.applyFont( totalCostView, this, true);
		AppUtils.applyFont( usageCostLabel, this, true);
		AppUtils.applyFont( usageCostView, this, true);
		
		AppUtils.applyFont( signAbView, this, true);
		AppUtils.applyFont( signBcView, this, true);
		
		AppUtils.applyFont( getWindow().getDecorView(), R.id.labelest, this, true);
		AppUtils.applyFont( getWindow().getDecorView(), R.id.estcost, this, true);
		AppUtils.applyFont( getWindow().getDecorView(), R.id.recharge, this, true);
		AppUtils.applyFont( getWindow().getDecorView(), R.id.post_paid_recharge, this, true);
		AppUtils.applyFont( getWindow().getDecorView(), R.id.post_paid_recharge_text, this, false);
		
		AppUtils.applyFont( rateCardTitle, this, true);
		AppUtils.applyFont( rateCardDescription, this, false);
		AppUtils.applyFont( typeRowName, this, true);
		AppUtils.applyFont( freeRowName, this, true);
		AppUtils.applyFont( rateRowName, this, true);
		AppUtils.applyFont( slidingRechargeView, this, true);
		
		// A single queue is kept for the activity, and every loadPage call adds to it.
		requestQueue = Volley.newRequestQueue(this);
		((PlanhoundApplication)this.getApplication()).getTracker(TrackerId.APP_TRACKER);
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		rowCount = 0;
		if( requestQueue != null ){
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requestQueue.stop();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (topupSlidingLayer.a()) {
                    topupSlidingLayer.b(true);
                    
                }else
                    handled = super.onKeyDown(keyCode, event);
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            finish();
	            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
		StringBuilder planDetails = new StringBuilder("Plan Detail:\n");
		connectionType = prefs.getString("conntype", "prepaid" );
		
		Integer plan_id = Integer.parseInt((String) getIntent().getExtras().get("item"));
		
		//Use the stored plan when the intent asks for it
		if( getIntent().hasExtra("storeResult") )
		{
			// If "storeResult" is present but false, neither branch assigns, so selectedPlan keeps
			// any earlier value and is null on the first start.
			if( getIntent().getExtras().getBoolean("storeResult") == true )
			{
				this.selectedPlan = AppConfig.storedPlan;
			}
		}
		else
		{
			//Get the selected plan.
			this.selectedPlan = CardData.getInstance().getPlan(plan_id );
		}
		
		if( selectedPlan != null ){
			// The plan row's tap takes the page address from the row's R.id.planurl tag and
			// replaces every "html" with "json". For example, a path ending "x.html" is requested
			// as "x.json".
			final OnClickListener onPlanClickListener = new OnClickListener() {
		        
				@Override
		        public void onClick(View v) {
		        	try{
		        		String pageUrl = (String) v.getTag(R.id.planurl);
		        		pageUrl = pageUrl.replace("html", "json");
		        		loadPage(pageUrl, null);
		        	}
		        	catch(Exception e){
		        		e.printStackTrace();
		        	}			        
		        }
		    };
			
			//Set estimated cost
			estimatedCostView.setText("= ₹ "+selectedPlan.getEstimatedCost()+"/-");
			planDetails.append(selectedPlan.getPlanName() +" - ₹. "+ selectedPlan.getEstimatedCost() + "\n\n\n");
			
			//Set plan operator in field
			TextView operator_text = (TextView) findViewById(R.id.opname);
			AppUtils.applyFont(operator_text, this, true);
			operator_text.setText(selectedPlan.getOperatorName() );
			operatorName = selectedPlan.getOperatorName();
			
			boolean doesPlanExist = false;
			
			// The plan row is added only for a non-empty plan name. When there is none, the first
			// topup's title becomes the action bar title instead.
			if( selectedPlan.getPlanName() != null ){
				if( 0 < selectedPlan.getPlanName().length() ){
					planLayout = (LinearLayout)findViewById(R.id.planlayout);
					LinearLayout planView = (LinearLayout) LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.topupfield, null);
					
					TextView name = (TextView) planView.findViewById(R.id.textView1);
					TextView validity = (TextView) planView.findViewById(R.id.validity);
					TextView cost = (TextView) planView.findViewById(R.id.cost);
					
					 Display display = getWindowManager().getDefaultDisplay();

				        Point size = new Point();
				        display.getSize(size);
				        int width = size.x;
				        int height = size.y;
				        
				      //On small screens, stack the fields vertically for prepaid plans.
				        LinearLayout planLay = (LinearLayout)planView.findViewById(R.id.topup_contents);
				        // A display of at most 480 by 800 pixels counts as small. There, prepaid
				        // rows stack vertically and other connection types stay horizontal. On
				        // larger displays, such as 720 by 1280, the two sign views get 15 pixels
				        // of side padding instead.
				        if(width <= 480 && height <= 800){
				        	if(connectionType.equals("prepaid"))
				        		planLay.setOrientation(LinearLayout.VERTICAL);
				        	else
				        		planLay.setOrientation(LinearLayout.HORIZONTAL);
				        }else{
				        	signAbView.setPadding(15, 0, 15, 0);
							signBcView.setPadding(15, 0, 15, 0);
				        }
					
					AppUtils.applyFont(planView, R.id.textView1, this, true);
					AppUtils.applyFont(planView, R.id.validity_label, this, true);
					AppUtils.applyFont(planView, R.id.validity, this, true);
					AppUtils.applyFont(planView, R.id.cost_label, this, true);
					AppUtils.applyFont(planView, R.id.cost, this, true);
					
					
					// Removing the old children first keeps repeated onStart calls from stacking
					// several plan rows.
					if( planLayout.getChildCount() > 0 )
						planLayout.removeAllViews();
					
					name.setText( selectedPlan.getPlanName() );
					validity.setText( selectedPlan.getValidity() );
					cost.setText("₹ "+selectedPlan.getCost() );
					
					planView.setOnClickListener( onPlanClickListener );
					planView.setTag(R.id.planurl, AppConfig.baseUrl+selectedPlan.getPlanPath() );
					planView.setTag(R.id.plantitle, ""+selectedPlan.getPlanName() );
					
					ImageView plusToTopups = (ImageView)planView.findViewById( R.id.imageView1 );
					plusToTopups.setVisibility(View.GONE);
					
					planLayout.addView(planView);
					planLayout.setVisibility(View.VISIBLE);
					AppUtils.setupActionBar(getSupportActionBar(), this, true, selectedPlan.getPlanName());	
					doesPlanExist = true;
					
					// Counted even when onStart repeats, so a restarted screen starts with a
					// higher count.
					rowCount++;
				}
			}
			
			planDetails.append("Plan Detail : http://www.tariffly.example"+selectedPlan.getPlanPath()+" \n\n");
			
			usageCostView = ((TextView)findViewById(R.id.usagecost));
			TextView usageCostLabel = ((TextView)findViewById(R.id.label_usage_cost));
			// Both an empty string and a single space count as no usage cost, and then the label
			// and value are hidden.
			if( !selectedPlan.getUsageCost().equals("") && !selectedPlan.getUsageCost().equals(" ") )
				usageCostView.setText("₹ "+selectedPlan.getUsageCost());
			else {
				usageCostLabel.setVisibility(View.GONE);
				usageCostView.setVisibility(View.GONE);
			}
			
			topupCostView = ((TextView)findViewById(R.id.topupcost));
			topupCostView.setText("₹ "+selectedPlan.getRentalCost() );
			
			totalCostView = ((TextView)findViewById(R.id.totalcost));
			totalCostView.setText("₹ "+selectedPlan.getTotalCost() );
			
			LinearLayout planAndTopupsLayout = (LinearLayout)findViewById(R.id.topupcontainer);
			topupLayout = (LinearLayout)findViewById(R.id.Topuplayout);
			LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
			
			// Recharge button
			rechargeButton = (Button)findViewById(R.id.recharge);
			AppUtils.applyFont(rechargeButton, this, false);
			
			// Check if there are topups for this plan.
			if( topupLayout != null && topupLayout.getTag() == null
					&& selectedPlan.getTopups() != null && selectedPlan.getTopups().size() > 0 )
				{
				planDetails.append("Topups: \n");
				
				// Only non-postpaid connections get the dialog; postpaid hides this button further
				// down.
				if( !connectionType.equals("postpaid") ){
				rechargeButton.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
							showTopupDialog(selectedPlan.getTopups());
					}
				});
				}
				for( final Topup topup : selectedPlan.getTopups() ){
					
					// Without a plan, use the first topup's title as activity title
					if( !doesPlanExist ){
						doesPlanExist = true;
						AppUtils.setupActionBar(getSupportActionBar(), this, true, topup.getTitle());	
					}
					
					LinearLayout newTopup = (LinearLayout) layoutInflater.inflate(R.layout.topupfield, null);
					newTopup.setOnClickListener(new OnClickListener() {
				        
						@Override
				        public void onClick(View view) {
				        		Topup theTopup = (Topup)view.getTag(R.id.topups);
				        		String pageUrl = (String)view.getTag(R.id.planurl);
				        		pageUrl = pageUrl.replace("html", "json");
					        	loadPage(pageUrl, theTopup);
				        }
				    });
					
					TextView name = (TextView) newTopup.findViewById(R.id.textView1);
					TextView validity = (TextView) newTopup.findViewById(R.id.validity);
					TextView cost = (TextView) newTopup.findViewById(R.id.cost);
					TextView plusSign = (TextView) newTopup.findViewById(R.id.plus_topups_sign);
					
					Display display = getWindowManager().getDefaultDisplay();

			        Point size = new Point();
			        display.getSize(size);
			        int width = size.x;
			        int height = size.y;
			        LinearLayout topupLay = (LinearLayout)newTopup.findViewById(R.id.topup_contents);
			        //On small screens, stack the fields vertically for prepaid plans.
			        if(width <= 480 && height <= 800){
			        	if(connectionType.equals("prepaid"))
			        		topupLay.setOrientation(LinearLayout.VERTICAL);
			        	else
			        		topupLay.setOrientation(LinearLayout.HORIZONTAL);
			        }else{
			        	signAbView.setPadding(15, 0, 15, 0);
						signBcView.setPadding(15, 0, 15, 0);
			        }
			        // rowCount rises only after this check, and only for topups that have a cost.
			        // So the first topup shows a plus sign only when a plan row was added before
			        // it.
			        if(rowCount > 0)
						plusSign.setVisibility(View.VISIBLE);
					else
						plusSign.setVisibility(View.GONE);		
								
					
					AppUtils.applyFont(name, this, true);
					AppUtils.applyFont(newTopup, R.id.validity_label, this, true);
					AppUtils.applyFont(newTopup, R.id.cost_label, this, true);
					AppUtils.applyFont(validity, this, true);
					AppUtils.applyFont(cost, this, true);
					
					
					name.setText(topup.getTitle());
					validity.setText(topup.getValidity());
					// The row carries its page address, title and Topup, and its tap listener
					// above reads them back through loadPage.
					newTopup.setTag(R.id.planurl, AppConfig.baseUrl+topup.getPath());
					newTopup.setTag(R.id.plantitle, ""+topup.getTitle());
					newTopup.setTag(R.id.topups, topup);
					planDetails.append(topup.getTitle() +" - https://www.tariffly.example"+ topup.getPath() +" \n");
					
					ImageView plusToTopups = (ImageView)newTopup.findViewById( R.id.imageView1 );
					plusToTopups.setTag(R.id.topups, topup);
					// On postpaid the plus icon is hidden; elsewhere its tap goes to onClick with
					// the topup tag set just above.
					if(!connectionType.equals("postpaid"))
						plusToTopups.setOnClickListener(this);
					else
						plusToTopups.setVisibility(View.GONE);
					
							
					topupLayout.addView(newTopup);
					
					if( topup != null && topup.getCost() != null ){
						cost.setText("₹ "+topup.getCost());
						rowCount++;
					}
				}
				topupLayout.setVisibility(View.VISIBLE);
				// The tag marks the topups as added, so later onStart calls skip this block and
				// add no duplicate rows.
				topupLayout.setTag(new Boolean(true));
			}
			else if( topupLayout.getTag() == null ){
				topupLayout.setVisibility(View.GONE);
				planAndTopupsLayout.setVisibility(View.GONE);
			}
			
			// On postpaid the three cost slots are relabelled as rental, monthly usage and tax,
			// replacing the texts set earlier. The recharge button is hidden and a dial button for
			// the operator's help center is shown. For a type that is neither postpaid nor
			// prepaid, the earlier texts stay.
			if(connectionType.equals("postpaid")){
				try{
				rechargeButton.setVisibility(View.GONE);
				//recharge operator button
				Button callOperatorButton = (Button)findViewById(R.id.post_paid_recharge);
				TextView activationMessageText = (TextView)findViewById(R.id.post_paid_recharge_text);
				// contacts[0] is the help center number from getOperatorContacts. The dialer only
				// opens with it filled in, and the user still places the call.
				final String[] contacts = getOperatorContacts();
				
				activationMessageText.setText(getActivationMessage());
				activationMessageText.setVisibility(View.VISIBLE);
				AppUtils.applyFont(activationMessageText, this, false);
				callOperatorButton.setVisibility(View.VISIBLE);
				callOperatorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
				callOperatorButton.setText("Call "+operatorName);
				callOperatorButton.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {

						Intent callIntent = new Intent(Intent.ACTION_DIAL);
		     			callIntent.setData(Uri.parse("tel:"+contacts[0]));
		     			startActivity(callIntent);
					}
				});}catch(Exception e){
					
				}
				
				
				// cost labels for postpaid
				planCostLabel.setVisibility(View.VISIBLE);
				planCostLabel.setText("Plan\nRental");
				topupCostView.setVisibility(View.VISIBLE);
				
				if(this.selectedPlan.getRentalCost() != null && !this.selectedPlan.getRentalCost().isEmpty())
					topupCostView.setText("₹ "+this.selectedPlan.getRentalCost());
				else
					topupCostView.setText(defaultCostText);
				
				totalCostLabel.setVisibility(View.VISIBLE);
				totalCostLabel.setText("Estimated Monthly\nUsage Charge");
				totalCostView.setVisibility(View.VISIBLE);
				
				
				if(this.selectedPlan.getUsageCost() != null && !this.selectedPlan.getUsageCost().isEmpty())
					totalCostView.setText("₹ "+this.selectedPlan.getUsageCost());
				else
					totalCostView.setText(defaultCostText);
				
				usageCostLabel.setVisibility(View.VISIBLE);
				usageCostLabel.setText("Tax\n   ");
				usageCostView.setVisibility(View.VISIBLE);
				
				if(this.selectedPlan.getTax() != null && !this.selectedPlan.getTax().isEmpty())
					usageCostView.setText("₹ "+selectedPlan.getTax());
				else
					usageCostView.setText(defaultCostText);
			}
			else if(connectionType.equals("prepaid")){
				signAbView.setVisibility(View.GONE);
				planCostLabel.setVisibility(View.GONE);
				topupCostView.setVisibility(View.GONE);
				totalCostLabel.setVisibility(View.VISIBLE);
				totalCostLabel.setText("Monthly\nPack Cost");
				totalCostView.setVisibility(View.VISIBLE);
				if(this.selectedPlan.getRentalCost() != null && !this.selectedPlan.getRentalCost().isEmpty())
					totalCostView.setText("₹ "+this.selectedPlan.getRentalCost());
				else
					totalCostView.setText(defaultCostText);
				usageCostLabel.setVisibility(View.VISIBLE);
				usageCostLabel.setText("Estimated Monthly\nUsage Charge");
				usageCostView.setVisibility(View.VISIBLE);
				if(this.selectedPlan.getUsageCost() != null && !this.selectedPlan.getUsageCost().isEmpty())
					usageCostView.setText("₹ "+this.selectedPlan.getUsageCost());
				else
					usageCostView.setText(defaultCostText);
			}
			
			
			
		}
		
		planDetails.append("\n\n ----------------------------\n Result From Planhound - https://www.tariffly.example/planhound \n");
		// The whole built text is copied out as a CharSequence; it holds the plan, every topup's
		// address and a closing line.
		planSummary = planDetails.subSequence(0, planDetails.length());
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Pairs with reportActivityStart in onStart, so Analytics sees each visible period of the
		// activity.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	
}
