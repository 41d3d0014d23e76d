/*
 * A static helper with no instances, called with an activity to set up its window for the camera
 * screen.
 */
package com.miterix.binoculars35x.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * The camera screen keeps its window in portrait, turning its own views with the device, and
     * keeps the screen on while it shows the preview.
     */
    public static void setup(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The flag keeps the display awake only while this window is visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
