/*
 * Runnable that calls MainActivity.showAutoFocusDoneAgain when run, a posting kept apart from
 * RefreshControlsRunnable.
 */
package com.miterix.binoculars35x;

public final class RefreshLayoutRunnable implements Runnable {
    private final MainActivity mainActivity;

    public RefreshLayoutRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        this.mainActivity.showAutoFocusDoneAgain();
    }
}
