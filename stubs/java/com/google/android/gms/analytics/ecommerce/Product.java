// Stand-in for Google Analytics' ecommerce Product: the product fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> fields = new HashMap<String, String>();

    /** Id. */
    public Product a(String id) {
        fields.put("id", id);
        return this;
    }

    /** Name. */
    public Product b(String name) {
        fields.put("nm", name);
        return this;
    }

    /** Brand. */
    public Product c(String brand) {
        fields.put("br", brand);
        return this;
    }

    /** Category. */
    public Product d(String category) {
        fields.put("ca", category);
        return this;
    }

    /** Variant. */
    public Product e(String variant) {
        fields.put("va", variant);
        return this;
    }

    /** Price. */
    public Product a(double price) {
        fields.put("pr", String.valueOf(price));
        return this;
    }

    /** Quantity. */
    public Product b(int quantity) {
        fields.put("qt", String.valueOf(quantity));
        return this;
    }

    public Map<String, String> fields() {
        return fields;
    }
}
