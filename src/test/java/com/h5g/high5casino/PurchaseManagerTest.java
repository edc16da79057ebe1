/*
 * Tests the store bridge against a billing client stub whose static response codes, catalogue and
 * owned purchases each test sets up. start resets these, lists one product and builds the
 * activity. Store results reach the engine on the GL thread, so engine() waits for that thread
 * before reading the recorded calls. Buying needs product info fetched first, which knowProducts
 * provides; transaction() takes the single completion callback and clears the record for the next
 * step.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private High5CasinoRealSlots activity;

    @Before
    public void start() {
        Engine.reset();
        // All three steps succeed by default, and a test sets one code to simulate a failure.
        BillingClient.setupResponseCode = BillingClient.queryResponseCode = BillingClient.consumeResponseCode = BillingClient.BillingResponseCode.OK;
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.addProduct("coins_5", "5 coins", "A few coins", "€4.99", "EUR");
        activity = Robolectric.buildActivity(High5CasinoRealSlots.class).setup().get();
    }

    /** Waits until the GL thread has run what was queued before, and gives the engine's calls of that name. */
    static List<Engine.Call> engine(String method) throws InterruptedException {
        WebViews.glThreadDone();
        return Engine.calls(method);
    }

    private List<Object> transaction() throws InterruptedException {
        List<Engine.Call> calls = engine("StoreTransactionCompleted");
        // Exactly one completion is expected per step. Clearing afterwards lets the next step be
        // counted from zero.
        assertEquals(1, calls.size());
        Engine.reset();
        return calls.get(0).args;
    }

    private void knowProducts() throws InterruptedException {
        PurchaseManager.storeInit();
        // Fetches the product info first so that buying coins_5 later finds the product.
        PurchaseManager.storeGetProductInfo(new String[] {"coins_5"});
        engine("StoreProductsResponseReceived");
        Engine.reset();
    }

    @Test
    public void initConnectsAndFailedSetupLogs() {
        assertFalse(PurchaseManager.storeIsAvailable());
        PurchaseManager.storeInit();
        assertTrue(PurchaseManager.storeIsAvailable());

        // Calling OnCreate again before storeInit lets init run once more, now meeting setup code
        // 3, which leaves the store unavailable and logs the code.
        BillingClient.setupResponseCode = 3;
        PurchaseManager.OnCreate(activity);
        PurchaseManager.storeInit();
        assertFalse(PurchaseManager.storeIsAvailable());
        List<String> logs = FirebaseCrashlytics.getInstance().logs;
        assertTrue(logs.get(logs.size() - 1).startsWith("Billing Setup Failed.  error code: 3"));
    }

    @Test
    public void productInfoGivesIdsAndPricesOrNull() throws Exception {
        BillingClient.addProduct("coins_50", "50 coins", "More coins", "€19.99", "EUR");
        PurchaseManager.storeInit();
        // The unknown id is dropped, and the two known products come back in request order with
        // their ids and prices. The store currency then comes from the products, here EUR.
        PurchaseManager.storeGetProductInfo(new String[] {"coins_5", "unknown", "coins_50"});
        PurchaseManager.IAPProductInfo[] products = (PurchaseManager.IAPProductInfo[]) engine("StoreProductsResponseReceived").get(0).arg(0);
        assertEquals(2, products.length);
        assertEquals("coins_5 €4.99 coins_50 €19.99", products[0].mId + " " + products[0].mPrice + " " + products[1].mId + " " + products[1].mPrice);
        assertEquals("EUR", PurchaseManager.getStoreCurrency());

        Engine.reset();
        BillingClient.queryResponseCode = BillingClient.BillingResponseCode.ERROR;
        // A failed query reports a null array instead of an empty one.
        PurchaseManager.storeGetProductInfo(new String[] {"coins_5"});
        assertNull(engine("StoreProductsResponseReceived").get(0).arg(0));
    }

    @Test
    public void currencyFallsBackToTheLocaleThenUsd() {
        Locale.setDefault(Locale.JAPAN);
        // Before any product info is known, the currency is the default locale's, here JPY.
        assertEquals("JPY", PurchaseManager.getStoreCurrency());
        // A locale with no country has no currency, so the fallback is USD. The default locale is
        // set back at the end because it is shared by the whole process.
        Locale.setDefault(new Locale("", ""));
        PurchaseManager.OnCreate(activity);
        assertEquals("USD", PurchaseManager.getStoreCurrency());
        Locale.setDefault(Locale.US);
    }

    @Test
    public void buyingIsCancelledUnlessAPurchaseIsSet() throws Exception {
        knowProducts();
        // An id not among the known products gives no completion callback at all.
        PurchaseManager.storeBuyProduct("unknown", "");
        assertTrue(engine("StoreTransactionCompleted").isEmpty());

        PurchaseManager.storeBuyProduct("coins_5", "");
        // With no purchase set up, the buy completes with false first and true last, empty data
        // and product id, and nothing becomes owned.
        assertEquals(Arrays.asList(false, "", "", null, Purchase.PurchaseState.PURCHASED, "", true), transaction());
        assertTrue(BillingClient.owned.isEmpty());

        // A pending purchase is passed through with its JSON and signature, the product id, true
        // first and false last.
        BillingClient.setNextPurchase("{\"orderId\":\"GPA.1\"}", "sig", "token-1", Purchase.PurchaseState.PENDING);
        PurchaseManager.storeBuyProduct("coins_5", "");
        assertEquals(Arrays.asList(true, "{\"orderId\":\"GPA.1\"}", "sig", null, Purchase.PurchaseState.PENDING, "coins_5", false), transaction());
    }

    @Test
    public void finishingConsumesAndAFailedConsumeIsRetried() throws Exception {
        knowProducts();
        BillingClient.setNextPurchase("{}", "sig", "token-1", Purchase.PurchaseState.PURCHASED);
        PurchaseManager.storeBuyProduct("coins_5", "");
        transaction();

        // Finishing with false does not consume, so the purchase stays outstanding and is reported
        // again, with the same arguments, by the next processing call.
        PurchaseManager.storeFinishTransaction("coins_5", false);
        PurchaseManager.storeProcessOutstandingPurchases();
        assertEquals(Arrays.asList(true, "{}", "sig", null, Purchase.PurchaseState.PURCHASED, "coins_5", false), transaction());

        // A failed consume leaves the purchase owned. Finishing again with success removes it, and
        // the processing call then reports nothing.
        BillingClient.consumeResponseCode = BillingClient.BillingResponseCode.ERROR;
        PurchaseManager.storeFinishTransaction("coins_5", true);
        assertEquals(1, BillingClient.owned.size());
        BillingClient.consumeResponseCode = BillingClient.BillingResponseCode.OK;
        PurchaseManager.storeFinishTransaction("coins_5", true);
        assertTrue(BillingClient.owned.isEmpty());
        PurchaseManager.storeProcessOutstandingPurchases();
        assertTrue(engine("StoreTransactionCompleted").isEmpty());
    }
}
