/*
 * Test code alone: plays the part of Google Play that the billing stand-in leaves out, handing it
 * owned and paid purchases and dropping its connection.
 */
package com.android.billingclient.api;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private PlayStore() {
    }

    public static Purchase own(String productId, int purchaseState, boolean acknowledged) throws JSONException {
        Purchase purchase = new Purchase(new JSONObject()
                .put("productId", productId)
                .put("orderId", "GPA." + productId)
                .put("purchaseToken", "token-" + productId)
                .put("purchaseState", purchaseState)
                .put("acknowledged", acknowledged).toString(), "signature");
        BillingClient.current.owned.add(purchase);
        return purchase;
    }

    /** The user pays for the product in the purchase sheet. */
    public static void pay(String productId) throws JSONException {
        Purchase purchase = own(productId, Purchase.PurchaseState.PURCHASED, false);
        BillingClient.current.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase));
    }

    public static void disconnect() {
        BillingClient.current.stateListener.onBillingServiceDisconnected();
    }
}
