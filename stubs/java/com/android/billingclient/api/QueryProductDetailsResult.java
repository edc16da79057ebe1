/* Stand-in for Google Play Billing (see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsResult {
    private final List<ProductDetails> details;

    QueryProductDetailsResult(List<ProductDetails> details) {
        this.details = details;
    }

    /**
     * Products not found are left out, with no list of unfetched products as the library gives.
     */
    public List<ProductDetails> getProductDetailsList() {
        return details;
    }
}
