/*
 * Forwards camera autofocus completion, with its success flag and camera, straight to
 * MainActivity.onAutoFocus, holding nothing but the activity reference.
 */
package com.miterix.binoculars35x;

import android.hardware.Camera;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    private final MainActivity mainActivity;

    public AutoFocusListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        this.mainActivity.onAutoFocus(success, camera);
    }
}
