package com.miterix.binoculars35x;

public final class PendingTaskRunnable implements Runnable {
    private final MainActivity pendingTask;

    public PendingTaskRunnable(MainActivity pendingTask) {
        this.pendingTask = pendingTask;
    }

    @Override
    public final void run() {
        this.pendingTask.onMediaIsHere();
    }
}
