/*
 * Runnable that calls MainActivity.retryRecording when run, so the activity can schedule a
 * recording retry.
 */
package com.miterix.binoculars35x;

public final class RefreshStateRunnable implements Runnable {
    private final MainActivity mainActivity;

    public RefreshStateRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        this.mainActivity.retryRecording();
    }
}
