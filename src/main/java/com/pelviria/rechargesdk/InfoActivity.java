/*
 * Shows a web page in a WebView, taking the page address from the intent extra "uri" and the
 * screen title from "title". Loading goes through a client that refuses pages with certificate
 * errors. Both the up button and back close the screen with a slide animation.
 */
package com.pelviria.rechargesdk;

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
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity( this, false );
        setContentView(AppResources.LayoutResources.infoactivity);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("uri");
        setTitle(title);
        WebView view = (WebView) findViewById(AppResources.IdResources.webView1);
        // With this client set, links followed inside the page load in this WebView. SSL errors
        // are handled in the client below.
        view.setWebViewClient(new InfoWebViewClient());
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page is never read from the cache, and the cache is also cleared before loading, so
        // each opening fetches the page again instead of showing a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(false);
        settings.setLoadsImagesAutomatically(true);
        view.clearCache(true);
        view.loadUrl(url);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean statement = true;
        switch(item.getItemId()) {
            // The action bar up arrow behaves like back: it closes the screen and plays the
            // top-in, bottom-out transition.
            case android.R.id.home:
                super.finish();
                overridePendingTransition(AppResources.AnimResources.slide_in_top, AppResources.AnimResources.slide_out_bottom);
                finish();
                break;
            default:
                statement = super.onOptionsItemSelected(item);
                break;
        }
        return statement;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AppResources.AnimResources.slide_in_top, AppResources.AnimResources.slide_out_bottom);
        finish();
    }
    class InfoWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler means a page with any certificate error is not loaded, rather
            // than the load going ahead.
            super.onReceivedSslError(view, handler, error);
            handler.cancel();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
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
