// Stand-in for the Play Billing Library's BillingClient, which no registry here serves. No store is
// reached: setup answers OK, a details query answers from the small product table below, and a
// purchase answers unpaid (user cancelled) unless a test's own call of setPurchased has marked the
// product bought; then it answers a purchased Purchase, or "item already owned" once acknowledged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;

    private static final Map<String, SkuDetails> PRODUCTS = new HashMap<>();
    private static final Set<String> bought = new HashSet<>();
    private static final Set<String> acknowledged = new HashSet<>();

    static {
        PRODUCTS.put("binoculars_35x_ad_removal", new SkuDetails("binoculars_35x_ad_removal", "1.99", "USD"));
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Marks a product bought (or not) by the current user; only a test calls this. */
    public static void setPurchased(String sku, boolean purchased) {
        acknowledged.remove(sku);
        if (purchased) bought.add(sku);
        else bought.remove(sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers OK at once on the caller's thread and never calls onBillingServiceDisconnected;
        // the real client connects to the Play service asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (PRODUCTS.containsKey(sku)) details.add(PRODUCTS.get(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult result;
        List<Purchase> purchases = null;
        if (!bought.contains(sku)) {
            result = new BillingResult(USER_CANCELED);
        } else if (acknowledged.contains(sku)) {
            result = new BillingResult(ITEM_ALREADY_OWNED);
        } else {
            result = new BillingResult(OK);
            purchases = Collections.singletonList(new Purchase(sku, false));
        }
        // The listener hears the outcome before this returns, and no purchase screen shows; the
        // real client returns once the flow starts and reports the outcome later.
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        acknowledged.add(params.purchaseToken);
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.listener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
