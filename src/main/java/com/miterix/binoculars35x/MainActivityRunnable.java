/*
 * Runnable that calls MainActivity.refreshAfterRecording when run, so the activity can post that
 * refresh for later.
 */
package com.miterix.binoculars35x;

public final class MainActivityRunnable implements Runnable {
    private final MainActivity mainActivity;

    public MainActivityRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        this.mainActivity.refreshAfterRecording();
    }
}
