/* Engine stand-in: PurchaseManager's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.PurchaseManager")
public class ShadowPurchaseManager {
    private static final String OWNER = "PurchaseManager";

    @Implementation protected static void StoreProductsResponseReceived(@ClassName("com.h5g.high5casino.PurchaseManager$IAPProductInfo[]") Object products) { Engine.call(OWNER, "StoreProductsResponseReceived", products); }
    @Implementation protected static void StoreTransactionCompleted(boolean success, String receipt, String receiptSignature, String purchaseID, int purchaseState, String productID, boolean userCancelled) { Engine.call(OWNER, "StoreTransactionCompleted", success, receipt, receiptSignature, purchaseID, purchaseState, productID, userCancelled); }
}
