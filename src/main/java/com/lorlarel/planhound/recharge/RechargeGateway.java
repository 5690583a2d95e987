/*
 * Loads the backend's recharge or wallet top-up page in a WebView and turns the page's JavaScript
 * callbacks into the next screen. onCreate builds the query from the intent extras and the stored
 * token, clears cookies and exposes GatewayJsInterface to the page as "order". The page reports
 * back through setOrderStatus, which opens StatusActivity, or setWalletStatus, which opens
 * WalletActivity. Both act only while the current page matches the base URL's scheme, host and
 * port, and both set finished so that onResume closes this activity when the user returns to it.
 */
package com.lorlarel.planhound.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.PlanhoundApplication;
import com.lorlarel.planhound.R;

public class RechargeGateway extends Activity {

	WebView webView;
	String txnId, amount,mode, carrier, bank,type, sessionId,resultData,statusInfo,statusCode;
	String logTag="RechargeGateway";
	ProgressBar progressBar; 
	boolean addRechargePoints=false;
	boolean finished=false;
	/**
	 * Written by the WebView client on the UI thread and read by the bridge methods, which WebView
	 * calls on its own background thread, hence volatile.
	 */
	volatile String currentPageUrl;

	/**
	 * Compares scheme and host ignoring case, and the port exactly. Uri.getPort gives -1 when no
	 * port is written, so a page with an explicit ":443" does not match a base URL without one.
	 * With no page loaded yet, this returns false.
	 */
	private boolean isGatewayPage()
	{
		String pageUrl=currentPageUrl;
		if(pageUrl==null)
		{
			return false;
		}
		Uri page=Uri.parse(pageUrl);
		Uri gateway=Uri.parse(String.valueOf(AppConfig.baseUrl));
		return page.getScheme()!=null && page.getScheme().equalsIgnoreCase(gateway.getScheme())
				&& page.getHost()!=null && page.getHost().equalsIgnoreCase(gateway.getHost())
				&& page.getPort()==gateway.getPort();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.rechargegateway);	

		Intent intent=getIntent();
		this.txnId=intent.getStringExtra("txnid");
		this.amount=intent.getStringExtra("amount");
		this.mode=intent.getStringExtra("mode");
		this.bank=intent.getStringExtra("bank");       
		this.type=intent.getStringExtra("type");
		// This flag picks the endpoint: false goes to /apprecharge with txnid and sid, and true
		// goes to /appwallet with only the amount.
		addRechargePoints=intent.getBooleanExtra("add_recharge_points", false);      
		webView=(WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new GatewayWebViewClient());
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String token = sharedPreferences.getString("token", "");
		String urlString=null;
		String argString=null;

		if(!addRechargePoints)
		{
			urlString=AppConfig.baseUrl+"/apprecharge";
			this.sessionId=intent.getStringExtra("sid");
			// mode must be present. "NB" in any letter case adds type and bank to the query.
			if(mode.equalsIgnoreCase("nb"))
			{
				argString = "auth_token="+token + "&mode=" + this.mode+"&type="+this.type+"&bank="+this.bank
						+"&txamount="+this.amount+"&txnid="+this.txnId+"&sid="+this.sessionId;
			}
			else
			{

				argString = "auth_token="+token + "&mode=" + this.mode +"&txamount="+this.amount+"&txnid="+this.txnId+"&sid="+this.sessionId;
			}
		}
		else
		{
			urlString=AppConfig.baseUrl+"/appwallet";
			if(mode.equalsIgnoreCase("nb"))
			{
				argString = "auth_token="+token + "&mode=" + this.mode+"&type="+this.type+"&bank="+this.bank
						+"&txamount="+this.amount;
			}
			else
			{

				argString = "auth_token="+token + "&mode=" + this.mode +"&txamount="+this.amount;
			}
		}
		try
		{
			CookieSyncManager.createInstance(RechargeGateway.this);
			CookieManager cookieManager= CookieManager.getInstance();
			// Existing cookies are dropped before the page loads. A failure here is ignored so the
			// page still loads.
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true);				
		}
		catch (Exception e) {


		}

		webView.getSettings().setJavaScriptEnabled(true);
		// The bridge is added before loadUrl so the first page already sees it.
		webView.addJavascriptInterface(new GatewayJsInterface(), "order");
		webView.loadUrl(urlString+"?"+argString);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// finished is set once a bridge method has started the next screen, so coming back here
		// closes the gateway.
		if(finished)
		{
			finish();
		}


	}


	class GatewayJsInterface
	{
		@JavascriptInterface
		public void setOrderStatus(String status,String carrierName,String statusCode,String message,String resultData)
		{
			if(!isGatewayPage())
			{
				return;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RechargeGateway.this.getApplicationContext());

			// Only the exact string "true" acts, and any other status leaves the gateway page
			// showing.
			if(status.equals("true"))
			{

				
				try
				{
				
					// Feeds the transaction id, carrier, stored region (default "1") and parsed
					// amount into the analytics builders, then passes the hit to the app tracker.
					com.google.android.gms.analytics.ecommerce.Product productBuilder = new com.google.android.gms.analytics.ecommerce.Product()
					.a(RechargeGateway.this.txnId)
					.b("Recharge")
					.c(carrierName)
					.d(prefs.getString("region","1"))
					.a(Double.parseDouble(RechargeGateway.this.amount))
					.b(1);
					
					
					com.google.android.gms.analytics.ecommerce.ProductAction purchaseBuilder1 = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase")
				      .a(RechargeGateway.this.txnId)
				      .a(Double.parseDouble(RechargeGateway.this.amount))
				      .b(0.0)
				      .c(0.0);
					
					
					 com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder transactionBuilder1 = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
					 .a(productBuilder)
					 .a(purchaseBuilder1);
					 
					 
					 com.google.android.gms.analytics.Tracker tracker = ((PlanhoundApplication) RechargeGateway.this.getApplication()).getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);
					 tracker.a("RechargeGateway");
					 tracker.a("&cu", "INR");
					 tracker.a(transactionBuilder1.a());
				}
				catch(NumberFormatException e)
				{
					
				}
				
				// This is reached even when the amount failed to parse, since that failure only
				// skips the analytics hit.
				carrier=carrierName;
				RechargeGateway.this.statusCode=statusCode;
				statusInfo=message;
				RechargeGateway.this.resultData=resultData;
				RechargeOrder rechargeOrder=new RechargeOrder(RechargeGateway.this.txnId, carrierName, RechargeGateway.this.sessionId, amount, statusInfo, statusCode,resultData);

				Intent intent=new Intent(RechargeGateway.this,StatusActivity.class);
				intent.putExtra("status", rechargeOrder);
				intent.putExtra("statusCode",statusCode);
				intent.putExtra("statusInfo",statusInfo);
				
				intent.putExtra("amount",RechargeGateway.this.amount);
				intent.putExtra("carrier",carrierName);
				intent.putExtra("txnid",RechargeGateway.this.txnId);
				intent.putExtra("number",RechargeGateway.this.sessionId);

				finished=true;
				RechargeGateway.this.startActivity(intent);

			}

		}

		@JavascriptInterface
		public void setWalletStatus(String status, String amount,String oldBalance,String currentBalance)
		{
			if(!isGatewayPage())
			{
				return;
			}
			Intent intent=new Intent(RechargeGateway.this,WalletActivity.class);
			// Boolean.valueOf is true only for "true" in any letter case: "TRUE" gives true, while
			// "yes" or null gives false.
			intent.putExtra("add_balance_status",Boolean.valueOf(status));
			intent.putExtra("old_balance",oldBalance);			
			intent.putExtra("amount",amount);
			intent.putExtra("current_balance",currentBalance);	
			finished=true;
			startActivity(intent);

		}

	}



	class GatewayWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url) {

			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Recording the URL as soon as loading starts means the bridge checks the page now
			// loading, not the previous one.
			currentPageUrl=url;
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Any certificate error cancels the load rather than proceeding.
			handler.cancel();
		}

	}


}
