// Stand-in for PayU's PayUWebViewClient (shrunk name d).
package com.payu.custombrowser;

import android.webkit.WebViewClient;

import com.payu.magicretry.MagicRetryFragment;

public class d extends WebViewClient {

    private final Bank bank;
    private final MagicRetryFragment magicRetryFragment;
    private final String merchantKey;

    public d(Bank bank, String merchantKey) {
        this(bank, null, merchantKey);
    }

    public d(Bank bank, MagicRetryFragment magicRetryFragment, String merchantKey) {
        this.bank = bank;
        this.magicRetryFragment = magicRetryFragment;
        this.merchantKey = merchantKey;
    }
}
