// Stand-in for PayU's PayUCustomBrowserCallback (shrunk name b_2): what the custom browser reports.
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.payu.magicretry.MagicRetryFragment;

public abstract class b_2 {

    /** Back press approved. */
    public void a() {
    }

    /** Payment terminated. */
    public void b() {
    }

    /** Back press dismissed. */
    public void c() {
    }

    /** Payment failed: PayU's response and the merchant's. */
    public void a(String payuResponse, String merchantResponse) {
    }

    /** Payment succeeded: PayU's response and the merchant's. */
    public void b(String payuResponse, String merchantResponse) {
    }

    /** The back-press dialog about to show. */
    public void a(AlertDialog.Builder builder) {
    }

    /** An error of the custom browser. */
    public void a(int code, String message) {
    }

    /** Sets up the payment page's web view; the callback posts the payment into it. */
    public void a(WebView webView, Bank bank) {
    }

    /** Sets up magic retry on the payment page's web view. */
    public void a(Bank bank, WebView webView, MagicRetryFragment magicRetryFragment) {
    }
}
