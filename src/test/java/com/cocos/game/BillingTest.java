package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Names the script callback for each billing event, which Game.messages filters on, and sorts
     * the product ids into comma-separated consumable, non-consumable and subscription lists.
     */
    private static final String SCRIPT = "{\"QueryProductDetailsCallBack\":\"onProducts\","
            + "\"RestorePurchasesCallBack\":\"onRestore\",\"BuyProductDetailsCallBack\":\"onBuy\","
            + "\"ValidatePurchase\":\"onValidate\",\"ConsumablePurchaseCallBack\":\"onConsumable\","
            + "\"NoConsumablePurchaseCallBack\":\"onNoConsumable\",\"SubscriptionPurchaseCallBack\":\"onSubscription\","
            + "\"consumableProductIds\":\"gem_100,gem_500\",\"noConsumableProductIds\":\"no_ads\","
            + "\"subsProductIds\":\"vip_weekly\"}";
    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;

    private static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> controller = Game.launch();
        SdkBrigde.initScript(SCRIPT);
        SdkBrigde.queryProductDetails();
        Game.idle(0);
        return controller;
    }

    private static int buyCode(int index) throws Exception {
        return new JSONObject(Game.messages("onBuy").get(index)).getInt("responseCode");
    }

    /**
     * Every call here comes before initScript, even with an owned non-consumable waiting, and none
     * may message the script.
     */
    @Test
    public void nothingReachesTheScriptBeforeInitScript() throws Exception {
        Game.launch();
        assertTrue(SdkBrigde.isConnectedToGooglePlay());
        PlayStore.own("no_ads", PURCHASED, true);
        SdkBrigde.queryProductDetails();
        SdkBrigde.purchaseProduct("{\"productId\":\"gem_100\",\"price\":\"0.99\"}");
        SdkBrigde.restorePurchases();
        SdkBrigde.handlePurchases();
        Game.idle(0);
        assertTrue(ShadowLog.getLogsForTag("JsbBridge").isEmpty());
    }

    @Test
    public void queryGivesEveryProductOfTheThreeListsWithItsCatalogPrice() throws Exception {
        start();
        // Reads the second onProducts message, so at least two must have been sent by now.
        JSONObject products = new JSONObject(Game.messages("onProducts").get(1));
        HashSet<String> ids = new HashSet<>();
        products.keys().forEachRemaining(ids::add);
        assertEquals(new HashSet<>(Arrays.asList("gem_100", "gem_500", "no_ads", "vip_weekly")), ids);
        JSONObject gem = new JSONObject(products.getString("gem_500"));
        assertEquals("$4.99", gem.getString("price"));
        // Price in micros: 4.99 × 1,000,000 = 4,990,000.
        assertEquals(4990000, gem.getLong("priceAmount"));
        assertEquals("inapp", gem.getString("productType"));
        JSONObject vip = new JSONObject(products.getString("vip_weekly"));
        assertEquals("subs", vip.getString("productType"));
        assertEquals("$1.99", vip.getString("price"));
    }

    @Test
    public void aPurchaseEndsCancelledAndAnUnknownProductIsAnError() throws Exception {
        start();
        SdkBrigde.purchaseProduct("{\"productId\":\"gem_100\",\"price\":\"0.99\"}");
        SdkBrigde.purchaseProduct("{\"productId\":\"vip_weekly\",\"price\":\"1.99\"}");
        Game.idle(0);
        assertEquals(1, buyCode(0));
        assertEquals(1, buyCode(1));
        // gem_9999 is in no list of SCRIPT; its error, code 6, is read without an idle, so it must
        // be sent at once.
        SdkBrigde.purchaseProduct("{\"productId\":\"gem_9999\",\"price\":\"9.99\"}");
        assertEquals(6, buyCode(2));
        assertTrue(Game.messages("onValidate").isEmpty());
    }

    @Test
    public void aPaidPurchaseIsValidatedAndReportedWhenItsPriceWasRecorded() throws Exception {
        start();
        SdkBrigde.purchaseProduct("{\"productId\":\"gem_100\",\"price\":\"0.99\"}");
        Game.idle(0);
        PlayStore.pay("gem_100");
        // Index 1 is read because index 0 holds the cancelled answer of the sheet launched above;
        // 0 is OK.
        assertEquals(0, buyCode(1));
        JSONObject validate = new JSONObject(Game.messages("onValidate").get(0));
        assertEquals("gem_100", validate.getString("productId"));
        assertEquals("token-gem_100", validate.getString("purchaseToken"));
        assertEquals("GPA.gem_100", validate.getString("orderId"));
        // The reported price is the 0.99 passed to purchaseProduct, followed by USD.
        assertTrue(Game.sent("AppsFlyer", "validateAndLogInAppPurchase ").get(0).startsWith("0.99 USD "));
        assertEquals("0.99 USD", Game.sent("Facebook", "logPurchase ").get(0));

        // gem_500 is paid without a purchaseProduct call, so no price was recorded: it is
        // validated but not reported.
        PlayStore.pay("gem_500");
        assertEquals(2, Game.messages("onValidate").size());
        assertEquals(1, Game.sent("AppsFlyer", "validateAndLogInAppPurchase ").size());
        assertEquals(1, Game.sent("Facebook", "logPurchase ").size());
    }

    @Test
    public void handlePurchasesConsumesAcknowledgesOnceAndSkipsPending() throws Exception {
        start();
        // The third argument is the acknowledged flag; none of these four starts acknowledged.
        PlayStore.own("gem_100", PURCHASED, false);
        PlayStore.own("gem_500", Purchase.PurchaseState.PENDING, false);
        PlayStore.own("no_ads", PURCHASED, false);
        PlayStore.own("vip_weekly", PURCHASED, false);
        SdkBrigde.handlePurchases();
        Game.idle(0);
        assertEquals(1, Game.messages("onConsumable").size());
        JSONObject consumed = new JSONObject(Game.messages("onConsumable").get(0));
        assertEquals("gem_100", consumed.getString("productId"));
        assertEquals(1, consumed.getInt("quantity"));
        assertEquals("no_ads", new JSONObject(Game.messages("onNoConsumable").get(0)).getString("productId"));
        assertEquals("vip_weekly", new JSONObject(Game.messages("onSubscription").get(0)).getString("productId"));

        // A second pass sends nothing new: gem_100 was consumed, no_ads and vip_weekly are
        // acknowledged, and gem_500 is still pending.
        SdkBrigde.handlePurchases();
        Game.idle(0);
        assertEquals(1, Game.messages("onConsumable").size());
        assertEquals(1, Game.messages("onNoConsumable").size());
        assertEquals(1, Game.messages("onSubscription").size());
    }

    @Test
    public void restoreReportsOnlyAcknowledgedNonConsumablesAndSubscriptions() throws Exception {
        start();
        SdkBrigde.restorePurchases();
        Game.idle(0);
        // With nothing owned, no onRestore message is sent at all, not even an empty one.
        assertTrue(Game.messages("onRestore").isEmpty());

        PlayStore.own("gem_100", PURCHASED, true);
        PlayStore.own("no_ads", PURCHASED, true);
        PlayStore.own("vip_weekly", PURCHASED, false);
        SdkBrigde.restorePurchases();
        Game.idle(0);
        // gem_100 is left out as a consumable, and vip_weekly because it is not yet acknowledged.
        assertEquals(Arrays.asList("{\"productIds\":\"no_ads\"}"), Game.messages("onRestore"));

        // Handling acknowledges vip_weekly; contains is used because the earlier message stays in
        // the log.
        SdkBrigde.handlePurchases();
        Game.idle(0);
        SdkBrigde.restorePurchases();
        Game.idle(0);
        assertTrue(Game.messages("onRestore").contains("{\"productIds\":\"vip_weekly\"}"));
    }

    /**
     * Before initScript a resume does not reconnect a dropped client; after it, the same pause and
     * resume does.
     */
    @Test
    public void aDisconnectReconnectsOnResumeOnceTheScriptIsInited() {
        ActivityController<AppActivity> controller = Game.launch();
        PlayStore.disconnect();
        controller.pause().resume();
        Game.idle(0);
        assertFalse(SdkBrigde.isConnectedToGooglePlay());

        SdkBrigde.initScript(SCRIPT);
        controller.pause().resume();
        Game.idle(0);
        assertTrue(SdkBrigde.isConnectedToGooglePlay());
    }
}
