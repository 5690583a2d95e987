// Stand-in for Google Analytics' ecommerce ProductAction: the action fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    private final Map<String, String> fields = new HashMap<String, String>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    /** Transaction id. */
    public ProductAction a(String transactionId) {
        fields.put("&ti", transactionId);
        return this;
    }

    /** Revenue. */
    public ProductAction a(double revenue) {
        fields.put("&tr", String.valueOf(revenue));
        return this;
    }

    /** Tax. */
    public ProductAction b(double tax) {
        fields.put("&tt", String.valueOf(tax));
        return this;
    }

    /** Shipping. */
    public ProductAction c(double shipping) {
        fields.put("&ts", String.valueOf(shipping));
        return this;
    }

    public ProductAction setCheckoutStep(int step) {
        fields.put("&cos", String.valueOf(step));
        return this;
    }

    /** Same as setCheckoutStep. */
    public ProductAction a(int step) {
        return setCheckoutStep(step);
    }

    public Map<String, String> fields() {
        return fields;
    }
}
