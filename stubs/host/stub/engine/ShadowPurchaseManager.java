/* Engine stand-in: PurchaseManager's natives, routed to Engine. */
package stub.engine;

import com.h5g.high5casino.PurchaseManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.PurchaseManager")
public class ShadowPurchaseManager {
    private static final String OWNER = "PurchaseManager";

    /**
     * Products and transactions are only recorded; no purchase state changes.
     */
    @Implementation protected static void StoreProductsResponseReceived(PurchaseManager.IAPProductInfo[] products) { Engine.call(OWNER, "StoreProductsResponseReceived", (Object) products); }
    @Implementation protected static void StoreTransactionCompleted(boolean success, String receipt, String receiptSignature, String purchaseID, int purchaseState, String productID, boolean userCancelled) { Engine.call(OWNER, "StoreTransactionCompleted", success, receipt, receiptSignature, purchaseID, purchaseState, productID, userCancelled); }
}
