package com.miterix.binoculars35x;

public final class RefreshLayoutRunnable implements Runnable {
    private final MainActivity MainActivity;

    public RefreshLayoutRunnable(MainActivity NVmainActivity) {
        this.MainActivity = NVmainActivity;
    }

    @Override
    public final void run() {
        this.MainActivity.showFocusIndicatorAgain();
    }
}
