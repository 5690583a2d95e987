// Stand-in for PayU's PayUWebChromeClient (shrunk name c_2).
package com.payu.custombrowser;

import android.webkit.WebChromeClient;

public class c_2 extends WebChromeClient {

    private final Bank bank;

    public c_2(Bank bank) {
        this.bank = bank;
    }
}
