package com.miterix.binoculars35x;

import android.hardware.Camera;

import com.miterix.binoculars35x.effects.EffectItem;
import com.miterix.binoculars35x.effects.EffectListDialog;

public final class ApplyEffectListener implements EffectListDialog.EffectSelectedListener {
    private final Camera.Parameters parameters;
    private final MainActivity MainActivity;

    public ApplyEffectListener(MainActivity NVMainActivity, Camera.Parameters parameters) {
        this.MainActivity = NVMainActivity;
        this.parameters = parameters;
    }

    @Override
    public final void onEffectSelected(EffectItem effectItem) {
        this.MainActivity.onWhiteBalanceSelected(this.parameters, effectItem);
    }
}
