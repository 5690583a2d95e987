// Stand-in for Google Analytics' HitBuilders: builds the field map of a screen-view hit.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private ProductAction action;
        private final List<Product> products = new ArrayList<Product>();

        public ScreenViewBuilder setProductAction(ProductAction action) {
            this.action = action;
            return this;
        }

        /** Same as setProductAction. */
        public ScreenViewBuilder a(ProductAction action) {
            return setProductAction(action);
        }

        /** Adds a product. */
        public ScreenViewBuilder a(Product product) {
            products.add(product);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            if (action != null) {
                hit.putAll(action.fields());
            }
            for (int i = 0; i < products.size(); i++) {
                for (Map.Entry<String, String> field : products.get(i).fields().entrySet()) {
                    hit.put("&pr" + (i + 1) + field.getKey(), field.getValue());
                }
            }
            return hit;
        }

        /** Same as build. */
        public Map<String, String> a() {
            return build();
        }
    }
}
