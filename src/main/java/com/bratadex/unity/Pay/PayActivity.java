/*
 * Implements the Unity payment bridge on Google Play Billing's BillingClient. Init builds the
 * client with this object as both purchase and connection listener. A successful setup queries
 * in-app product details and then subscription details, caches them in skuDetailsLiveDataMap and
 * cacheSkuItems, and sends the combined list to Unity. A purchase looks up the cached details,
 * records the product in buyProductId and launches the billing flow; onPurchasesUpdated and
 * handlePurchase read and clear that id when they report success, cancellation or failure. Lost or
 * failed connections are retried on the main thread with a delay that doubles up to fifteen
 * minutes.
 */
package com.bratadex.unity.Pay;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bratadex.unity.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends BasePayActivity implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Created in OnInitHandle and null until Init's posted work has run; every query and purchase
     * goes through it.
     */
    private BillingClient billingClient;
    /**
     * Maps a product id to the details from successful queries; only ids present here can be
     * bought, since OnBuyProduct fails at once otherwise.
     */
    private Map<String, SkuDetails> skuDetailsLiveDataMap = new HashMap<>();
    /**
     * Set true after a setup that returns OK, and false again after a disconnect.
     */
    private boolean billingSetupComplete = false;
    private final String TAG = "SDK_Pay";
    /**
     * Product of the billing flow in progress; set in OnBuyProduct, then read and nulled by
     * whichever path reports the outcome.
     */
    private String buyProductId;
    private boolean isConsumable;
    /**
     * In-app and subscription items collected across queries, at most one per product id, and sent
     * to Unity after the subscription query.
     */
    private ArrayList<SkuItem> cacheSkuItems = new ArrayList<>();

    @Override
    public boolean IsIAPSupported() {
        return true;
    }

    @Override
    protected void OnInitHandle() {
        super.OnInitHandle();
        // enablePendingPurchases lets purchases arrive in a pending state; handlePurchase ignores
        // those until they reach the purchased state.
        billingClient = BillingClient.newBuilder(this.CurrentActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connection is asynchronous; the result arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected on this object.
        billingClient.startConnection(this);
        Log.d(TAG, "OnInitHandle: " + billingClient.getConnectionState());
    }


    /**
     * Static, so all instances share one main-thread handler for scheduling retries.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay in ms before the next retry; it doubles after each scheduled retry and resets to 1000
     * after an OK setup.
     */
    private long reconnectMilliseconds = 1000L;

    /**
     * Schedules with the current delay, then doubles it with a cap of 900000 ms. Retries therefore
     * come after 1 s, 2 s, 4 s, ... 512 s, and then every 900 s until a setup succeeds.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(new Runnable() {
            public void run() {
                billingClient.startConnection(PayActivity.this);
            }
        }, this.reconnectMilliseconds);
        reconnectMilliseconds = Math.min(this.reconnectMilliseconds * 2, 15L * 60L * 1000L);
    }

    @Override
    protected void OnRequstProduct() {
        // Starts the query chain; the in-app query's callback always triggers the subscription
        // query next.
        queryInAppProduct();
    }


    @Override
    protected void OnBuyProduct(String productId, boolean isConsumable) {
        super.OnBuyProduct(productId, isConsumable);
        // Details exist only after a query returned this id, so buying before the product list
        // loads fails immediately through BuyFail.
        SkuDetails skuDetails = skuDetailsLiveDataMap.get(productId);
        if (skuDetails != null) {
            // Stored before launching so the asynchronous result in onPurchasesUpdated can name
            // the product.
            this.buyProductId = productId;
            this.isConsumable = isConsumable;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult billingResult = this.billingClient.launchBillingFlow(this.CurrentActivity(), flowParams);
            // The launch result is only logged; success, cancellation or error is reported later
            // through onPurchasesUpdated.
            Log.d(TAG, "OnBuyProduct: " + billingResult.getResponseCode());
        } else {
            this.BuyFail(productId, "Can not find SkuDetails:" + productId);
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list does not match this case and falls through to the failure
        // branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The pending id is read and cleared before reporting, so a later update does not see
            // it.
            String productId = this.buyProductId;
            this.buyProductId = null;
            BuyCancle(productId);
            // Handle an error caused by a user cancelling the purchase flow.
        } else {
            Log.d(TAG, "onPurchasesUpdated: 购买失败返回编号:" + billingResult.getResponseCode());
            CallBackBuyFail(billingResult.getDebugMessage());
            // Handle any other error codes.
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Returns before touching buyProductId, so the pending id stays set for the later update
        // that carries the purchased state.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Pending purchases are granted once they reach the purchased state.
            return;
        }
        String productId = this.buyProductId;
        this.buyProductId = null;
        // The branch is chosen by product id. This one id is acknowledged and kept, and every
        // other id is consumed so it can be bought again. An already acknowledged purchase sends
        // no callback to Unity.
        if ("dy01".equals(productId)) {
            // Acknowledge the purchase if it has not been acknowledged yet.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Completes asynchronously; on success the purchase's original JSON goes to
                // BuyComplete, otherwise the debug message goes to CallBackBuyFail.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Grant entitlement to the user.
                        BuyComplete(purchase.getOriginalJson());
                    } else {
                        CallBackBuyFail(billingResult.getDebugMessage());
                    }
                });
            }
        } else {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Consuming also completes asynchronously, with the same success and failure reporting
            // as the acknowledge path.
            billingClient.consumeAsync(consumeParams, ((billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Grant entitlement to the user.
                    BuyComplete(purchase.getOriginalJson());
                } else {
                    CallBackBuyFail(billingResult.getDebugMessage());
                }
            }));
        }
    }

    /**
     * Shared failure path: it reads and clears the pending product id, then passes the id and the
     * message to BuyFail.
     */
    private void CallBackBuyFail(String errorMessage) {
        String productId = this.buyProductId;
        this.buyProductId = null;
        BuyFail(productId, errorMessage);
    }

    @Override
    public void onBillingServiceDisconnected() {
        PrintLog("onBillingServiceDisconnected");
        // Marks the client as not set up and schedules a reconnect using the current backoff
        // delay.
        this.billingSetupComplete = false;
        retryBillingServiceConnectionWithExponentialBackoff();

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " : " + billingResult.getDebugMessage());
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Resetting the delay means a later disconnect starts again at 1 s.
                reconnectMilliseconds = 1000L;
                this.billingSetupComplete = true;
                // Each successful connection or reconnection reloads both product lists.
                OnRequstProduct();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                // These results are not retried.
                break;
            default:
                // Any other code, such as a service error, is retried with backoff.
                retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /**
     * Pairs entries by position: the i-th id of Header.REAL_PRODUCTS_INAPP takes the i-th returned
     * SkuDetails. For example, ids [a, "", c] use list entries 0 and 2. A null or empty list
     * records nothing. These items reach Unity only with the later subscription result.
     */
    private void RecieveProducts(List<SkuDetails> skuDetailsList) {
        int size = Header.REAL_PRODUCTS_INAPP.length;
        // Diagnostic count sent to Unity's message callback, where a null list counts as 0.
        this.callUnity("PayMsgCallBack", "RecieveProductskuItems:" + (skuDetailsList == null ? 0 : skuDetailsList.size()) + "=========");
        if (skuDetailsList != null) {
            if (skuDetailsList.size() > 0) {
                for (int i = 0; i < size; i++) {
                    String productId = Header.REAL_PRODUCTS_INAPP[i];
                    if (TextUtils.isEmpty(productId)) continue;
                    SkuDetails skuDetails = skuDetailsList.get(i);
                    this.callUnity("PayMsgCallBack", "detail:" + skuDetails.getPrice() + "=========");
                    if (skuDetails == null) {
                        Log.d("RecieveProducts", "未找到该产品信息:" + productId);
                        continue;
                    }
                    // A later query overwrites the details stored for the same id.
                    skuDetailsLiveDataMap.put(productId, skuDetails);
                    String price = skuDetails.getPrice();
                    SkuItem skuItem = new SkuItem();
                    skuItem.productId = productId;
                    skuItem.title = skuDetails.getTitle();
                    skuItem.desc = skuDetails.getDescription();
                    skuItem.price = price;
                    // price and formatPrice both hold the store's formatted price string.
                    skuItem.formatPrice = price;
                    skuItem.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                    skuItem.skuType = skuDetails.getType();
                    this.callUnity("PayMsgCallBack", "skuItems :产品信息:" + skuItem.productId + "==" + skuItem.title + "===" + skuItem.price + " ====" + skuItem.formatPrice + "===" + skuItem.skuType);
                    // Any earlier entry for this id is removed before adding, so re-queries
                    // replace rather than duplicate, and the replaced item moves to the end.
                    cacheSkuItems.removeIf(item -> item.productId.equals(productId));
                    cacheSkuItems.add(skuItem);
                }
            }
        }
    }

    /**
     * Uses the same positional pairing against Header.REAL_PRODUCTS_SUBS. It then always sends the
     * whole cache, including in-app items from the earlier query, even when this list is null or
     * empty.
     */
    private void RecieveSUBSProducts(List<SkuDetails> skuDetailsList) {
        int size = Header.REAL_PRODUCTS_SUBS.length;
        this.callUnity("PayMsgCallBack", "RecieveProductskuItems:" + (skuDetailsList == null ? 0 : skuDetailsList.size()) + "=========");
        if (skuDetailsList != null) {
            if (skuDetailsList.size() > 0) {
                for (int i = 0; i < size; i++) {
                    String productId = Header.REAL_PRODUCTS_SUBS[i];
                    if (TextUtils.isEmpty(productId)) continue;
                    SkuDetails skuDetails = skuDetailsList.get(i);
                    this.callUnity("PayMsgCallBack", "detail:" + skuDetails.getPrice() + "=========");
                    if (skuDetails == null) {
                        continue;
                    }
                    skuDetailsLiveDataMap.put(productId, skuDetails);
                    String price = skuDetails.getPrice();
                    SkuItem skuItem = new SkuItem();
                    skuItem.productId = productId;
                    skuItem.title = skuDetails.getTitle();
                    skuItem.desc = skuDetails.getDescription();
                    skuItem.price = price;
                    skuItem.formatPrice = price;
                    skuItem.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                    skuItem.skuType = skuDetails.getType();
                    this.callUnity("PayMsgCallBack", "skuItems :产品信息:" + skuItem.productId + "==" + skuItem.title + "===" + skuItem.price + "===" + skuItem.skuType);
                    cacheSkuItems.removeIf(item -> item.productId.equals(productId));
                    cacheSkuItems.add(skuItem);
                }
            }
        }
        RecieveProductInfo(cacheSkuItems);
    }


    /**
     * Asks for subscription details for every id in Header.REAL_PRODUCTS_SUBS. The response
     * handling mirrors queryInAppProduct but starts no further query.
     */
    private void querySUBSProdict() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Arrays.asList(Header.REAL_PRODUCTS_SUBS)).setType(BillingClient.SkuType.SUBS);
        // Sends the connection state and readiness to Unity as a diagnostic before querying.
        this.callUnity("PayMsgCallBack", "billingClientConnect:connect_code==" + this.billingClient.getConnectionState() + "===" + billingClient.isReady());
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        RecieveSUBSProducts(skuDetailsList);
                        break;
                    // A dropped service schedules a reconnect, and a successful setup then reruns
                    // the whole query chain.
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        retryBillingServiceConnectionWithExponentialBackoff();
                        break;
                    default:
                        // Any other code is reported to Unity as a plain failure message.
                        RequestProductsFail("Failed to query inventory: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    private void queryInAppProduct() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Asks for in-app details for every id in Header.REAL_PRODUCTS_INAPP.
        params.setSkusList(Arrays.asList(Header.REAL_PRODUCTS_INAPP)).setType(BillingClient.SkuType.INAPP);
        this.callUnity("PayMsgCallBack", "billingClientConnect:connect_code==" + this.billingClient.getConnectionState() + "===" + billingClient.isReady());
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        RecieveProducts(skuDetailsList);
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        retryBillingServiceConnectionWithExponentialBackoff();
                        break;
                    default:
                        RequestProductsFail("Failed to query inventory: " + billingResult.getDebugMessage());
                }
                // Runs after every response code, including failure and disconnect, so the
                // subscription query always follows.
                querySUBSProdict();
            }
        });
    }

}
