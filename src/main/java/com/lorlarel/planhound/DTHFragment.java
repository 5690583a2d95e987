/*
 * Shows the server's DTH page in a JavaScript-enabled WebView, with a progress bar visible while a
 * page loads. Link taps are intercepted and given a mobile flag. Links with a non-empty "south"
 * parameter stay in the WebView. Other links open DthActivity for a user with a stored token, or
 * RechargeSignupActivity flagged to continue to DTH afterwards.
 */
package com.lorlarel.planhound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorlarel.planhound.dth.DthActivity;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;

public class DTHFragment extends Fragment {

	View rootView;
	ProgressBar progressBar;
	WebView webView;
	Context context;
	String dthUrl = AppConfig.baseUrl + "/dth?mobile=true";
	String userInfo = "";
	SharedPreferences preferences;
	public DTHFragment() {

	}

	public DTHFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the no-argument constructor context is unset, so the host activity is used instead.
		if (context == null) context = getActivity();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		userInfo = AppUtils.getAuthToken(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dth_web_view_layout, null, false);
		webView = (WebView) rootView.findViewById(R.id.dth_webview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DthWebViewClient());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the page on every resume, so returning from the launched activity shows it
		// afresh.
		webView.loadUrl(dthUrl);
	}


	class DthWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.INVISIBLE);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			
		}

		/**
		 * Adds the mobile flag with the right separator: ".../dth/x" becomes
		 * ".../dth/x?mobile=true", and ".../dth?op=1" becomes ".../dth?op=1&mobile=true".
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String android_url="";
			if (url.contains("?")) {
				android_url = url + "&mobile=true";
			} else {
				android_url = url + "?mobile=true";
			}
			String south = Uri.parse(android_url).getQueryParameter("south");
			if (south != null && !south.isEmpty()) {
				view.loadUrl(android_url);
				return true;
			}
			Intent intent;
			// A missing token and an empty token both lead to signup, which carries the URL so it
			// can continue to DthActivity.
			if (preferences.contains("token")) {
				if (!preferences.getString("token", "").equals("")){
					intent = new Intent(context, DthActivity.class);
					intent.putExtra("selected_dth_url", android_url);
				}
				else {
					intent = new Intent(context, RechargeSignupActivity.class);
					intent.putExtra("launch-dth-activity", true);
					intent.putExtra("selected_dth_url", android_url);
				}
			}
			else {
				intent = new Intent(context, RechargeSignupActivity.class);
				intent.putExtra("launch-dth-activity", true);
				intent.putExtra("selected_dth_url", android_url);
			}
			startActivity(intent);
			// The slide animation is applied right after startActivity, which is when
			// overridePendingTransition takes effect.
			getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			return true;
		}

	}
}
