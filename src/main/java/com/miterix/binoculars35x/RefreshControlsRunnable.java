/*
 * Runnable that calls MainActivity.showAutoFocusDone when run, so the activity can post that
 * update for later.
 */
package com.miterix.binoculars35x;

public final class RefreshControlsRunnable implements Runnable {
    private final MainActivity mainActivity;

    public RefreshControlsRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        this.mainActivity.showAutoFocusDone();
    }
}
