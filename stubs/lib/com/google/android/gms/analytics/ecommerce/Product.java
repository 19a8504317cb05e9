/*
 * Stand-in for ecommerce.Product of Google Analytics for Android (play-services-analytics), which
 * Maven Central does not serve; not the library itself. Only the setters this app calls.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> params = new HashMap<String, String>();

    public Product setId(String id) {
        params.put("id", id);
        return this;
    }

    public Product setName(String name) {
        params.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        params.put("ca", category);
        return this;
    }

    public Product setBrand(String brand) {
        params.put("br", brand);
        return this;
    }

    public Product setVariant(String variant) {
        params.put("va", variant);
        return this;
    }

    public Product setPrice(double price) {
        params.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        params.put("qt", Integer.toString(quantity));
        return this;
    }

    public Product setCouponCode(String couponCode) {
        params.put("cc", couponCode);
        return this;
    }

    /**
     * This product's part of a hit, each key behind the prefix (e.g. "&pr1").
     */
    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            hit.put(prefix + entry.getKey(), entry.getValue());
        }
        return hit;
    }
}
