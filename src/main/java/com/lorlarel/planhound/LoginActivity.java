/*
 * Opens the app login page in a WebView, passing the "type" intent extra as a query value.
 * JavaScript is on, and a TokenBridge object is exposed to the page under the name token.
 * LoginWebViewClient shows the spinner while a page loads, hides it when loading ends, and cancels
 * loads that report SSL errors.
 */
package com.lorlarel.planhound;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class LoginActivity extends Activity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customlogin);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The spinner starts hidden, and LoginWebViewClient shows it once the first page starts
        // loading.
        progressBar.setVisibility(View.GONE);
        Intent intent = getIntent();
        // A missing extra makes type null, which string concatenation puts into the URL as the
        // text null.
        String type = intent.getStringExtra("type");
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new TokenBridge(), "token");
        webView.loadUrl(AppConfig.baseUrl + "/applogin?type=" + type);
    }

    class TokenBridge {
        TokenBridge() {}
    }


    class LoginWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling stops the load, so a page with a certificate error is not displayed.
            handler.cancel();
        }
    }
}
