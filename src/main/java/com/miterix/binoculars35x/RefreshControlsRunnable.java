package com.miterix.binoculars35x;

public final class RefreshControlsRunnable implements Runnable {
    private final MainActivity MainActivity;

    public RefreshControlsRunnable(MainActivity NVmainActivity) {
        this.MainActivity = NVmainActivity;
    }

    @Override
    public final void run() {
        this.MainActivity.showFocusIndicator();
    }
}
