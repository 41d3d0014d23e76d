package com.miterix.binoculars35x;

import android.hardware.Camera;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    private final MainActivity MainActivity;

    public AutoFocusListener(MainActivity NVMainActivity) {
        this.MainActivity = NVMainActivity;
    }

    @Override
    public final void onAutoFocus(boolean b, Camera camera) {
        this.MainActivity.onAutoFocus(b, camera);
    }
}
