package com.miterix.binoculars35x;

public final class PendingTaskRunnable implements Runnable {
    private final MainActivity.PendingTask pendingTask;

    public PendingTaskRunnable(MainActivity.PendingTask pendingTask) {
        this.pendingTask = pendingTask;
    }

    @Override
    public final void run() {
        this.pendingTask.complete();
    }
}
