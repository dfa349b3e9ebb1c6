/*
 * Bridges Google Play Billing to a game script layer. The script first calls initScript with
 * callback names and product id lists. After that, queryProductDetails fills a cache of
 * ProductDetails. purchaseProduct launches a purchase from that cache, and the BillingClient
 * listener reports the outcome back through SdkBrigde.sendToScript. The acknowledge and consume
 * helpers confirm purchases with Google Play, and each sends its own script message only after a
 * successful response. All state lives on one lazily created singleton, and the public entry
 * points do nothing until initScript has set scriptInited.
 */
package com.cocos.game.googlePay;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.AppActivity;
import com.cocos.game.AppsFlyerActivity;
import com.cocos.game.FBAnalytices;
import com.cocos.game.SdkBrigde;
import com.cocos.game.Utils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    private final static String TAG = "googlePay";
    /**
     * The single shared instance; every field below belongs to it, so all callers see the same
     * caches, lists and callback names.
     */
    private static GooglePayManager googlePayManager = null;
    /**
     * Used both to build the BillingClient in init and as the host activity passed to
     * launchBillingFlow.
     */
    private Activity mContext = null;
    private BillingClient billingClient = null;
    private PurchasesUpdatedListener purchasesUpdatedListener = null;
    /**
     * Cache of product id to ProductDetails, filled only by the query responses. purchaseProduct
     * and getPurchaseType look products up here, so both fail for any id whose query response has
     * not yet arrived.
     */
    private HashMap<String, ProductDetails> productDetailsMap = null;
    // productId, json(product info)
    private HashMap<String, String> productInfosMap = null;
    // 初始化脚本
    private boolean scriptInited = false;
    // 是否连接上谷歌
    private boolean connectedToGooglePlay = false;
    /**
     * Script callback names passed as the first argument to SdkBrigde.sendToScript. initScript
     * sets each one, and each is an empty string when its key is absent from the JSON.
     */
    protected String mQueryProductDetailsCallBack = "";
    protected String mRestorePurchasesCallBack = "";
    protected String mBuyProductDetailsCallBack = "";
    protected String mValidatePurchase = "";
    protected String mConsumablePurchaseCallBack = "";
    protected String mNoConsumablePurchaseCallBack = "";
    protected String mSubscriptionPurchaseCallBack = "";
    /**
     * Membership in these lists decides how a product is queried and routed. Consumable and
     * non-consumable ids are both queried as INAPP, and only mNoConsumableProductIds separates the
     * two when handling a purchase.
     */
    protected List<String> mConsumableProductIds = null;
    protected List<String> mNoConsumableProductIds = null;
    protected List<String> mSubsProductIds = null;
    /**
     * Price string per product id, recorded by purchaseProduct from the script's parameters and
     * read back by reportIAPPurchase. A later purchase request for the same id overwrites the
     * earlier price.
     */
    private HashMap<String, String> mShopCfgDetailMap = null;
    /**
     * Passed unchanged to AppsFlyerActivity.handlePurchase by reportIAPPurchase.
     */
    private static String PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";

    /**
     * The first call creates the instance. Later calls return the same object, so init must be
     * called on it once before it is used.
     */
    public static GooglePayManager getInstance() {
        if (googlePayManager == null) {
            googlePayManager = new GooglePayManager();
        }
        return googlePayManager;
    }

    /**
     * Must run before initScript, because initScript calls clear() on the lists created here.
     * Every map and list is replaced with a new, empty one, so calling init again discards all
     * cached products and prices. Pending purchases are enabled for one-time products only, and
     * the connection attempt starts at the end.
     */
    public void init(final AppActivity context) {
        mContext = context;
        productDetailsMap = new HashMap<>();
        productInfosMap = new HashMap<>();
        mConsumableProductIds = new ArrayList<>();
        mNoConsumableProductIds = new ArrayList<>();
        mSubsProductIds = new ArrayList<>();
        mShopCfgDetailMap = new HashMap<>();
        // 设置购买状态监听回调
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // The buy callback receives this code for every update, including cancellations
                // and errors, and it is sent before any purchase in the list is looked at.
                int responseCode = billingResult.getResponseCode();

                // 回调客户端购买结果
                runBuyProductDetailsCallBack(responseCode);

                // 返回值为0，并且有购买信息为正常，处理自己的逻辑
                if (responseCode == 0 && null != purchases) {
                    for (Purchase purchase : purchases) {
                        // 处理逻辑前回调客户端，让客户端的业务脚本去验证token
                        if (null == purchase.getOrderId()) {
                            continue;
                        }

                        // The validation message always goes to the script before the analytics
                        // report. This listener itself neither acknowledges nor consumes the
                        // purchase.
                        runJsValidatePurchase(purchase);
                        reportIAPPurchase(purchase);
                    }
                } else {
                    Log.e(TAG, "onPurchasesUpdated err responseCode:" + responseCode);
                }
            }
        };
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .build();
        // The connection is asynchronous, so connectedToGooglePlay is still false when init
        // returns, and it becomes true only in onBillingSetupFinished.
        connectingToGooglePlay();
    }

    /**
     * Starts an asynchronous connection whose outcome is recorded only in connectedToGooglePlay.
     * Nothing is queued or retried here; reconnecting depends on onResume calling this method
     * again.
     */
    private void connectingToGooglePlay() {
        Log.d(TAG, "connectingToGooglePlay start.");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.e(TAG, "connectingToGooglePlay onBillingServiceDisconnected. try to reConnect!");
                // Clearing the flag is what lets the next onResume start a new connection. No
                // retry happens inside this callback.
                connectedToGooglePlay = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Any code other than OK leaves the flag false, so a failed setup is retried on
                // the next onResume, just like a disconnect.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d(TAG, "connectingToGooglePlay onBillingSetupFinished.");
                    connectedToGooglePlay = true;
                } else {
                    Log.e(TAG, "connectingToGooglePlay startConnection err! responseCode = " + responseCode);
                }
            }
        });
    }

    /**
     * Reconnects only after initScript has run and only while the flag is false. Before initScript
     * this method does nothing, even if the first connection failed.
     */
    public void onResume() {
        if (!scriptInited) {
            return;
        }
        Log.d(TAG, "onResume.");
        if (!connectedToGooglePlay) {
            connectingToGooglePlay();
        }
    }

    /**
     * The script calls this once it has validated a purchase's token: the owned one-time and
     * subscription purchases are then consumed or acknowledged.
     */
    public void handlePurchases() {
        if (!scriptInited) {
            return;
        }
        handleOneTimePurchases();
        handleSubsPurchases();
    }

    /**
     * Starts two independent asynchronous queries. Each response sends its own product-details
     * callback, so the script can receive two messages in either order.
     */
    public void queryProductDetails() {
        if (!scriptInited) {
            return;
        }
        Log.d(TAG, "queryProductDetails.");
        queryProductDetailsInapp();
        queryProductDetailsSubs();
    }

    /**
     * Example: with {"productId":"gem_100","price":"0.99"}, "0.99" is stored under "gem_100"
     * before the cache lookup, so the price is recorded even when the lookup then fails. Missing
     * keys become empty strings.
     */
    public void purchaseProduct(String jsonParam) {
        if (!scriptInited) {
            return;
        }
        Map<String, String> infos = Utils.ParseJsonParam(jsonParam);
        String productId = Utils.getMapValue(infos, "productId", "");
        String productPrice = Utils.getMapValue(infos, "price", "");
        mShopCfgDetailMap.put(productId, productPrice);
        Log.d(TAG, "purchaseProduct. productId:" + productId + " productPrice:" + productPrice);
        ProductDetails productDetails = productDetailsMap.get(productId);
        // Reports ERROR through the same buy callback that onPurchasesUpdated uses, so the script
        // gets one message shape for both launch failures and purchase results.
        if (productDetails == null) {
            Log.e(TAG, "purchaseProduct no productDetails! params:" + jsonParam);
            int errCode = BillingClient.BillingResponseCode.ERROR;
            runBuyProductDetailsCallBack(errCode);
            return;
        }
        String productType = productDetails.getProductType();
        // A product type that is neither INAPP nor SUBS launches no flow and sends no callback.
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            launchPurchaseFlowOneTime(productDetails);
        } else if (BillingClient.ProductType.SUBS.equals(productType)) {
            launchPurchaseFlowSubs(productDetails);
        }
    }

    /**
     * Runs two asynchronous queries, one per product type. Each one reports only purchases that
     * are PURCHASED, already acknowledged and listed in the matching id list, and each sends its
     * own restore callback, so the script can receive up to two messages.
     */
    public void restorePurchases() {
        if (!scriptInited) {
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    // On a non-OK response that product type is skipped silently, and no restore
                    // message is sent for it.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "restorePurchases INAPP.");
                        List<String> productIds = new ArrayList<>();
                        productIds.clear();
                        for (Object object : purchases) {
                            Purchase purchase = (Purchase) object;
                            int purchaseState = purchase.getPurchaseState();
                            boolean isAcknowledged = purchase.isAcknowledged();
                            // Unacknowledged and pending purchases are not restored. Only
                            // purchases that finished acknowledgement appear in the result.
                            if (purchaseState == Purchase.PurchaseState.PURCHASED && isAcknowledged) {
                                if (isNoConsumable(purchase)) {
                                    // Only the first product id of each purchase is checked and
                                    // reported.
                                    String productId = purchase.getProducts().get(0);
                                    productIds.add(productId);
                                }
                            }
                        }
                        // Nothing is sent when the list is empty, so a user who owns nothing gets
                        // no restore message at all, rather than an empty one.
                        if (productIds.size() > 0) {
                            runRestorePurchasesCallBack(productIds);
                        }
                    }
                }
        );
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "restorePurchases SUBS.");
                        List<String> productIds = new ArrayList<>();
                        productIds.clear();
                        for (Object object : purchases) {
                            Purchase purchase = (Purchase) object;
                            int purchaseState = purchase.getPurchaseState();
                            boolean isAcknowledged = purchase.isAcknowledged();
                            if (purchaseState == Purchase.PurchaseState.PURCHASED && isAcknowledged) {
                                // Consumable INAPP ids never reach this branch. Only ids in
                                // mSubsProductIds are reported from the SUBS query.
                                if (isSubscription(purchase)) {
                                    String productId = purchase.getProducts().get(0);
                                    productIds.add(productId);
                                }
                            }
                        }
                        if (productIds.size() > 0) {
                            runRestorePurchasesCallBack(productIds);
                        }
                    }
                }
        );
    }

    /**
     * Launches the Play purchase screen for a single one-time product. The purchase result does
     * not come back here; it arrives later in the PurchasesUpdatedListener set in init.
     */
    private void launchPurchaseFlowOneTime(@NonNull ProductDetails productDetails) {
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // 设置当前请求的商品 Object
                                .setProductDetails(productDetails)
                                .build()
                );
        // 创建请求对象
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                .build();

        // 拉起我的购买页面
        billingClient.launchBillingFlow(mContext, billingFlowParams);
    }

    /**
     * Always uses the offer token of the first subscription offer, index 0. That is the same offer
     * whose first pricing phase initSubsProductInfos reports to the script as the price.
     */
    private void launchPurchaseFlowSubs(@NonNull ProductDetails productDetails) {
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // 设置当前请求的商品 Object
                                .setProductDetails(productDetails)
                                .setOfferToken(productDetails
                                        .getSubscriptionOfferDetails()
                                        .get(0)
                                        .getOfferToken())
                                .build()
                );
        // 创建请求对象
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                .build();

        // 拉起我的购买页面
        billingClient.launchBillingFlow(mContext, billingFlowParams);
    }


    /**
     * Queries consumable ids first and then non-consumable ids, all as INAPP. Unlike the SUBS
     * query, it does not return early when both lists are empty.
     */
    private void queryProductDetailsInapp() {
        Log.d(TAG, "queryProductDetailsInapp.");
        ImmutableList.Builder<QueryProductDetailsParams.Product> builderList = ImmutableList.builder();
        for (String productId : mConsumableProductIds) {
            builderList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        for (String productId : mNoConsumableProductIds) {
            builderList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(builderList.build())
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        Log.d(TAG, "queryProductDetailsInapp onProductDetailsResponse. size:" + productDetailsList.size());
                        // Every product in the returned list is cached and described, and an entry
                        // with an id already present replaces the earlier one in both maps.
                        for (ProductDetails productDetails : productDetailsList) {
                            initProductDetails(productDetails);
                            initOneTimeProductInfos(productDetails);
                        }
                        // Sends the whole accumulated productInfosMap, not just this response.
                        // Whichever of the two queries answers second therefore delivers every
                        // product known so far.
                        runQueryProductDetailsCallBack();
                    }
                }
        );
    }

    private void queryProductDetailsSubs() {
        Log.d(TAG, "queryProductDetailsSubs.");
        // With no subscription ids there is no SUBS query and no second callback, so the script
        // gets only the INAPP message.
        if (mSubsProductIds.size() == 0) {
            return;
        }
        ImmutableList.Builder<QueryProductDetailsParams.Product> builderList = ImmutableList.builder();
        for (String productId : mSubsProductIds) {
            builderList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(builderList.build())
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        Log.d(TAG, "queryProductDetailsSubs onProductDetailsResponse. size:" + productDetailsList.size());
                        for (ProductDetails productDetails : productDetailsList) {
                            initProductDetails(productDetails);
                            initSubsProductInfos(productDetails);
                        }
                        runQueryProductDetailsCallBack();
                    }
                }
        );
    }


    /**
     * Serializes productInfosMap, which maps a product id to the per-product JSON string built by
     * initOneTimeProductInfos or initSubsProductInfos, and passes it to the product-details
     * callback.
     */
    private void runQueryProductDetailsCallBack() {
        String proDetailsStr = Utils.CreateJsonObjectByMap(productInfosMap).toString();
        SdkBrigde.sendToScript(mQueryProductDetailsCallBack, proDetailsStr);
    }

    /**
     * Keyed by product id, so a repeated query replaces the cached ProductDetails instead of
     * adding a duplicate.
     */
    private void initProductDetails(ProductDetails productDetails) {
        String productId = productDetails.getProductId();
        productDetailsMap.put(productId, productDetails);
    }

    /**
     * Builds the per-product JSON for INAPP items. "price" is the store's formatted display
     * string. "priceAmount" is in micros, one millionth of a currency unit, so a 0.99 price is
     * stored as 990000 together with its currency code.
     */
    private void initOneTimeProductInfos(ProductDetails productDetails) {
        String productId = productDetails.getProductId();
        String productType = productDetails.getProductType();
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        String priceStr = offerDetails.getFormattedPrice();
        long priceAmountMicros = offerDetails.getPriceAmountMicros();
        String priceCurrencyCode = offerDetails.getPriceCurrencyCode();
        String title = productDetails.getTitle();
        String description = productDetails.getDescription();

        JSONObject proInfoObj = new JSONObject();
        try {
            proInfoObj.put("productId", productId);
            proInfoObj.put("productType", productType);
            proInfoObj.put("price", priceStr);
            proInfoObj.put("priceAmount", priceAmountMicros);
            proInfoObj.put("priceCurrencyCode", priceCurrencyCode);
            proInfoObj.put("title", title);
            proInfoObj.put("description", description);
        } catch (JSONException e) {
            // Only logged; whatever keys were already put remain in the object, and the object is
            // stored anyway.
            e.printStackTrace();
        }
        String proInfoStr = proInfoObj.toString();
        productInfosMap.put(productId, proInfoStr);
    }

    /**
     * Builds the same JSON shape for subscriptions, taking the first offer and then the first
     * pricing phase of that offer. When an offer has several phases, only the first phase's price
     * and currency are reported, which need not be the recurring price.
     */
    private void initSubsProductInfos(ProductDetails productDetails) {
        String productId = productDetails.getProductId();
        String productType = productDetails.getProductType();
        String title = productDetails.getTitle();
        String description = productDetails.getDescription();
        ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
        String offerToken = offerDetails.getOfferToken();
        ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
        String priceStr = pricingPhase.getFormattedPrice();
        long priceAmountMicros = pricingPhase.getPriceAmountMicros();
        String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();

        JSONObject proInfoObj = new JSONObject();
        try {
            proInfoObj.put("productId", productId);
            proInfoObj.put("productType", productType);
            proInfoObj.put("price", priceStr);
            proInfoObj.put("priceAmount", priceAmountMicros);
            proInfoObj.put("priceCurrencyCode", priceCurrencyCode);
            proInfoObj.put("title", title);
            proInfoObj.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String proInfoStr = proInfoObj.toString();
        productInfosMap.put(productId, proInfoStr);
    }

    /**
     * True only between a successful billing setup and the next disconnect.
     */
    public boolean isConnectedToGooglePlay() {
        return connectedToGooglePlay;
    }

    /**
     * Queries current subscriptions and passes each one that is PURCHASED but not yet acknowledged
     * to handleSubscriptionPurchase. Pending and already acknowledged purchases are left
     * untouched.
     */
    private void handleSubsPurchases() {
        Log.d(TAG, "handleSubsPurchases.");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Object object : purchases) {
                            Purchase purchase = (Purchase) object;
                            int purchaseState = purchase.getPurchaseState();
                            boolean isAcknowledged = purchase.isAcknowledged();
                            if (purchaseState == Purchase.PurchaseState.PURCHASED && !isAcknowledged) {
                                handleSubscriptionPurchase(purchase);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Queries current INAPP purchases and routes the unacknowledged PURCHASED ones. Any id that is
     * not in mNoConsumableProductIds is treated as consumable, including ids listed in neither
     * list.
     */
    private void handleOneTimePurchases() {
        Log.d(TAG, "handleOneTimePurchases.");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Object object : purchases) {
                            Purchase purchase = (Purchase) object;
                            int purchaseState = purchase.getPurchaseState();
                            boolean isAcknowledged = purchase.isAcknowledged();

                            if (purchaseState == Purchase.PurchaseState.PURCHASED && !isAcknowledged) {

                                if (isNoConsumable(purchase)) {
                                    handleNoConsumablePurchase(purchase);
                                } else {
                                    handleConsumablePurchase(purchase);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns "" when the product's details are not cached. "" matches neither INAPP nor SUBS, so
     * handlePurchase then does nothing with that purchase.
     */
    private String getPurchaseType(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails == null) {
            Log.e(TAG, "getPurchaseType err! productId:" + productId);
            return "";
        }

        return productDetails.getProductType();
    }


    /**
     * Routes by the cached product type, then by the non-consumable list for INAPP items. A
     * purchase whose details were never queried is ignored, apart from the error logged by
     * getPurchaseType.
     */
    private void handlePurchase(@NonNull Purchase purchase) {
        Log.d(TAG, "handlePurchase.");
        String purchaseType = getPurchaseType(purchase);
        if (BillingClient.ProductType.INAPP.equals(purchaseType)) {
            if (isNoConsumable(purchase)) {
                handleNoConsumablePurchase(purchase);
            } else {
                handleConsumablePurchase(purchase);
            }
        } else if (BillingClient.ProductType.SUBS.equals(purchaseType)) {
            handleSubscriptionPurchase(purchase);
        }
    }

    /**
     * Looks only at the first product id. For example, a purchase of "gem_100" counts as
     * non-consumable only if "gem_100" appears in the noConsumableProductIds given to initScript.
     */
    private boolean isNoConsumable(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        return mNoConsumableProductIds.contains(productId);
    }

    /**
     * Same first-id rule, checked against the subscription id list.
     */
    private boolean isSubscription(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        return mSubsProductIds.contains(productId);
    }

    // 处理内购成功的商品(消耗品)
    private void handleConsumablePurchase(@NonNull Purchase purchase) {
        // Unlike the acknowledge helpers, this one does not check the purchase state before
        // consuming. After a successful consume the item can be bought again.
        Log.d(TAG, "handleConsumablePurchase start.");
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                // 标识要消耗的交易令牌
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    Log.d(TAG, "handleConsumablePurchase succ!");
                    // The consumable callback is sent only on a successful consume. Any failure
                    // sends no message to the script.
                    runConsumablePurchaseCallBack(purchase);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    // 处理内购成功的商品(非消耗品)
    private void handleNoConsumablePurchase(@NonNull Purchase purchase) {
        // Acknowledges a non-consumable purchase. The listener, and with it the script callback,
        // runs only if the acknowledge request is actually sent.
        Log.d(TAG, "handleNoConsumablePurchase start.");
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the acknowledge operation.
                    Log.d(TAG, "handleNoConsumablePurchase succ!");
                    runNoConsumablePurchaseCallBack(purchase);
                    // 为非消耗品
                }
            }
        };

        // A purchase that is pending or already acknowledged skips the request. The listener then
        // never runs and the script receives nothing for it.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 判断是否已经通告，否则会一个订单多次通告
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // 确认购买的商品
                billingClient.acknowledgePurchase(params, listener);
            }
        }
    }

    // 处理订阅成功的商品
    private void handleSubscriptionPurchase(@NonNull Purchase purchase) {
        // Same flow as the non-consumable case, with the subscription callback: one acknowledge
        // per unacknowledged PURCHASED purchase, and a callback only when the acknowledge
        // succeeds.
        Log.d(TAG, "handleSubscriptionPurchase start.");
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the acknowledge operation.
                    Log.d(TAG, "handleSubscriptionPurchase succ!");

                    runSubscriptionPurchaseCallBack(purchase);
                }
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 判断是否已经通告，否则会一个订单多次通告
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // 确认购买的订阅
                billingClient.acknowledgePurchase(params, listener);
            }
        }
    }

    /**
     * Sends one message per product in the purchase, and every message carries the same order id.
     */
    private void runSubscriptionPurchaseCallBack(@NonNull Purchase purchase) {
        List<String> products = purchase.getProducts();
        String orderId = purchase.getOrderId();
        for (String productId : products) {
            Log.d(TAG, "runSubscriptionPurchaseCallBack productId:" + productId);
            JSONObject obj = new JSONObject();
            try {
                obj.put("productId", productId);
                obj.put("orderId", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = obj.toString();
            SdkBrigde.sendToScript(mSubscriptionPurchaseCallBack, jsonStr);
        }
    }

    /**
     * Example: ["vip","no_ads"] becomes {"productIds":"vip,no_ads"}. The ids are sent as one
     * comma-joined string, not as a JSON array.
     */
    private void runRestorePurchasesCallBack(List<String> productIds) {
        JSONObject obj = new JSONObject();
        String ids = String.join(",", productIds);
        try {
            obj.put("productIds", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = obj.toString();
        SdkBrigde.sendToScript(mRestorePurchasesCallBack, jsonStr);
    }

    /**
     * Example: a zero (OK) result is sent as {"responseCode":0}. The script receives only the
     * billing code, with no product id.
     */
    private void runBuyProductDetailsCallBack(int responseCode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("responseCode", responseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = obj.toString();
        SdkBrigde.sendToScript(mBuyProductDetailsCallBack, jsonStr);
    }

    /**
     * Sends the first product id, the purchase token and the order id in one message. It is sent
     * once per purchase, even when the purchase covers several products.
     */
    private void runJsValidatePurchase(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        String purchaseToken = purchase.getPurchaseToken();
        String orderId = purchase.getOrderId();
        int quantity = purchase.getQuantity();
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", productId);
            obj.put("purchaseToken", purchaseToken);
            obj.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = obj.toString();
        SdkBrigde.sendToScript(mValidatePurchase, jsonStr);
    }


    /**
     * Includes quantity, so a single purchase of 3 units yields one message per product with
     * "quantity":3, rather than three separate messages.
     */
    private void runConsumablePurchaseCallBack(@NonNull Purchase purchase) {
        List<String> products = purchase.getProducts();
        int quantity = purchase.getQuantity();
        String orderId = purchase.getOrderId();
        for (String productId : products) {
            Log.d(TAG, "runConsumablePurchaseCallBack productId:" + productId);
            JSONObject obj = new JSONObject();
            try {
                obj.put("productId", productId);
                obj.put("orderId", orderId);
                obj.put("quantity", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = obj.toString();
            SdkBrigde.sendToScript(mConsumablePurchaseCallBack, jsonStr);
        }
    }

    /**
     * Same shape as the subscription message, productId and orderId, sent to the non-consumable
     * callback.
     */
    private void runNoConsumablePurchaseCallBack(@NonNull Purchase purchase) {
        List<String> products = purchase.getProducts();
        String orderId = purchase.getOrderId();
        for (String productId : products) {
            Log.d(TAG, "runNoConsumablePurchaseCallBack productId:" + productId);
            JSONObject obj = new JSONObject();
            try {
                obj.put("productId", productId);
                obj.put("orderId", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = obj.toString();
            SdkBrigde.sendToScript(mNoConsumablePurchaseCallBack, jsonStr);
        }
    }

    /**
     * Parses the script's settings and opens the gate checked by the public methods. Id lists are
     * comma-separated strings, for example "consumableProductIds":"gem_100,gem_500". Calling this
     * again replaces every callback name and every list.
     */
    public void initScript(String jsonParam) {
        Map<String, String> infos = Utils.ParseJsonParam(jsonParam);
        mQueryProductDetailsCallBack = Utils.getMapValue(infos, "QueryProductDetailsCallBack", "");
        mRestorePurchasesCallBack = Utils.getMapValue(infos, "RestorePurchasesCallBack", "");
        mBuyProductDetailsCallBack = Utils.getMapValue(infos, "BuyProductDetailsCallBack", "");
        mValidatePurchase = Utils.getMapValue(infos, "ValidatePurchase", "");

        mConsumablePurchaseCallBack = Utils.getMapValue(infos, "ConsumablePurchaseCallBack", "");
        mNoConsumablePurchaseCallBack = Utils.getMapValue(infos, "NoConsumablePurchaseCallBack", "");
        mSubscriptionPurchaseCallBack = Utils.getMapValue(infos, "SubscriptionPurchaseCallBack", "");

        String consumableProductIds = Utils.getMapValue(infos, "consumableProductIds", "");
        mConsumableProductIds.clear();
        // "gem_100,gem_500" becomes ["gem_100","gem_500"]. The entries are not trimmed, so "
        // gem_500" with a leading space would not match "gem_500" in later lookups. An empty or
        // missing value leaves the cleared list empty.
        if (!consumableProductIds.equals("")) {
            mConsumableProductIds = new ArrayList<>(Arrays.asList(consumableProductIds.split(",")));
        }

        String noConsumableProductIds = Utils.getMapValue(infos, "noConsumableProductIds", "");
        mNoConsumableProductIds.clear();
        if (!noConsumableProductIds.equals("")) {
            mNoConsumableProductIds = new ArrayList<>(Arrays.asList(noConsumableProductIds.split(",")));
        }

        String subsProductIds = Utils.getMapValue(infos, "subsProductIds", "");
        mSubsProductIds.clear();
        if (!subsProductIds.equals("")) {
            mSubsProductIds = new ArrayList<>(Arrays.asList(subsProductIds.split(",")));
        }

        // Set only after all names and lists are parsed. Until this line runs, onResume,
        // queryProductDetails, purchaseProduct and restorePurchases all return immediately.
        scriptInited = true;

        Log.d(TAG, "initScript mQueryProductDetailsCallBack:" + mQueryProductDetailsCallBack);
        Log.d(TAG, "initScript mRestorePurchasesCallBack:" + mRestorePurchasesCallBack);
        Log.d(TAG, "initScript mConsumablePurchaseCallBack:" + mConsumablePurchaseCallBack);
        Log.d(TAG, "initScript mNoConsumablePurchaseCallBack:" + mNoConsumablePurchaseCallBack);
        Log.d(TAG, "initScript mSubscriptionPurchaseCallBack:" + mSubscriptionPurchaseCallBack);
        Log.d(TAG, "initScript mValidatePurchase:" + mValidatePurchase);
        Log.d(TAG, "initScript mConsumableProductIds:" + mConsumableProductIds.toString());
        Log.d(TAG, "initScript mNoConsumableProductIds:" + mNoConsumableProductIds.toString());
        Log.d(TAG, "initScript mSubsProductIds:" + mSubsProductIds.toString());
    }

    /**
     * Reports only purchases whose price purchaseProduct recorded earlier in this process; any
     * other purchase is skipped. The reported currency is always "USD", whatever the store's
     * currency code was.
     */
    public void reportIAPPurchase(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        String productPrice = mShopCfgDetailMap.get(productId);
        if (productPrice != null) {
            AppsFlyerActivity.getInstance()
                    .handlePurchase(purchase, productPrice, "USD", PUBLIC_KEY);
            FBAnalytices.FBReportPurchase(productPrice);
        }
    }
}
