/*
 * Shows a web page inside the app and keeps every followed link in the same view. The start URL
 * comes from intent extras: sec_url is built on AppConfig.baseUrl with the fixed query params,
 * otherwise the "action" extra is used as given, and otherwise a bundled 404 page is loaded.
 * PageWebViewClient shows the progress bar while pages load, falls back to the 404 asset on
 * errors, and adds the query params plus the Android and device ids to links on the app's own
 * host. The menu offers an email chooser, sharing, and a home button that walks back through page
 * history.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.onesignal.ak;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;

public class WebViewActivity extends AppCompatActivity{

    /**
     * Holds the sec_url extra only when it is non-empty; it takes priority over the action extra.
     */
    private String secUrl;
    private WebView webView;
    private SharedPreferences prefs;
    private static String logTag = "WebViewActivity";
    private ProgressBar progressBar;
    private String token = "";

    /**
     * An inner class, so it reads the activity's progressBar, webView, query params and ids. The
     * progress bar is visible from page start until page finish.
     */
    class  PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Any load error replaces the page with the bundled 404 asset; that load starts a new page
         * cycle, which shows the progress bar again.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            webView.loadUrl("file:///android_asset/final_app/404_page.html");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Every link loads in this view, and returning true keeps it out of an external browser.
         * Same-host links gain the query params and ids: a link with no query becomes
         * link?mobile_only=1&wap=true&android_id=<id>&device_id=<id>, and a link that already has
         * ? gets them appended after &.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String loadUrl= url;
            if (!isAppUrl(url)) {
                view.loadUrl(loadUrl);
                return true;
            }
            if(url.contains("?")){
                loadUrl = url + "&" + queryParams;
            }else {
                loadUrl = url + "?" + queryParams;
            }
            loadUrl += "&android_id=" + androidId;
            loadUrl += "&device_id=" + deviceId;
            view.loadUrl(loadUrl);
            return true;
        }

    }

    /**
     * Compares scheme and host with AppConfig.baseUrl, ignoring case, port and path. A null URL or
     * base, or a relative URL with no scheme or host, is not treated as an app URL.
     */
    private static boolean isAppUrl(String url) {
        if (url == null || AppConfig.baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppConfig.baseUrl);
        return target.getScheme() != null && target.getHost() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost().equalsIgnoreCase(base.getHost());
    }

    private Intent launchIntent;
    private String actionBarTitle = "Ratewise";
    private String deviceId = "";
    private String androidId = "";
    private String pageUrl;
    /**
     * A fixed mobile browser user agent sent in place of the WebView default.
     */
    private String userAgent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Mobile Safari/537.36";
    /**
     * Appended to the initial sec_url page and to each same-host link followed inside the view.
     */
    private String queryParams = "mobile_only=1&wap=true";

    /**
     * Order matters here. The ids and title are read before the action bar is set up, and the
     * client and settings are installed before the first loadUrl, so the first page already gets
     * progress display, error fallback and link handling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this, false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0.0F);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        appContext = getApplicationContext();
        setContentView(R.layout.web_view_layout);
        launchIntent = getIntent();



        this.webView = (WebView) findViewById(R.id.webview);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.token = prefs.getString("token", "");
        this.androidId = AppUtils.getAndroidId(this);
        this.deviceId = AppUtils.getDeviceId(this);

        // A missing or empty title keeps the default action bar title.
        if (launchIntent.hasExtra("title")) {
            String title = launchIntent.getStringExtra("title");
            if (title != null && title.length() > 0) {
                this.actionBarTitle = title;
            }
        }
        AppUtils.setupActionBar(getSupportActionBar(), this, true, this.actionBarTitle);

        if (launchIntent.hasExtra("sec_url")) {
            String sec_url = launchIntent.getStringExtra("sec_url");
            if (sec_url != null && sec_url.length() > 0) {
                this.secUrl = sec_url;
            }
        }
        // Only the sec_url path is built on AppConfig.baseUrl with the query params, without the
        // ids; an action URL loads exactly as given.
        if(this.secUrl!=null && !this.secUrl.isEmpty()) {
            this.pageUrl = AppConfig.baseUrl+"/"+this.secUrl+"?"+this.queryParams;
        }else if(launchIntent.hasExtra("action")) {
            this.pageUrl = launchIntent.getStringExtra("action");
        }else{
            this.pageUrl = "file:///android_asset/final_app/404_page.html";
        }

        webView.setWebViewClient(new PageWebViewClient());
        WebSettings pageSettings = webView.getSettings();
        pageSettings.setJavaScriptEnabled(true);
        pageSettings.setDomStorageEnabled(true);
        // 2 is WebSettings.LOAD_NO_CACHE, so every load goes to the network.
        pageSettings.setCacheMode(2);
        pageSettings.setLoadWithOverviewMode(false);
        pageSettings.setLoadsImagesAutomatically(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        // File system access is off, but the bundled 404 page under android_asset can still load,
        // because asset URLs are not governed by this switch.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSupportZoom(true);
        webView.setClickable(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setClickable(true);
        webView.getSettings().setUserAgentString(this.userAgent);
        this.webView.loadUrl(this.pageUrl);

    }

    /**
     * The call item is hidden from this screen's menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dth_web_view_menu, menu);
        menu.findItem(R.id.dth_call).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Opens a chooser for an email to the support address. Any exception, such as no app
            // being able to handle it, is swallowed, and the item still counts as handled.
            case R.id.dth_chat:
                try {
                    Intent j = new Intent(Intent.ACTION_SEND);
                    j.setType("text/plain");
                    j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    j.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@ratewise.example"});
                    startActivity(Intent.createChooser(j, "Contact ratewise.example"));
                    break;
                } catch (Exception e) {
                    break;
                }
            case R.id.dth_share:
                // Same as the usage screen's share: signup for users not logged in, otherwise a share
                // sheet and a synchronously committed share_card_declined flag.
                if(AppUtils.shouldShowRechargeSignup(this)) {
                    openRechargeSignup(getApplicationContext(), "share_planhound");
                    break;
                }else {
                    Intent send = new Intent();
                    send.setAction("android.intent.action.SEND");
                    send.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                    send.setType("text/plain");
                    startActivity(send);
                    SharedPreferences.Editor preferencesWrite = this.prefs.edit();
                    preferencesWrite.putBoolean("share_card_declined", true);
                    preferencesWrite.commit();
                    ak.a("app_share_attempted", "yes");
                    break;
                }
            // Home first walks back through the page history and closes the screen, sliding
            // downward, only when there is nothing left to go back to.
            case android.R.id.home:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**
     * source becomes the key of a boolean extra set to true.
     */
    private void openRechargeSignup(Object appContext, String source) {
        Intent rechargeSignupIntent = new Intent(this, RechargeSignupActivity.class);
        rechargeSignupIntent.putExtra(source, true);
        startActivity(rechargeSignupIntent);
    }
    private Context appContext = null;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
