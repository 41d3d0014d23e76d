/*
 * Runnable that hands its splash activity to the static SplashActivity.finishSplash when run, so a
 * posted task can end the splash.
 */
package com.miterix.binoculars35x;

public final class SplashInitRunnable implements Runnable {
    private final SplashActivity splashActivity;

    public SplashInitRunnable(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void run() {
        SplashActivity.finishSplash(this.splashActivity);
    }
}
