/* Stand-in for Google Play Billing's client, which can't be had here: a store that sells only what a run puts in it and answers unpaid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    // Settings that a run sets: the service's answers, its catalogue, the user's owned purchases.
    public static int setupResponseCode = BillingResponseCode.OK;
    public static int queryResponseCode = BillingResponseCode.OK;
    public static int consumeResponseCode = BillingResponseCode.OK;
    public static final Map<String, ProductDetails> catalogue = new ConcurrentHashMap<>();
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addProduct(String id, String title, String description, String formattedPrice, String currencyCode) {
        catalogue.put(id, new ProductDetails(id, title, description, formattedPrice, currencyCode));
    }

    /** The next billing flow ends in this purchase instead of a cancel. */
    public static void setNextPurchase(String originalJson, String signature, String purchaseToken, int purchaseState) {
        nextPurchase = new Purchase(null, originalJson, signature, purchaseToken, purchaseState);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = setupResponseCode == BillingResponseCode.OK;
        // Setup is reported synchronously on the caller's thread, whereas the library reports it
        // asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(setupResponseCode, connected ? "" : "Billing setup failed"));
    }

    private BillingResult result(int code) {
        return connected ? new BillingResult(code, code == BillingResponseCode.OK ? "" : "Request failed")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    /**
     * Any feature counts as supported once connected, unlike the library, which answers per
     * feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult r = result(queryResponseCode);
        List<ProductDetails> found = new ArrayList<>();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product p : params.products) {
                if (catalogue.containsKey(p.id)) found.add(catalogue.get(p.id));
            }
        }
        l.onProductDetailsResponse(r, new QueryProductDetailsResult(found));
    }

    /**
     * The purchase listener runs before this returns and no purchase screen opens; only the first
     * product in the params is bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result(BillingResponseCode.OK);
        if (r.getResponseCode() != BillingResponseCode.OK) return r;
        Purchase paid = nextPurchase;
        nextPurchase = null;
        if (paid == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User cancelled"), null);
        } else {
            Purchase p = new Purchase(params.products.get(0).productDetails.getProductId(), paid.getOriginalJson(),
                    paid.getSignature(), paid.getPurchaseToken(), paid.getPurchaseState());
            owned.add(p);
            listener.onPurchasesUpdated(r, List.of(p));
        }
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult r = result(consumeResponseCode);
        if (r.getResponseCode() == BillingResponseCode.OK && !owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken))) {
            r = new BillingResult(BillingResponseCode.ERROR, "Item not owned");
        }
        l.onConsumeResponse(r, params.purchaseToken);
    }

    /**
     * The product type in the params is ignored, so every owned purchase is returned.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        l.onQueryPurchasesResponse(r, connected ? new ArrayList<>(owned) : new ArrayList<>());
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The setting is ignored here, while the library's build() throws unless pending purchases
         * are enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
