// Stand-in for PayU's MerchantWebService: a web-service command with its key, hash and variables.
package com.payu.india.Model;

public class MerchantWebService {

    public String key;
    public String command;
    public String hash;
    public String var1;
    public String var2;

    public void a(String command) {
        this.command = command;
    }

    public void b(String key) {
        this.key = key;
    }

    public void c(String hash) {
        this.hash = hash;
    }

    public void d(String var1) {
        this.var1 = var1;
    }

    public void e(String var2) {
        this.var2 = var2;
    }
}
