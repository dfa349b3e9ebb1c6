/*
 * Stand-in for Google Play Billing's client (Google Play is not here). It connects, reads its
 * products from billing-catalog.tsv in stubs/, and answers unpaid: every purchase flow ends
 * cancelled by the user and nothing is owned. Answers arrive on the main looper. Only test code
 * hands it a paid purchase, through the package-private members below.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * Products come from a fixed file here, not from Google Play.
     */
    private static final Map<String, ProductDetails> CATALOG = readCatalog();
    /** The client built last, for test code. */
    static BillingClient current;
    final PurchasesUpdatedListener listener;
    final List<Purchase> owned = new ArrayList<>();
    BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, unlike the real client, which binds to Google Play with it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Map<String, ProductDetails> readCatalog() {
        Map<String, ProductDetails> catalog = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/billing-catalog.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] cells = line.split("\t");
                if (!line.startsWith("#") && cells.length == 7) {
                    catalog.put(cells[0], new ProductDetails(cells));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("billing-catalog.tsv", e);
        }
        return catalog;
    }

    /**
     * Setup always answers OK here, whereas the real client can fail to reach Google Play.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = CATALOG.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails details = CATALOG.get(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(params.productType)) {
                found.add(purchase);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The user leaves the purchase sheet without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        owned.remove(purchase);
        post(() -> listener.onConsumeResponse(result(purchase), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        if (purchase != null) {
            owned.set(owned.indexOf(purchase), purchase.acknowledged());
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result(purchase)));
    }

    private Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase purchase) {
        return new BillingResult(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in never holds a purchase pending by itself. */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * No checks here; the real build() throws without a purchases listener or with pending
         * purchases not enabled.
         */
        public BillingClient build() {
            current = new BillingClient(listener);
            return current;
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
