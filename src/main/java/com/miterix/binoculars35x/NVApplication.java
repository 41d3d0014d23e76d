/*
 * Keeps the running Application in a static field set in onCreate, and holds the AdManager and
 * MediaStorage singletons whose getInstance methods store them in its fields, so none of these
 * work before onCreate has run. canShowAds combines the bought flag with the reward period.
 */
package com.miterix.binoculars35x;

import android.app.Application;
import android.content.Context;

import com.miterix.binoculars35x.utils.AdManager;
import com.miterix.binoculars35x.utils.MediaStorage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class NVApplication extends Application {
    // broadcast through LocalBroadcastManager to ask the camera screen for an interstitial
    public static final String SHOW_AD_ACTION = "com.miterix.binoculars35x.SHOW_AD";

    private static NVApplication instance;

    // the process-wide helpers, made on first use
    public AdManager adManager;
    public MediaStorage mediaStorage;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The ImageLoader must be initialised once before the gallery calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static NVApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static boolean canShowAds() {
        // False when ads were bought, or when a rewarded video was watched less than 24 hours ago.
        return !AdManager.getInstance().adsRemoved && !AdManager.getInstance().isPurchased();
    }
}
