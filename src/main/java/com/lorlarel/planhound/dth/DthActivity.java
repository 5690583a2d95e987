/*
 * Hosts a web-based DTH purchase flow inside a WebView. onCreate picks the start URL from the
 * launching intent, falls back to a bundled 404 page unless the URL is on the app's own host, and
 * appends the stored auth token and Android id. DthWebViewClient keeps in-app links inside the
 * WebView with the same query parameters, hands other links to outside activities, and counts
 * navigations; on the second page it hides the content and, with no stored token, opens
 * RechargeSignupActivity. The page's JavaScript reports a finished order through the "dthorder"
 * bridge, which records an analytics purchase, opens DthStatusActivity, and makes this activity
 * finish when it next resumes.
 */
package com.lorlarel.planhound.dth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.ak;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.PlanhoundApplication;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;

import java.util.HashMap;

public class DthActivity extends AppCompatActivity {

    WebView webView;
    SharedPreferences preferences;
    ProgressBar progressBar;
    /**
     * onCreate overwrites this on both of its branches.
     */
    String currentUrl = AppConfig.baseUrl+"/dthmobile/index?mobile_only=1&wap=true";
    /**
     * Used only when the intent carries neither VIEW data nor a "selected_dth_url" extra.
     */
    String initialUrl = AppConfig.baseUrl+"/dthmobile/index?mobile_only=1&wap=true";
    String authToken = "";
    String androidId = "";
    String deviceId = "";
    /**
     * Set by the JavaScript bridge once an order succeeds; onResume then closes this screen when
     * the user comes back from the status screen.
     */
    private boolean finishOnResume = false;
    /**
     * Starts at 1 for the first page. It rises by one for each in-app link followed and falls by
     * one for each WebView back step. The sign-in check fires only when it exactly equals
     * navigationThreshold, which is the page reached by the first in-app link.
     */
    private int navigationCount = 1;
    private int navigationThreshold = 2;
    Context appContext = null;
    private String userAgent = "";

    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String appHost = Uri.parse(AppConfig.baseUrl).getHost();
        return host != null && appHost != null && host.equalsIgnoreCase(appHost)
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    /**
     * The first argument is not read; the extra named by s is stored as boolean true.
     */
    private void launchSignupWithExtra(Object o, String s) {
        Intent intent = new Intent(this, RechargeSignupActivity.class);
        intent.putExtra(s, true);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this, false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0f);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        appContext = this.getApplicationContext();


        setContentView(R.layout.dth_web_view_layout);

        AppUtils.setupActionBar(this.getSupportActionBar(),this,true,"Buy DTH");

        webView = (WebView) findViewById(R.id.dth_webview);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        userAgent = AppUtils.getUserAgent(appContext);

        HashMap<String,String> postParams = new HashMap<>();
        postParams.put("user", preferences.getString("email", ""));
        authToken = preferences.getString("token", "");
        androidId = AppUtils.getAndroidId(this);
        deviceId = AppUtils.getDeviceId(this);

        Intent intent = getIntent();
        // VIEW data takes priority over the extra when both are present.
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            initialUrl = intent.getDataString();
        } else if (intent.hasExtra("selected_dth_url")) {
            initialUrl = intent.getStringExtra("selected_dth_url");
        }

        if(initialUrl == null || initialUrl.isEmpty() || !isAppUrl(initialUrl)) {
            currentUrl = "file:///android_asset/final_app/404_page.html";
        } else {
            currentUrl = initialUrl;
            if (!currentUrl.contains("?")) {
                currentUrl = currentUrl + "?auth_token=" + authToken;
            } else {
                currentUrl = currentUrl + "&auth_token=" + authToken;
            }

            currentUrl = currentUrl + "&wap=true&mobile_only=1&android_id=" + androidId;
        }

        // The client is set before loadUrl, so the first page already goes through the counting
        // and error handling below.
        webView.setWebViewClient(new DthWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLoadsImagesAutomatically(true);

        // Page scripts call this bridge as window.dthorder; only methods marked
        // @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new JsOrderBridge(), "dthorder");
        webView.loadUrl(currentUrl);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.dth_web_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * WebView calls this bridge's methods on its own background thread, not the UI thread.
     */
    class JsOrderBridge {


        /**
         * Called from the page's JavaScript when a DTH order completes.
         */
        @JavascriptInterface
        public void setOrderStatus(String status,String padOption,String statusMessage,String orderID,String settopBox, String operator, String amount) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // Only the exact string "true" does anything, and any other status is ignored. A null
            // status throws here.
            if(status.equals("true")) {
                // Any failure while building or sending the analytics hit is only logged,
                // including an amount that Double.parseDouble cannot read. The status screen still
                // opens afterwards.
                try {

                    com.google.android.gms.analytics.ecommerce.Product paBuilder = new com.google.android.gms.analytics.ecommerce.Product().a(orderID).b("DTH").c(operator).d(operator).a(Double.parseDouble(amount)).b(1);

                    com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase").a(operator).a(Double.parseDouble(amount)).b(0.00).c(0.00);
                    HitBuilders.ScreenViewBuilder purchase = new HitBuilders.ScreenViewBuilder().a(paBuilder).a(productAction);


                    // The cast relies on the manifest's application class being
                    // PlanhoundApplication.
                    PlanhoundApplication application = (PlanhoundApplication) getApplication();
                    Tracker mTracker;
                    mTracker = application.getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);
                    mTracker.a("RechargeGateway");
                    mTracker.a("&cu", "INR");
                    mTracker.a(purchase.a());


                } catch (Exception e) {
                    Log.i("DthActivity", "error : " + e.toString());
                }
                Intent intent = new Intent(DthActivity.this, DthStatusActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("padoption", padOption);
                intent.putExtra("statusmessage", statusMessage);
                intent.putExtra("orderid", orderID);
                intent.putExtra("settopbox", settopBox);
                intent.putExtra("operator", operator);
                intent.putExtra("amount", amount);
                // Set before the status screen starts, so the onResume that runs after returning
                // from it finishes this activity.
                finishOnResume = true;
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean right = false;
        // Back steps through WebView history and keeps navigationCount in step with the increments
        // in shouldOverrideUrlLoading. With no history left, it closes the screen with the reverse
        // slide animation. In both cases the key counts as handled.
        switch(event.getKeyCode()) {
            case android.view.KeyEvent.KEYCODE_BACK:
                if(webView.canGoBack()) {
                    navigationCount -= 1;
                    webView.goBack();
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                }
                right = true;
                break;


            default:
                right = super.onKeyDown(keyCode, event);
        }
        return right;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;

        switch(item.getItemId()) {
            case R.id.dth_call:
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(AppConfig.SUPPORT_PHONE_URI));
                startActivity(call);
                break;

            // The exception is swallowed, so if no app can take the send intent the tap does
            // nothing.
            case R.id.dth_chat:
                try {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("text/plain");
                    email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mobileplans.example"});
                    startActivity(Intent.createChooser(email, "Contact mobileplans.example"));
                } catch (Exception e) {}
                break;


            case R.id.dth_share:
                // Users who still need to sign up are sent to the signup screen instead of
                // sharing. Otherwise the share intent opens and "share_card_declined" is written
                // with a synchronous commit.
                if(AppUtils.shouldShowRechargeSignup(DthActivity.this)) {
                    launchSignupWithExtra(getApplicationContext(), "share_planhound");
                } else {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                    share.setType("text/plain");
                    startActivity(share);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("share_card_declined", true);
                    editor.commit();

                    ak.a("app_share_attempted","yes");
                }

                break;

            // The Up button behaves exactly like the back key.
            case android.R.id.home:
                if(webView.canGoBack()) {
                    navigationCount -= 1;
                    webView.goBack();
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                }
                break;


            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen after a successful order; see finishOnResume.
        if(finishOnResume) {
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    class DthWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView is made visible again only at the threshold page, which undoes the
            // hiding done in onPageStarted. Other pages never change its visibility here.
            progressBar.setVisibility(View.INVISIBLE);
            if(navigationCount == navigationThreshold) {
                webView.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // On the second page, hide the content and ask for sign-in when no token is stored
            if(navigationCount == navigationThreshold) {
                webView.setVisibility(View.INVISIBLE);
                if (authToken == null || authToken.length() == 0) {
                    Intent loginIntent = new Intent(appContext, RechargeSignupActivity.class);
                    loginIntent.putExtra("selected_dth_url",url);
                    loginIntent.putExtra("launch-dth-activity",true);
                    startActivity(loginIntent);
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any load error replaces the page with the bundled 404 asset.
            webView.loadUrl("file:///android_asset/final_app/404_page.html");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so the page with the bad certificate is never
            // shown.
            super.onReceivedSslError(view, handler, error);
            handler.cancel();


        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to other sites open outside this WebView.
            if (!isAppUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.i("DthActivity", "error : " + e.toString());
                }
                return true;
            }
            // The count rises before the load starts, so onPageStarted for this URL already sees
            // the new value.
            navigationCount += 1;
            if (url.contains("?")) {
                url += "&mobile=true";
            } else {
                url += "?mobile=true";
            }
            if (isAppUrl(url)) {
                url += "&auth_token=" + authToken;
                url += "&android_id=" + androidId;
                url += "&device_id=" + deviceId;
            }
            url += "&mobile_only=1&wap=true";

            // The rewritten URL is loaded directly, and returning true cancels the original
            // unmodified request.
            view.loadUrl(url);
            return true;
        }
    }


}
