/*
 * Built lazily and kept in NVApplication.adManager, so it lives as long as the process; the
 * constructor reads the two saved values from Preferences, so NVApplication must be created first.
 * Callers change the public fields directly and must call save() to keep adsRemoved and
 * rewardTime.
 */
package com.miterix.binoculars35x.utils;

import com.miterix.binoculars35x.NVApplication;

/**
 * Ad state of the app: adsRemoved (bought) and rewardTime (the last rewarded video) are kept in
 * the preferences by save(); lastAdShownTime lasts for the process.
 */
public class AdManager {
    // a rewarded video removes ads for 24 hours
    private static final long REWARD_DURATION = 24 * 60 * 60 * 1000L;

    public boolean adsRemoved;
    public long rewardTime;
    public long lastAdShownTime;

    private AdManager() {
        NVApplication app = NVApplication.getInstance();
        adsRemoved = Preferences.get(app, "adsRemoved", false);
        rewardTime = Preferences.get(app, "rewardTime", 0L);
    }

    public static AdManager getInstance() {
        NVApplication app = NVApplication.getInstance();
        if (app.adManager == null) {
            app.adManager = new AdManager();
        }
        return app.adManager;
    }

    public void save() {
        NVApplication app = NVApplication.getInstance();
        Preferences.put(app, "adsRemoved", adsRemoved);
        Preferences.put(app, "rewardTime", rewardTime);
    }

    /** True while the ad-free time given by a rewarded video runs. */
    public boolean isPurchased() {
        // Example: a rewardTime of 0, never rewarded, gives an elapsed time far above 86,400,000
        // ms, so this is false.
        return System.currentTimeMillis() - rewardTime < REWARD_DURATION;
    }
}
