// Stand-in for the Play Billing Library's Purchase, which no registry here serves. Its token names
// the product it buys.
package com.android.billingclient.api;

public final class Purchase {
    private static final String TOKEN_PREFIX = "token:";

    private final String sku;
    private final boolean acknowledged;

    Purchase(String sku, boolean acknowledged) {
        this.sku = sku;
        this.acknowledged = acknowledged;
    }

    static String skuOf(String purchaseToken) {
        return purchaseToken.substring(TOKEN_PREFIX.length());
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return TOKEN_PREFIX + sku;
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
