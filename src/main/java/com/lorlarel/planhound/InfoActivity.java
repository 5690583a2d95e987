/*
 * Displays a web page whose address and title arrive as the "uri" and "title" intent extras, with
 * JavaScript and DOM storage on and the cache cleared before loading. Leaving by back or by the up
 * button plays the slide_in_top and slide_out_bottom transition. InfoWebViewClient cancels any
 * load that reports an SSL error.
 */
package com.lorlarel.planhound;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoActivity extends AppCompatActivity {

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this, false);
        setContentView(R.layout.infoactivity);
        // A missing extra leaves title or uri null, and the value is passed on unchanged.
        String title = getIntent().getStringExtra("title");
        String uri = getIntent().getStringExtra("uri");
        setTitle(title);
        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new InfoWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(false);
        settings.setLoadsImagesAutomatically(true);
        // The cache is emptied before loadUrl, so this visit does not reuse files stored by an
        // earlier one.
        webView.clearCache(true);
        webView.loadUrl(uri);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The exit transition is set right after finishing so it replaces the default
                // close animation, and the event is reported as handled.
                super.finish();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    class InfoWebViewClient extends WebViewClient {
        InfoWebViewClient() {
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler stops the load, so a page with a certificate problem is not
            // shown.
            handler.cancel();
        }
    }
}
