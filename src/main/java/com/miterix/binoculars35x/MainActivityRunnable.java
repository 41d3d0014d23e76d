package com.miterix.binoculars35x;

public final class MainActivityRunnable implements Runnable {
    private final MainActivity MainActivity;

    public MainActivityRunnable(MainActivity NVmainActivity) {
        this.MainActivity = NVmainActivity;
    }

    @Override
    public final void run() {
        this.MainActivity.onMediaInsertFailed();
    }
}
