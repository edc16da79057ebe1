/* Stand-in for Google Play Billing (see BillingClient): a purchase of one product. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    private final String productId;
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(String productId, String originalJson, String signature, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    /**
     * The product comes from the constructor, not from the original JSON as in the library.
     */
    public List<String> getProducts() {
        return List.of(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
