/*
 * Runnable that calls MainActivity.retryCapture when run, so the activity can schedule a capture
 * retry.
 */
package com.miterix.binoculars35x;

public final class PendingTaskRunnable implements Runnable {
    private final MainActivity mainActivity;

    public PendingTaskRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        this.mainActivity.retryCapture();
    }
}
