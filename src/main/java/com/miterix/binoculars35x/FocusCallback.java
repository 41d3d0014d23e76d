/*
 * Autofocus callback for the capture path: it forwards the success flag and camera to
 * MainActivity.onFocusedForCapture, apart from the general AutoFocusListener route.
 */
package com.miterix.binoculars35x;

import android.hardware.Camera;

public final class FocusCallback implements Camera.AutoFocusCallback {
    private final MainActivity mainActivity;

    public FocusCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        this.mainActivity.onFocusedForCapture(success, camera);
    }
}
