package com.miterix.binoculars35x;

import android.hardware.Camera;

public final class FocusCallback implements Camera.AutoFocusCallback {
    private final MainActivity MainActivity;

    public FocusCallback(MainActivity NVMainActivity) {
        this.MainActivity = NVMainActivity;
    }

    @Override
    public final void onAutoFocus(boolean b, Camera camera) {
        this.MainActivity.onAutoFocusComplete(b, camera);
    }
}
