// Stand-in for PayU's CustomBrowser (shrunk name a_2): opens the payment page, which never pays.
package com.payu.custombrowser;

import android.app.Activity;

import com.payu.custombrowser.bean.CustomBrowserConfig;

public class a_2 {

    /** Opens the payment page: the callback sets it up and posts the payment into it. */
    public void a(Activity activity, CustomBrowserConfig config, b_2 callback) {
        Bank bank = new Bank(activity, callback);
        callback.a(bank.page(), bank);
    }
}
