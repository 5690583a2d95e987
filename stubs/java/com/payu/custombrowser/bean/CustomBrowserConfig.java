// Stand-in for PayU's CustomBrowserConfig: the custom browser's options for one transaction.
package com.payu.custombrowser.bean;

public class CustomBrowserConfig {

    private final String merchantKey;
    private final String transactionId;
    private final boolean[] flags = new boolean[6];
    private int viewPortWide;
    private String sdkVersionName;

    public CustomBrowserConfig(String merchantKey, String transactionId) {
        this.merchantKey = merchantKey;
        this.transactionId = transactionId;
    }

    public void a(boolean v) { flags[0] = v; }
    public void b(boolean v) { flags[1] = v; }
    public void c(boolean v) { flags[2] = v; }
    public void d(boolean v) { flags[3] = v; }
    public void e(boolean v) { flags[4] = v; }
    public void f(boolean v) { flags[5] = v; }

    public void a(int viewPortWide) {
        this.viewPortWide = viewPortWide;
    }

    public void a(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }
}
