/*
 * Opens a payment web page for either a recharge order or a wallet top-up, chosen by the
 * "add_recharge_points" intent extra, and sends the order details built from intent extras and the
 * stored "token" preference. The page reports back through the JavaScript object named "order".
 * setOrderStatus starts StatusActivity with the recharge result, and setWalletStatus starts
 * WalletActivity with the balance change. Both set orderFinished before launching, so when the
 * user comes back, onResume closes this screen instead of showing the finished payment page again.
 */
package com.pelviria.rechargesdk.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.AppResources;

public class RechargeGateway extends Activity{

    String tag = "RechargeGateway";
    ProgressBar progressBar;
    /**
     * Filled from the launching intent in onCreate and read later by the JavaScript callbacks,
     * which Android runs on a WebView thread rather than the UI thread; the status fields are
     * written only by setOrderStatus.
     */
    String sid,amount,txnId,mode,statusCode,statusInfo,statusExtra,carrier,bank,paymentType;
    boolean addRechargePoints= false;
    WebView webView;
    /**
     * Set by either JavaScript callback just before it starts the next screen, and read by
     * onResume.
     */
    boolean orderFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutResources.rechargegateway);

        Intent intent = getIntent();
        txnId = intent.getStringExtra("txnid");
        amount = intent.getStringExtra("amount");
        mode = intent.getStringExtra("mode");
        bank = intent.getStringExtra("bank");
        paymentType = intent.getStringExtra("type");
        addRechargePoints = intent.getBooleanExtra("add_recharge_points",false);


        webView = (WebView) findViewById(AppResources.IdResources.webView1);
        webView.setWebViewClient(new RechargeWebViewClient());

        progressBar = (ProgressBar) findViewById(AppResources.IdResources.progressBar1);
        progressBar.setVisibility(View.GONE);
        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String authToken = prefs.getString("token", "");
        String url = null;
        String postData = null;

        // Recharge orders go to /apprecharge and carry txnid and sid, while wallet top-ups go to
        // /appwallet without them. In both cases net banking (mode "nb", matched ignoring case)
        // adds type and bank. The mode extra must be present, because equalsIgnoreCase is called
        // on it directly. Example: mode "CC" and amount "50" on a top-up give
        // "auth_token=…&mode=CC&txamount=50".
        if (!addRechargePoints) {
            url = AppConfig.baseUrl + "/apprecharge";
            sid = intent.getStringExtra("sid");
            if (mode.equalsIgnoreCase("nb"))
                postData = "auth_token=" + authToken + "&mode=" + mode + "&type=" + paymentType + "&bank=" + bank + "&txamount=" + amount + "&txnid=" + txnId + "&sid=" + sid;
            else
                postData = "auth_token=" + authToken + "&mode=" + mode + "&txamount=" + amount + "&txnid=" + txnId + "&sid=" + sid;
        } else {
            url = AppConfig.baseUrl + "/appwallet";
            if (mode.equalsIgnoreCase("nb"))
                postData = "auth_token=" + authToken + "&mode=" + mode + "&type=" + paymentType + "&bank=" + bank + "&txamount=" + amount;
            else
                postData = "auth_token=" + authToken + "&mode=" + mode + "&txamount=" + amount;
        }

        // Clears all cookies so the payment page starts without an earlier session; any exception
        // from the cookie managers is ignored so the page still loads.
        try {
            //remove any existing cookies
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
        } catch (Exception e) {

        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new OrderJsInterface(), "order");
        // The parameters go out as the query string of a GET load. JavaScript and the "order"
        // interface are set up before this call so the first page can already report its result.
        webView.loadUrl(url+"?"+postData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // True only after a JavaScript callback has launched the result screen, so returning from
        // that screen closes the gateway.
        if (orderFinished) {
            finish();
        }

    }

    class RechargeWebViewClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is hidden in onCreate, appears for each page load and disappears in
            // onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Any SSL certificate error cancels the load, so no page is shown over that
            // connection.
            handler.cancel();

        }
    }

    class OrderJsInterface{

        @JavascriptInterface
        public void setOrderStatus(String status,String operator,String statusCode,String statusInfo,String instatusExtra) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int period = 1;
            // Acts only when status is exactly "true"; any other value launches nothing and leaves
            // the payment page open.
            if (status.equals("true")){

                try {
                    // A non-numeric amount jumps to the empty catch and skips only the analytics
                    // objects; the result screen is still launched.
                    Double price = Double.parseDouble(amount);
                    com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
                            .a(txnId)
                            .b("Recharge")
                            .c(operator)
                            .d(prefs.getString("region","1"))
                            .a(price)
                            .b(period);

                    com.google.android.gms.analytics.ecommerce.ProductAction purchaseEvent = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase")
                            .a(txnId)
                            .a(price)
                            .b(0.0)
                            .c(0.0);

                    com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().a(product).a(purchaseEvent);

                }catch(NumberFormatException e){}
                carrier=operator;
                RechargeGateway.this.statusCode = statusCode;
                RechargeGateway.this.statusInfo = statusInfo;
                RechargeGateway.this.statusExtra = instatusExtra;

                // The operator and status values from the page are combined with the txnId, sid
                // and amount taken from the launching intent.
                RechargeStatus rechargeStatus = new RechargeStatus(txnId,operator,sid,amount,statusInfo,statusCode,instatusExtra);

                Intent outgoingIntent = new Intent(RechargeGateway.this, StatusActivity.class);
                outgoingIntent.putExtra("status", rechargeStatus);
                outgoingIntent.putExtra("statusCode", statusCode);
                outgoingIntent.putExtra("statusInfo", statusInfo);
                outgoingIntent.putExtra("amount", amount);
                outgoingIntent.putExtra("carrier", operator);
                outgoingIntent.putExtra("txnid", txnId);
                outgoingIntent.putExtra("number", sid);
                orderFinished = true;
                startActivity(outgoingIntent);
            }
        }

        @JavascriptInterface
        public void setWalletStatus(String status, String amount, String oldBalance, String newBalance) {
            Intent intent = new Intent(RechargeGateway.this, WalletActivity.class);
            intent.putExtra("add_balance_status", Boolean.valueOf(status));
            intent.putExtra("old_balance", oldBalance);
            intent.putExtra("amount", amount);
            intent.putExtra("current_balance", newBalance);
            orderFinished = true;
            startActivity(intent);
        }
    }


}
