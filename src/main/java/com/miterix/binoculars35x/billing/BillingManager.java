/*
 * Wraps a Play Billing client for the single ad-removal product. The constructor connects at once.
 * When setup succeeds, it queries the product details, and the reply comes back through
 * PurchasesQueryListener into onPurchasesQueried and on to the BillingListener. launchPurchaseFlow
 * then starts checkout with those details. The outcome arrives in onPurchasesUpdated, which
 * acknowledges a completed purchase and then reports success, an already-owned item, or a failure
 * toast.
 */
package com.miterix.binoculars35x.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Used both to build the client and to host the purchase screen and the error toast.
     */
    private final Activity activityContextr;
    private final BillingClient billingClient;
    private BillingListener listener;

    public interface BillingListener {
        void onItemAlreadyOwned();

        void onPurchaseSucceeded(Purchase purchase);

        void onItemsAvailable(List<SkuDetails> save);
    }

    public BillingManager(Activity context, BillingListener billingListener) {
        this.activityContextr = context;
        this.listener = billingListener;
        BillingClient.Builder builder = BillingClient.newBuilder(this.activityContextr);
        // The billing library requires pending purchases to be enabled before build; such
        // purchases are later only logged in onPurchasesUpdated.
        builder.enablePendingPurchases();
        // This manager receives purchase results itself, through onPurchasesUpdated.
        builder.setListener(this);
        this.billingClient = builder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.w("BillingManager", "onBillingServiceDisconnected()");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is BillingResponseCode.OK. Only then are product details
                // requested; any other code is logged, and itemDetails in the fragment stays null.
                if (billingResult.getResponseCode() == 0) {
                    Log.i("BillingManager", "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                    BillingManager.this.queryProductDetails();
                    return;
                }
                Log.w("BillingManager", "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
            }
        });
    }

    private void queryProductDetails() {
        // Exactly one in-app product ID is queried, so the listener receives at most that one
        // SkuDetails.
        List asList = new ArrayList();
        asList.add("binoculars_35x_ad_removal");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(asList);
        builder.setType("inapp");
        this.billingClient.querySkuDetailsAsync(builder.build(), new PurchasesQueryListener(this));
    }

    /**
     * The raw list from the details callback is cast to SkuDetails. Nothing is forwarded on a
     * non-OK code, a null list or a missing listener.
     */
    public void onPurchasesQueried(BillingResult billingResult, List save) {
        if (billingResult.getResponseCode() == 0 && save != null && this.listener != null) {
            this.listener.onItemsAvailable((List<SkuDetails>) save);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.d("BillingManager", "onPurchasesUpdated() response: " + billingResult.getResponseCode());
        // Only the first purchase in the list is examined, which fits a single-product flow.
        if (billingResult.getResponseCode() == 0 && list != null) {
            if (!list.isEmpty() && this.listener != null) {
                Purchase purchase = list.get(0);
                // Pending and other states are only logged, so a pending payment does not remove
                // ads here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Acknowledgement starts before the listener runs but completes
                    // asynchronously, so the listener does not wait for it.
                    acknowledgeIfNeeded(purchase);
                    this.listener.onPurchaseSucceeded(purchase);
                } else {
                    Log.d("BillingManager", "onPurchasesUpdated() purchase state: " + purchase.getPurchaseState());
                }
            }
        } else if (billingResult.getResponseCode() == 7) {
            // 7: the item is already owned
            this.listener.onItemAlreadyOwned();
        } else {
            // Any other code, including a user cancel, ends in a short generic toast (0 is
            // Toast.LENGTH_SHORT).
            Toast.makeText(this.activityContextr, "Something went wrong", 0).show();
        }
    }

    private void acknowledgeIfNeeded(Purchase purchase) {
        // A purchase that is already acknowledged is skipped, so its token is sent only once.
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        this.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The response is only logged; a failed acknowledgement does not change what the
                // listener was told.
                Log.d("BillingManager", "onAcknowledgePurchaseResponse() response: " + billingResult.getResponseCode());
            }
        });
    }

    /**
     * Needs the SkuDetails from the earlier query. The result is delivered to onPurchasesUpdated,
     * not returned here.
     */
    public void launchPurchaseFlow(SkuDetails save) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(save);
        this.billingClient.launchBillingFlow(this.activityContextr, builder.build());
    }
}
