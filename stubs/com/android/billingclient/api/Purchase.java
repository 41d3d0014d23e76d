// Stand-in for the Play Billing Library's Purchase, which no registry here serves. Its token is the
// product it buys.
package com.android.billingclient.api;

public final class Purchase {
    private final String sku;
    private final boolean acknowledged;

    Purchase(String sku, boolean acknowledged) {
        this.sku = sku;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        // Always PURCHASED here; the real Purchase can also report PENDING.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
