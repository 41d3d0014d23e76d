/*
 * Receives product detail query results from the billing client and passes the result and the raw
 * list unchanged to BillingManager.onPurchasesQueried, which checks the response code before
 * forwarding to its listener.
 */
package com.miterix.binoculars35x.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class PurchasesQueryListener implements SkuDetailsResponseListener {
    private final BillingManager billingManager;

    public PurchasesQueryListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        this.billingManager.onPurchasesQueried(billingResult, list);
    }
}
