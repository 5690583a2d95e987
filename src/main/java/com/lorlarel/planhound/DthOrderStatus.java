/*
 * Shows the DTH orders web page from AppConfig.baseUrl in a WebView and sends every in-page link
 * through OrderStatusWebViewClient. onCreate wires up the views, reads the device id and the
 * stored "token" preference, and installs the client. onResume then loads the orders page, so it
 * is fetched again each time the activity comes back to the foreground. The client swaps progress
 * bar and WebView visibility around each load, replaces failed loads with a bundled 404 page, and
 * sends users without a stored token to RechargeSignupActivity. The options menu offers sharing,
 * an email contact chooser and back navigation inside the WebView.
 */
package com.lorlarel.planhound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.ak;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;

public class DthOrderStatus extends AppCompatActivity {
    WebView orderWebView;
    ProgressBar progressBar;
    /**
     * Built once per instance from AppConfig.baseUrl, and it carries only mobile=true, with no
     * token or device id, so the first page of each resume is requested without them.
     */
    String url = AppConfig.baseUrl + "/dth_orders?mobile=true";
    SharedPreferences prefs;
    String deviceId = "";
    /**
     * Copied from the "token" preference in onCreate. Links get the preference read afresh
     * appended, as the login check in shouldOverrideUrlLoading also reads it afresh.
     */
    String authToken = "";
    Context context;
    private GoogleApiClient apiClient;

    /**
     * True only when the link's host and scheme both match those of AppConfig.baseUrl, ignoring
     * case; port, path and query are not compared. A link on the same host but using http where
     * the base uses https gives false, and so does any link whose parsed host or scheme is null.
     */
    private boolean isAppUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppConfig.baseUrl);
        String host = target.getHost();
        String scheme = target.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(base.getHost())
                && scheme.equalsIgnoreCase(base.getScheme());
    }

    /**
     * Opens RechargeSignupActivity with a boolean extra, named by str, set to true so that screen
     * can tell which entry point sent the user. The intent is built from this activity itself.
     */
    private void openRechargeSignup(Context context2, String str) {
        Intent intent = new Intent(this, RechargeSignupActivity.class);
        intent.putExtra(str, true);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        AppUtils.setupActivity(this, false);
        this.apiClient = new GoogleApiClient.Builder(this).addApiIfAvailable(com.google.android.gms.appindexing.AppIndex.API).build();
        ActionBar actionBar = getSupportActionBar();
        AppUtils.setupActionBar(actionBar, this, true, "DTH Order Status");
        setContentView(R.layout.dth_order_status_layout);
        this.orderWebView = (WebView) findViewById(R.id.dth_order_status_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.deviceId = AppUtils.getDeviceId(getApplicationContext());
        this.authToken = this.prefs.getString("token", "");
        this.orderWebView.getSettings().setJavaScriptEnabled(true);
        this.orderWebView.setWebViewClient(new OrderStatusWebViewClient());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dth_web_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * z stays true for every item handled here, marking the event as consumed; only unknown items
     * fall back to the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z = true;
        switch (menuItem.getItemId()) {
            case R.id.dth_share:
                // When AppUtils.shouldShowRechargeSignup is true, the share item leads to the signup screen
                // instead of opening a share sheet.
                if (AppUtils.shouldShowRechargeSignup(this)) {
                    openRechargeSignup(getApplicationContext(), "share_planhound");
                    break;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                // After the share sheet starts, share_card_declined is committed synchronously to
                // preferences, and the same key and value are passed to ak.a.
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putBoolean("share_card_declined", true);
                editor.commit();
                ak.a("share_card_declined", "true");
                break;
            case R.id.dth_chat:
                // Any exception while starting the chooser is swallowed, so a failure leaves the
                // screen unchanged.
                try {
                    Intent emailIntent = new Intent("android.intent.action.SEND");
                    emailIntent.setType("text/plain");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@site.example"});
                    startActivity(Intent.createChooser(emailIntent, "Contact site.example"));
                    break;
                } catch (Exception e) {
                    break;
                }
            case android.R.id.home:
                // The up button first walks back through the WebView history and closes the
                // activity only when there is nothing left to go back to.
                if (this.orderWebView.canGoBack()) {
                    this.orderWebView.goBack();
                    break;
                } else {
                    finish();
                    break;
                }
            default:
                z = super.onOptionsItemSelected(menuItem);
                break;
        }
        return z;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // The dth_call item from dth_web_view_menu is always hidden on this screen.
        menu.findItem(R.id.dth_call).setVisible(false);
        return true;
    }

    public void onResume() {
        super.onResume();
        // Reloading here means that coming back from the signup screen or any other activity
        // restarts at the orders page and drops in-page navigation.
        this.orderWebView.loadUrl(this.url);
    }

    class OrderStatusWebViewClient extends WebViewClient {
        OrderStatusWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView stays hidden while a page loads, and the spinner shows in its place; the
            // two swap back when loading ends.
            DthOrderStatus.this.progressBar.setVisibility(View.INVISIBLE);
            DthOrderStatus.this.orderWebView.setVisibility(View.VISIBLE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DthOrderStatus.this.progressBar.setVisibility(View.VISIBLE);
            DthOrderStatus.this.orderWebView.setVisibility(View.INVISIBLE);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the content with the 404 page bundled in the app assets.
            DthOrderStatus.this.orderWebView.loadUrl("file:///android_asset/final_app/404_page.html");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mobile=true is appended with & when the link already has a query and with ?
            // otherwise. For example, a link ending in ?id=5 becomes ?id=5&mobile=true.
            String ourl = url.contains("?") ? url + "&mobile=true" : url + "?mobile=true";
            Intent intent;
            // A user counts as logged in only when the token preference exists and is non-empty.
            // Otherwise the link is not loaded, and RechargeSignupActivity opens with the
            // dth_order_status extra set.
            if (DthOrderStatus.this.prefs.contains("token") && !DthOrderStatus.this.prefs.getString("token", "").equals("")) {
                // Only links on the base URL's host and scheme get auth_token and device_id
                // appended; links elsewhere load with mobile=true alone.
                if (DthOrderStatus.this.isAppUrl(url)) {
                    view.loadUrl(ourl + "&auth_token=" + DthOrderStatus.this.prefs.getString("token", "") + "&device_id=" + DthOrderStatus.this.deviceId);
                } else {
                    view.loadUrl(ourl);
                }
            } else {
                intent = new Intent(DthOrderStatus.this.context, RechargeSignupActivity.class);
                intent.putExtra("dth_order_status", true);
                DthOrderStatus.this.startActivity(intent);
            }
            // Returning true for every link means the WebView never navigates on its own; each
            // page comes from an explicit loadUrl here.
            return true;
        }
    }
}
