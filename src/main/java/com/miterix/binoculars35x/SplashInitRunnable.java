package com.miterix.binoculars35x;

public final class SplashInitRunnable implements Runnable {
    private final SplashActivity splashActivity;

    public SplashInitRunnable(SplashActivity splashActivityVar) {
        this.splashActivity = splashActivityVar;
    }

    @Override
    public final void run() {
        SplashActivity.finishSplash(this.splashActivity);
    }
}
