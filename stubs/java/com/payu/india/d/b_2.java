// Stand-in for PayU's PaymentPostParams (shrunk name d.b_2): the form posted to the payment page.
package com.payu.india.d;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class b_2 {

    private static final List<String> MANDATORY = Arrays.asList(
            "key", "txnid", "amount", "productinfo", "firstname", "email", "surl", "furl", "hash");

    private final PaymentParams params;
    private final String mode;

    public b_2(PaymentParams params, String mode) {
        this.params = params;
        this.mode = mode;
    }

    /** The form of the payment with pg set to the mode, or code 5 naming a missing field. */
    public PostData c() {
        Form form = new Form();
        String missing = "";
        for (String name : MANDATORY) {
            missing += form.add(name, params.fields().get(name), true);
        }
        if (!missing.isEmpty()) {
            return new PostData(5, "Mandatory param " + missing.trim() + " is missing");
        }
        for (Map.Entry<String, String> field : params.fields().entrySet()) {
            if (!MANDATORY.contains(field.getKey())) {
                form.add(field.getKey(), field.getValue(), false);
            }
        }
        form.add("pg", mode, false);
        form.add("bankcode", mode, false);
        return new PostData(0, form.toString());
    }

    /** A url-encoded form. */
    static class Form {

        private final StringBuilder text = new StringBuilder();

        /** Adds the field; returns its name when mandatory and empty, else "". */
        String add(String name, String value, boolean mandatory) {
            if (value == null || value.isEmpty()) {
                return mandatory ? name + " " : "";
            }
            try {
                text.append(text.length() == 0 ? "" : "&").append(name).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return "";
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
