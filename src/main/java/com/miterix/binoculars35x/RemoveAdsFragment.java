/*
 * Shows the remove-ads screen, which offers two ways out of ads: watching a rewarded video or
 * buying the in-app item. onViewCreated wires everything. It attaches the shared rewarded-ad
 * instance to rewardListener and starts loading. It also creates a BillingManager, whose callbacks
 * fill in the price and record purchases, and it hooks up the three click targets. Every success
 * path writes a flag or a timestamp into AdManager, saves it, and then leaves through the
 * activity's back press. onDestroy detaches the ad listener and notifies the optional
 * DestroyCallback.
 */
package com.miterix.binoculars35x;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miterix.binoculars35x.billing.BillingManager;
import com.miterix.binoculars35x.utils.AdManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RemoveAdsFragment extends Fragment {
    /**
     * Created in onViewCreated. Its connection and product query start at construction, and it is
     * the only route to launchPurchaseFlow.
     */
    private BillingManager billingManager;
    /**
     * Null until onItemsAvailable delivers the first product's details; onPurchaseClicked ignores
     * taps while it is null.
     */
    private SkuDetails itemDetails;
    /**
     * Set only through newInstance; a fragment built any other way has null here, which onDestroy
     * checks.
     */
    private DestroyCallback destroyListener;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Marked selected once an ad has loaded, as a visual cue that the video can be watched.
     */
    private View videoButton;
    /**
     * Only the load, close and reward callbacks change state; the rest just log.
     */
    private RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            Log.d("RewardedVideoAdListener", "onRewardedVideoAdLoaded");
            videoButton.setSelected(true);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d("RewardedVideoAdListener", "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            Log.d("RewardedVideoAdListener", "onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d("RewardedVideoAdListener", "onRewardedVideoAdClosed");
            // Closing the ad also leaves the screen, whether or not a reward was granted; the null
            // check covers callbacks that arrive after the fragment has detached.
            if (RemoveAdsFragment.this.getActivity() != null) {
                RemoveAdsFragment.this.getActivity().onBackPressed();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.d("RewardedVideoAdListener", "onRewarded");
            // The reward is recorded as the current time in milliseconds and saved before the
            // screen closes.
            AdManager.getInstance().rewardTime = Calendar.getInstance().getTimeInMillis();
            AdManager.getInstance().save();
            if (RemoveAdsFragment.this.getActivity() != null) {
                RemoveAdsFragment.this.getActivity().onBackPressed();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.d("RewardedVideoAdListener", "onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Log.d("RewardedVideoAdListener", "onRewardedVideoAdFailedToLoad");
        }

        @Override
        public void onRewardedVideoCompleted() {
            Log.d("RewardedVideoAdListener", "onRewardedVideoCompleted");
        }
    };

    /**
     * Lets the host learn when this fragment is destroyed; ViewDestroyCallback uses it to hide the
     * remove-ads button.
     */
    public interface DestroyCallback {
        void onDestroy();
    }

    @Override
    public void onDestroy() {
        // The rewarded ad is app-wide, so it lets go of this fragment's listener and views.
        this.rewardedVideoAd.setRewardedVideoAdListener(null);
        if (this.destroyListener != null) {
            this.destroyListener.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The only place destroyListener is assigned, so this is how the fragment should be created
     * when the host needs the destroy notice.
     */
    public static RemoveAdsFragment newInstance(DestroyCallback destroyCallback) {
        RemoveAdsFragment removeAdsFragment = new RemoveAdsFragment();
        removeAdsFragment.destroyListener = destroyCallback;
        return removeAdsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_remove_ads, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The rewarded ad is a shared instance from MobileAds, so this fragment's listener is
        // attached here and removed again in onDestroy.
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        this.rewardedVideoAd.setRewardedVideoAdListener(this.rewardListener);
        // Loading starts only here, once per view creation; onWatchVideoClicked checks isLoaded
        // before it shows anything.
        loadRewardedAd();
        // Captured as final so the billing callback can set the price text once the details
        // arrive.
        final TextView title = view.findViewById(R.id.paymentLbl);
        this.billingManager = new BillingManager(getActivity(), new BillingManager.BillingListener() {
            @Override
            public void onItemAlreadyOwned() {
                // An item that is already owned is handled like a fresh purchase: ads are marked
                // removed, the flag is saved and the screen closes.
                AdManager.getInstance().adsRemoved = true;
                AdManager.getInstance().save();
                if (RemoveAdsFragment.this.getActivity() != null) {
                    RemoveAdsFragment.this.getActivity().onBackPressed();
                }
            }

            @Override
            public void onPurchaseSucceeded(Purchase purchase) {
                Log.e("BillingManager", "PurchaseSucceed:\t" + purchase.toString());
                AdManager.getInstance().adsRemoved = true;
                AdManager.getInstance().save();
                if (RemoveAdsFragment.this.getActivity() != null) {
                    RemoveAdsFragment.this.getActivity().onBackPressed();
                }
            }

            @Override
            public void onItemsAvailable(List<SkuDetails> list) {
                // isAdded guards getString, which needs an attached fragment. Only the first
                // product is used, matching the single ID that BillingManager queries.
                if (!list.isEmpty() && RemoveAdsFragment.this.isAdded()) {
                    RemoveAdsFragment.this.itemDetails = list.get(0);
                    Log.e("BillingManager", "ItemsAvailable:\t" + RemoveAdsFragment.this.itemDetails.toString());
                    // The single format argument is the price string followed by its currency
                    // code; for example, price "$0.99" with code "USD" gives "$0.99 USD".
                    title.setText(String.format(Locale.US, RemoveAdsFragment.this.getString(R.string.payment_lbl), new Object[]{RemoveAdsFragment.this.itemDetails.getPrice() + " " + RemoveAdsFragment.this.itemDetails.getPriceCurrencyCode()}));
                }
            }
        });
        this.videoButton = view.findViewById(R.id.videoBtn);
        // Clicks on the root view go back. The buttons below consume their own clicks, so only
        // taps elsewhere close the screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveAdsFragment.this.onBackClicked(view);
            }
        });
        this.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveAdsFragment.this.onWatchVideoClicked(view);
            }
        });
        view.findViewById(R.id.paymentBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveAdsFragment.this.onPurchaseClicked(view);
            }
        });
    }

    private void loadRewardedAd() {
        this.rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
    }

    public void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    public void onWatchVideoClicked(View view) {
        // isLoaded becomes true after onRewardedVideoAdLoaded; until then a tap only shows a
        // toast.
        if (this.rewardedVideoAd.isLoaded()) {
            this.rewardedVideoAd.show();
        } else {
            Toast.makeText(getActivity(), "Ad not available, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onPurchaseClicked(View view) {
        SkuDetails skuDetails = this.itemDetails;
        // Taps do nothing until the product details arrive, and they keep doing nothing if the
        // query failed.
        if (skuDetails != null) {
            this.billingManager.launchPurchaseFlow(skuDetails);
        }
    }
}
