// Stand-in for PayU's MerchantWebServicePostParams (shrunk name d.a_2): the form of a web-service call.
package com.payu.india.d;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PostData;

public class a_2 {

    private final MerchantWebService service;

    public a_2(MerchantWebService service) {
        this.service = service;
    }

    /** The form "key=..&command=..&hash=..&var1=..", or code 5 naming a missing field. */
    public PostData c() {
        b_2.Form form = new b_2.Form();
        String missing = form.add("key", service.key, true)
                + form.add("command", service.command, true)
                + form.add("hash", service.hash, true)
                + form.add("var1", service.var1, false)
                + form.add("var2", service.var2, false);
        if (!missing.isEmpty()) {
            return new PostData(5, "Mandatory param " + missing.trim() + " is missing");
        }
        return new PostData(0, form.toString());
    }
}
