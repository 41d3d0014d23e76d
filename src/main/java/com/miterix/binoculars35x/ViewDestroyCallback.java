/*
 * Destroy callback for RemoveAdsFragment: when the fragment is destroyed, it passes the captured
 * view to MainActivity.hideRemoveAdsButton.
 */
package com.miterix.binoculars35x;

import android.view.View;

public final class ViewDestroyCallback implements RemoveAdsFragment.DestroyCallback {
    private final View view;

    public ViewDestroyCallback(View view) {
        this.view = view;
    }

    @Override
    public final void onDestroy() {
        MainActivity.hideRemoveAdsButton(this.view);
    }
}
