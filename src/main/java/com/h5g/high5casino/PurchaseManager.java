/*
 * Connects a native game layer to Google Play Billing through one shared instance, which OnCreate
 * creates and which every static store* entry point calls into; calling any of them before
 * OnCreate fails with a NullPointerException. The native side first starts the connection, then
 * queries products, which fills a cache of product details. A purchase can only be launched for a
 * product in that cache. Each purchase result is held as unconsumed until the native side confirms
 * it through storeFinishTransaction. Results go back to native code through queueEvent on the GL
 * view, so both native callbacks run on that view's thread rather than the billing callback
 * thread.
 */
package com.h5g.high5casino;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.h5g.ugplib.log.Log;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PurchaseManager implements PurchasesUpdatedListener {

	// Constants
	private static final String TAG = "[PurchaseManager.java]:";

	// FIELDS
	private static Activity mActivity;
	/**
	 * Assigned only by OnCreate; each static store* method dereferences it without a null check.
	 */
	private static PurchaseManager s_instance;
	private BillingClient mBillingClient;
	/**
	 * Keyed by product ID and filled only by successful product queries; the first details stored
	 * for an ID are kept and later ones are ignored.
	 */
	private HashMap<String, ProductDetails> mProductMap;
	/**
	 * Keyed by the first product ID of each purchase, so a newer purchase of the same product
	 * replaces the older entry; an entry is removed only after a consume returns OK.
	 */
	private HashMap<String, Purchase> mUnconsumedPurchaseMap;
	/**
	 * Set to true only in a successful setup callback; the disconnect callback only logs, so it
	 * does not clear this flag.
	 */
	private boolean mStoreIsAvailable = false;
	/**
	 * Holds the currency of the last product handled by a successful query, or the locale-based
	 * fallback set by getCurrencyCode.
	 */
	private String mCurrencyCode = null;

	// Constructor
	public PurchaseManager(Activity activity) {
		// Initiaize values
		mActivity = activity;

		// Enables pending one-time purchases, so a purchase may arrive in a pending state; that
		// state is passed through to native code unchanged.
		PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
				.enableOneTimeProducts()
				.build();
		// Registers this object as the listener, so results of launchBillingFlow arrive in
		// onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(activity)
				.setListener(this)
				.enablePendingPurchases(pendingPurchasesParams)
				.enableAutoServiceReconnection()
				.build();

		mProductMap = new HashMap<>();
		mUnconsumedPurchaseMap = new HashMap<>();
	}

	/**
	 * Only starts the connection; isAvailable stays false until the setup callback reports OK.
	 */
	public void init() {
		startConnection();
	}

	// Start the connection to Google play.  The response listener gets the response when the billing setup is complete.
	public void startConnection() {
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
				Log.w(TAG, "onBillingServiceDisconnected()");
			}

			@Override
			public void onBillingSetupFinished(BillingResult response) {
				if (response.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.i(TAG, "onBillingSetupFinished() response: " + response.getResponseCode());
					Log.i(TAG, "Setting up In-app Billing: SUCCESS");
					// in case you have a V6.0 and above of google play library
					mStoreIsAvailable = true;
					// The feature is checked only after the store is marked available, so an
					// unsupported feature is recorded as a non-fatal Crashlytics exception while
					// purchases stay enabled.
					BillingResult result = mBillingClient.isFeatureSupported("fff");

					if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						try {
							throw new Exception("Billing V6 not supported");
						} catch (Exception e) {
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				} else {
					Log.w(TAG, "Setting up In-app Billing: FAILED error code: " + response.getResponseCode());
					// Sends the failing response code and debug message to crashlyticsLog;
					// mStoreIsAvailable stays false.
					High5CasinoRealSlots.crashlyticsLog("Billing Setup Failed.  error code: " + response.getResponseCode() + " debug msg: " + response.getDebugMessage());
					try {
						throw new Exception("Error code: " + response.getResponseCode() + " Message: " + response.getDebugMessage() );
					} catch (Exception ignored) {
					}
				}
			}
		});
	}
	//========================================
	// Store public interface
	//========================================

	public boolean isAvailable() {
		return mStoreIsAvailable;
	}

	//========================================
	// Queries
	//========================================

	// Query Google Play Billing to retrieve the details of our products from the Play Console.
	public void queryProductDetails(String[] productIDs) {
		// Each requested ID is queried as a one-time in-app product.
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

		for (int productNumber = 0; productNumber < productIDs.length; productNumber++)
		{
			productList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(productIDs[productNumber])
					.setProductType(BillingClient.ProductType.INAPP)
					.build()
			);
			Log.i(TAG, "queryProductDetails() response: productId[" + productNumber + "] = " + productIDs[productNumber]);
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		mBillingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(
							BillingResult billingResult,
							QueryProductDetailsResult productDetailsQueryResult) {
						// This callback runs on a billing thread, so every outcome is passed to
						// the GL thread before native code is called.
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							Log.e(TAG, "onProductDetailsResponse(): " + billingResult.getDebugMessage());
							High5CasinoRealSlots.s_glView.queueEvent(new Runnable()
							{
								@Override
								public void run()
								{
									// On a failed query native code receives null rather than an
									// empty array.
									StoreProductsResponseReceived(null);
								}
							});
						} else {
							ArrayList<IAPProductInfo> productInfoList = new ArrayList<>();
							// IDs that Play does not return are simply absent, so three requested
							// IDs with one unknown give a two-entry array.
							for (ProductDetails productDetails : productDetailsQueryResult.getProductDetailsList())
							{
								if (productDetails != null)
								{
									// Overwritten for each product, so the cached currency is the
									// one of the last product in the list.
									mCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

									IAPProductInfo pinfo = new IAPProductInfo();
									pinfo.mId = productDetails.getProductId();
									pinfo.mPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
									productInfoList.add(pinfo);

									if (!mProductMap.containsKey(productDetails.getProductId()))
										mProductMap.put(productDetails.getProductId(), productDetails);

									Log.i(TAG, "title = " + productDetails.getTitle() + ", description = " + productDetails.getDescription() + ", price = " + pinfo.mPrice);
								}
							}

							final IAPProductInfo productInfo[] = productInfoList.toArray(new IAPProductInfo[productInfoList.size()]);
							High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
								@Override
								public void run() {
									StoreProductsResponseReceived(productInfo);
								}
							});

						}
					}
				}
		);
	}

	public String getCurrencyCode() {
		// Computed lazily and cached. A default locale whose country has no ISO currency makes
		// Currency.getInstance throw IllegalArgumentException, which gives "USD"; an empty
		// currency symbol also falls back to "USD".
		if (mCurrencyCode == null) {
			try {
				Currency currencyobj = Currency.getInstance(Locale.getDefault());
				String symbol = currencyobj.getSymbol();
				String currencyCode = currencyobj.toString();

				if (symbol.equals("")) {
					currencyCode = "USD";
				}
				mCurrencyCode = currencyCode;
			} catch (IllegalArgumentException ignored) {
				mCurrencyCode = "USD";
			}
		}
		return mCurrencyCode;
	}

	//========================================
	// Purchasing
	//========================================

	public void startPurchaseFlow(String productID) {
		// Products not yet returned by queryProductDetails are ignored silently, and native code
		// gets no callback for them.
		if (!mProductMap.containsKey(productID))
			return;

		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
				List.of(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
								.setProductDetails(mProductMap.get(productID))
								.build()
				);

		BillingFlowParams billingFlowParams =
				BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(productDetailsParamsList)
						.build();

		// Launch the billing flow
		mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
	}


	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		Log.d(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());
		// A non-OK code or an empty purchase list both take the else branch, which reports
		// failure; userCancelled is true only for USER_CANCELED.
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
			for (Purchase purchase : purchases) {
				handlePurchase( purchase );
			}
		} else {
			final boolean userCancelled = billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED;
			// Handle any other error codes.
			High5CasinoRealSlots.s_glView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// Failure reports use empty receipt and product strings and the PURCHASED
					// state constant.
					StoreTransactionCompleted(false, "", "", null, Purchase.PurchaseState.PURCHASED, "", userCancelled);
				}
			});

		}
	}

	public void handlePurchase(Purchase purchase) {
		// Only the first product ID is used, both as the map key and in the native callback.
		final String productId = purchase.getProducts().get(0);
		final int purchase_state = purchase.getPurchaseState();
		final String receipt = purchase.getOriginalJson();
		final String receiptSignature = purchase.getSignature();

		// Passes through to our native handling.
		mUnconsumedPurchaseMap.put(productId, purchase);

		// The receipt JSON, signature and purchase state are passed to native code; the purchase
		// remains in the map until consumePurchase succeeds.
		High5CasinoRealSlots.s_glView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				StoreTransactionCompleted(true, receipt, receiptSignature, null, purchase_state, productId, false);


			}
		});
	}

	/**
	 * Consumes by purchase token. Unknown IDs return at once, and a failed consume leaves the
	 * entry in place so a later call can try again.
	 */
	public void consumePurchase(String productID) {
		if (!mUnconsumedPurchaseMap.containsKey(productID))
			return;

		Purchase purchase = mUnconsumedPurchaseMap.get(productID);
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// Removal waits for the asynchronous OK, so the map still holds the purchase
					// while the consume is in flight.
					mUnconsumedPurchaseMap.remove(productID);
				}
			}
		};
		mBillingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Requests the in-app purchases Play still reports as owned and replays each one through
	 * handlePurchase, so native code receives a transaction callback for every purchase returned.
	 */
	public void processPendingPurchases() {
		Log.i(TAG, "processPendingPurchases() Start");
		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
		mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				for (Purchase purchase : list) {
					handlePurchase(purchase);
				}
			}
		});
	}

	//========================================
	// Static+Native interface
	//========================================

	public static void storeInit() {
		Log.i("[PurchaseManager.java/storeInit()]:", "**********");
		s_instance.init();
	}

	public static void storeBuyProduct(String productID, String _sku) {
		s_instance.startPurchaseFlow(productID);
	}

	public static boolean storeIsAvailable() {
		return s_instance.isAvailable();
	}

	/**
	 * Consumes only when success is true; false leaves the purchase unconsumed, both in the map
	 * and on Play.
	 */
	public static void storeFinishTransaction(String productID, boolean success)
	{
		Log.i("[High5CasinoRealSlots.java/storeFinishTransaction()]", "Start");
		if(success)
			s_instance.consumePurchase(productID);
	}

	public static void storeProcessOutstandingPurchases()
	{
		s_instance.processPendingPurchases();
	}

	public static void storeGetProductInfo(String productIDs[])
	{
		s_instance.queryProductDetails(productIDs);
	}

	public static String getStoreCurrency() {
		return s_instance.getCurrencyCode();
	}

	/**
	 * Must run before any other static method here; a second call replaces the instance and
	 * creates a new billing client.
	 */
	public static void OnCreate(Activity context) {
		s_instance = new PurchaseManager(context);
	}

	/**
	 * One entry per returned product: its ID and the formatted price string from its one-time
	 * offer.
	 */
	public static class IAPProductInfo
	{
		public String mId;
		public String mPrice;
	}

	/**
	 * Implemented in native code; it is called only from Runnables queued on the GL view, with
	 * null when the query fails.
	 */
	public static native void StoreProductsResponseReceived(IAPProductInfo[] products);
	/**
	 * Every call shown here passes null for purchaseID; failure calls also pass empty receipt,
	 * signature and product ID strings.
	 */
	public static native void StoreTransactionCompleted(boolean success, String receipt, String receiptSignature, String purchaseID, int purchaseState, String productID, boolean userCancelled);

}
