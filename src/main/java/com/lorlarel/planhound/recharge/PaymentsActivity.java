/*
 * Runs a PayU checkout inside the PayU custom browser and returns the outcome to the caller.
 * onCreate reads a PayuConfig from the intent extras and picks the endpoint. It pulls the merchant
 * key, transaction id and net-banking flag out of the config's parameter string, then hands a
 * config and a listener to the custom browser. The listener's callbacks set RESULT_OK or
 * RESULT_CANCELED with both response strings and finish. The back key asks for confirmation before
 * cancelling.
 */
package com.lorlarel.planhound.recharge;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.payu.custombrowser.Bank;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.c_2;
import com.payu.india.Model.PayuConfig;
import com.payu.magicretry.MagicRetryFragment;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.R;

import java.util.HashMap;
import java.util.Map;

public class PaymentsActivity extends AppCompatActivity implements MagicRetryFragment.a_2{
    private WebView webView;
    private String[] params;
    private String merchantKey;
    private String txnId;
    String payuUrl;
    PayuConfig payuConfig;
    Bundle extras;

    boolean cancelled = false;
    private BroadcastReceiver receiver = null;
    private String charset = "UTF-8";
    private boolean netBanking = false;

    @Override
    public void onBackPressed() {

        // This branch is the second entry, after the user pressed Ok in the dialog. The flag is
        // reset and the activity closes with RESULT_CANCELED.
        if (cancelled) {
            cancelled = false;

            Intent intent = new Intent();
            intent.putExtra("result", "Transaction canceled due to back pressed!");
            setResult(RESULT_CANCELED, intent);
            super.onBackPressed();
            return;
        }

        // got to confirm if the user wants to cancel the transaction
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);

        alertDialog.setMessage("Do you really want to cancel the transaction ?");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Setting the flag before calling onBackPressed again makes that call take the
                // cancel path instead of showing another dialog.
                cancelled = true;
                dialog.dismiss();
                onBackPressed();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity is closed at once rather than resumed. Passing null to super keeps
        // saved fragment state from being restored first.
        if (savedInstanceState != null) {
            super.onCreate(null);
            //if the bundle contains something, then we will kill the activity immediately;
            finish();
            return;
        } else {
            super.onCreate(savedInstanceState);
        }

        // The layout and setup run only on a fresh start, so the intent extras must be
        // present.
        setContentView(R.layout.activity_payments);
        webView = (WebView) findViewById(R.id.webview);

        extras=getIntent().getExtras();
        payuConfig= extras.getParcelable("payuConfig");

        // Zero from payuConfig.b() selects the secure endpoint, and any other value selects the
        // mobiletest one.
        payuUrl = (payuConfig.b()== 0) ? "https://secure.payu.in/_payment" : "https://mobiletest.payu.in/_payment";


        // The string from payuConfig.a() is read as ampersand-separated key=value pairs, and the
        // same string is later posted as the payment body.
        this.params = payuConfig.a().split("&");

        txnId = null;
        merchantKey = null;
        //parsing of params
        for (String param : params) {
            String[] kv = param.split("=");
            // Pairs with no value are skipped, since "pg=" splits to one part, and only the first
            // value part is kept, so "key=a=b" gives "a". For example, "key=K&txnid=T1&pg=NB" sets
            // merchantKey K, txnId T1 and netBanking true. Any pg other than NB leaves netBanking
            // false.
            if (kv.length >= 2) {
                switch (kv[0]) {
                    case "key":
                        merchantKey = kv[1];
                        break;
                    case "txnid":
                        txnId = kv[1];
                        break;
                    case "pg":
                        if (kv[1].contentEquals("NB")) {
                            netBanking = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        com.payu.custombrowser.b_2 cbListener = new com.payu.custombrowser.b_2() {

            @Override
            public void a() {

            }

            @Override
            public void b() {
                finish();
            }

            @Override
            public void c() {
                super.c();
            }

            // Failure: hands both responses back as a cancelled result
            @Override
            public void a(String payuResponse, String merchantResponse) {
                Intent intent = new Intent();
                // The extras are keyed by string resources so the caller reads them with the same
                // keys.
                intent.putExtra(getString(R.string.cb_result), merchantResponse);
                intent.putExtra(getString(R.string.cb_payu_response), payuResponse);
                setResult(RESULT_CANCELED, intent);
                finish();
            }

            // Success: hands both responses back as an OK result
            @Override
            public void b(String payuResponse, String merchantResponse) {

                Intent intent = new Intent();
                intent.putExtra(getString(R.string.cb_result), merchantResponse);
                intent.putExtra(getString(R.string.cb_payu_response), payuResponse);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void a(AlertDialog.Builder builder) {

                super.a(builder);
            }

            @Override
            public void a(int dialog, String message) {


            }

            @Override
            public void a(WebView webView, Bank bank) {
                // Attaches the bank-aware clients, using the merchant key from AppConfig rather
                // than the one parsed above, and posts the parameter string to the chosen
                // endpoint.
                webView.setWebChromeClient(new c_2(bank));
                webView.setWebViewClient(new com.payu.custombrowser.d(bank, AppConfig.payuMerchantKey));
                webView.postUrl(payuUrl, payuConfig.a().getBytes());

            }

            @Override
            public void a(Bank bank, WebView webView, MagicRetryFragment magicRetryFragment) {
                webView.setWebViewClient(new com.payu.custombrowser.d(bank, magicRetryFragment, AppConfig.payuMerchantKey));
                // The map holds one entry, from the endpoint URL to the parameter string, and is
                // handed to the bank object.
                Map<String, String> headers = new HashMap<>();
                headers.put(payuUrl, payuConfig.a());
                bank.a(headers);
            }
        };

        // merchantKey and txnId stay null if the parameter string lacks those pairs.
        CustomBrowserConfig customBrowserConfig = new CustomBrowserConfig(merchantKey, txnId);

        customBrowserConfig.d(netBanking);
        customBrowserConfig.e(true);
        customBrowserConfig.f(true);

        customBrowserConfig.c(false);
        customBrowserConfig.a(1);
        customBrowserConfig.a(true);
        customBrowserConfig.b(true);

        customBrowserConfig.a(new com.payu.india.Extras.a_2().a());

        com.payu.custombrowser.a_2 customBrowser = new com.payu.custombrowser.a_2();
        // From here on, the listener's callbacks are what set this activity's result and close it.
        customBrowser.a(this, customBrowserConfig, cbListener);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payments, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void b() {

    }

    @Override
    public void a() {

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
