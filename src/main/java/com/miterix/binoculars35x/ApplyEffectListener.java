/*
 * Adapts a pick from the effect list to the activity: it holds the camera parameters given at
 * construction and, when an effect is chosen, passes both to MainActivity.onWhiteBalanceSelected.
 */
package com.miterix.binoculars35x;

import android.hardware.Camera;

import com.miterix.binoculars35x.effects.EffectItem;
import com.miterix.binoculars35x.effects.EffectListDialog;

public final class ApplyEffectListener implements EffectListDialog.EffectSelectedListener {
    private final Camera.Parameters parameters;
    private final MainActivity mainActivity;

    public ApplyEffectListener(MainActivity mainActivity, Camera.Parameters parameters) {
        this.mainActivity = mainActivity;
        this.parameters = parameters;
    }

    @Override
    public final void onEffectSelected(EffectItem effectItem) {
        this.mainActivity.onWhiteBalanceSelected(this.parameters, effectItem);
    }
}
