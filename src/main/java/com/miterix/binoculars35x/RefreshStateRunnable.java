package com.miterix.binoculars35x;

public final class RefreshStateRunnable implements Runnable {
    private final MainActivity MainActivity;

    public RefreshStateRunnable(MainActivity NVmainActivity) {
        this.MainActivity = NVmainActivity;
    }

    @Override
    public final void run() {
        this.MainActivity.onRecordIsHere();
    }
}
