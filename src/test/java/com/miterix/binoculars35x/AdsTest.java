/*
 * Robolectric tests of the ad rules through the running camera screen: when an interstitial is
 * shown, how the remove-ads screen handles a purchase, how a rewarded video gives a day without
 * ads, and what AdManager keeps across a reload. They read results from AdManager's fields, the
 * remove-ads container's child count and the visibility of the removeAds button.
 */
package com.miterix.binoculars35x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miterix.binoculars35x.utils.AdManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class AdsTest extends AppTestBase {
    private static final String AD_REMOVAL = "binoculars_35x_ad_removal";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @After
    public void forgetPurchase() {
        // setPurchased is static, so it is set back after each test and later tests start with the
        // item unbought.
        BillingClient.setPurchased(AD_REMOVAL, false);
    }

    /** Asks the camera screen for an interstitial as the gallery does; gives the last time one showed. */
    private long askForAd() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NVApplication.SHOW_AD_ACTION));
        // idle(0) lets the screen's receiver handle the broadcast before the time is read.
        idle(0);
        return AdManager.getInstance().lastAdShownTime;
    }

    private static int screens(MainActivity main) {
        // 1 while the remove-ads screen is open, 0 once it has closed.
        return ((ViewGroup) main.findViewById(R.id.adRemovalContainer)).getChildCount();
    }

    private static RemoveAdsFragment openRemoveAds(MainActivity main) {
        main.findViewById(R.id.removeAds).performClick();
        // Runs the fragment transaction now, so the fragment can be looked up straight away.
        main.getSupportFragmentManager().executePendingTransactions();
        return (RemoveAdsFragment) main.getSupportFragmentManager().findFragmentById(R.id.adRemovalContainer);
    }

    @Test
    public void interstitialShowsOnRequestOncePerMinuteAndNotWhileRecordingOrAdFree() {
        // Granted before the screen starts, as the recording step below uses them.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = startMain();
        long shown = askForAd();
        assertTrue(shown > 0);
        // A second request within a minute leaves the time as it was.
        assertEquals("not twice within 60 s", shown, askForAd());

        AdManager ads = AdManager.getInstance();
        // Moving the last show 61 s into the past puts it outside the one-minute window.
        ads.lastAdShownTime -= 61_000;
        long before = ads.lastAdShownTime;
        assertTrue("the closed one loaded again", askForAd() > before);

        ads.lastAdShownTime -= 61_000;
        before = ads.lastAdShownTime;
        click(main, R.id.videoBtn);
        click(main, R.id.btnRecord);
        assertEquals("not while recording", before, askForAd());
        // Stops the recording again, so the checks below run with the camera idle.
        click(main, R.id.btnRecord);

        // A reward from now makes isPurchased true and so canShowAds false; clearing it and
        // setting adsRemoved blocks ads the other way.
        ads.rewardTime = System.currentTimeMillis();
        assertEquals("not while a reward runs", before, askForAd());
        ads.rewardTime = 0;
        ads.adsRemoved = true;
        assertEquals("not once ads are removed", before, askForAd());
        ads.adsRemoved = false;
        // With both cleared and the last show still 61 s back, a request shows one again.
        assertTrue(askForAd() > before);
    }

    @Test
    public void removeAdsScreenSellsTheItemAndClosesOnceItIsBought() {
        MainActivity main = startMain();
        openRemoveAds(main);
        assertEquals(1, screens(main));
        assertEquals(main.getString(R.string.payment_lbl, "1.99 USD"), text(main, R.id.paymentLbl));

        click(main, R.id.paymentBtn); // the user does not pay
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(1, screens(main));
        assertFalse(AdManager.getInstance().adsRemoved);
        main.onBackPressed();
        assertEquals("back closes the screen", 0, screens(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.removeAds).getVisibility());

        // From here on the store reports the item as bought.
        BillingClient.setPurchased(AD_REMOVAL, true);
        openRemoveAds(main);
        click(main, R.id.paymentBtn);
        assertTrue(AdManager.getInstance().adsRemoved);
        assertEquals(0, screens(main));
        assertEquals(View.GONE, main.findViewById(R.id.removeAds).getVisibility());

        // bought and acknowledged before: the store answers "already owned"
        AdManager.getInstance().adsRemoved = false;
        // Saved as not removed, so only the store's answer can set the flag again.
        AdManager.getInstance().save();
        openRemoveAds(main);
        click(main, R.id.paymentBtn);
        assertTrue(AdManager.getInstance().adsRemoved);
        assertEquals(0, screens(main));

        // A new screen in the same process reads adsRemoved from AdManager; no interstitial was
        // shown in this test, so lastAdShownTime stays 0.
        main = restartMain();
        assertEquals(View.GONE, main.findViewById(R.id.removeAds).getVisibility());
        assertEquals(0, askForAd());
    }

    @Test
    public void rewardedVideoGivesADayWithoutAdsOnlyWhenItRewards() throws Exception {
        MainActivity main = startMain();
        // Looked up in the fragment's own view, since the camera screen has a videoBtn too.
        View video = openRemoveAds(main).getView().findViewById(R.id.videoBtn);
        video.performClick(); // still loading
        assertEquals("Ad not available, please try again later.", ShadowToast.getTextOfLatestToast());
        // Lets the video finish loading before the next tap.
        idle(0);
        assertTrue(video.isSelected());

        video.performClick(); // plays and closes with no reward
        idle(0);
        assertEquals(0, screens(main));
        assertFalse(AdManager.getInstance().isPurchased());
        assertEquals(View.VISIBLE, main.findViewById(R.id.removeAds).getVisibility());

        RemoveAdsFragment fragment = openRemoveAds(main);
        // The listener is private, so it is reached by reflection to deliver a reward; renaming
        // the field breaks this test.
        Field listener = RemoveAdsFragment.class.getDeclaredField("rewardListener");
        listener.setAccessible(true);
        ((RewardedVideoAdListener) listener.get(fragment)).onRewarded(null);
        idle(0);
        assertEquals(0, screens(main));
        assertTrue(AdManager.getInstance().isPurchased());
        assertEquals(View.GONE, main.findViewById(R.id.removeAds).getVisibility());
        // A running reward means no interstitial, so the last-shown time stays 0.
        assertEquals(0, askForAd());
    }

    @Test
    public void adManagerKeepsItsValuesAndARewardLastsADay() {
        AdManager ads = AdManager.getInstance();
        ads.adsRemoved = true;
        ads.rewardTime = 1234;
        ads.lastAdShownTime = 5678;
        ads.save();
        ((NVApplication) app).adManager = null;
        AdManager again = AdManager.getInstance();
        assertNotSame(ads, again);
        assertTrue(again.adsRemoved);
        assertEquals(1234, again.rewardTime);
        // lastAdShownTime is never saved, so a new instance starts at 0.
        assertEquals("for the process only", 0, again.lastAdShownTime);

        // 1234 ms after the epoch is long past, so no reward runs.
        assertFalse(again.isPurchased());
        // The elapsed time is one day less a minute, under 86,400,000 ms, so the reward still
        // runs; the next check puts it a minute past the day.
        again.rewardTime = System.currentTimeMillis() - DAY + 60_000;
        assertTrue(again.isPurchased());
        again.rewardTime = System.currentTimeMillis() - DAY - 60_000;
        assertFalse(again.isPurchased());
    }
}
