/*
 * Stand-in for HitBuilders of Google Analytics for Android (play-services-analytics), which Maven
 * Central does not serve. It is not that library: it has only the builders and members this app
 * calls, and build() gives the hit as a map of Measurement Protocol parameters.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<String, String>();
        private final List<Product> products = new ArrayList<Product>();
        private ProductAction productAction;

        @SuppressWarnings("unchecked")
        public final T set(String paramName, String paramValue) {
            params.put(paramName, paramValue);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            products.add(product);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            productAction = action;
            return (T) this;
        }

        /**
         * The hit's parameters; products are numbered from 1 ("&pr1id", "&pr1nm", ...).
         */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>(params);
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).build("&pr" + (i + 1)));
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
