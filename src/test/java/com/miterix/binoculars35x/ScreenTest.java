/*
 * Robolectric tests of the camera screen's grid overlay and of how the controls turn with the
 * device. Native graphics mode makes views draw real pixels into bitmaps. The grid test reads
 * pixels back from the overlay. The rotation test feeds accelerometer readings through the shadow
 * sensor manager and checks the controls' rotation and which recording timer is shown.
 */
package com.miterix.binoculars35x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.miterix.binoculars35x.widgets.RoundedRotateImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest extends AppTestBase {

    /** Whether the overlay draws anything on its left third line, away from the centre target. */
    private static boolean drawsGridLine(View grid) {
        // Draws the overlay into a bitmap and checks three pixels around x = width / 3 at a sixth
        // of the height, so a line one pixel off still counts; any alpha above 0 means a line was
        // drawn there.
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        int x = grid.getWidth() / 3;
        for (int dx = -1; dx <= 1; dx++) {
            if (Color.alpha(bitmap.getPixel(x + dx, grid.getHeight() / 6)) > 0) return true;
        }
        return false;
    }

    /**
     * The grid starts on with its button selected, and each tap flips both.
     */
    @Test
    public void gridButtonTogglesGridLinesAroundTheTarget() {
        MainActivity main = startMain();
        View grid = main.findViewById(R.id.cameraGrid);
        assertTrue(main.findViewById(R.id.btnGrid).isSelected());
        assertTrue(drawsGridLine(grid));

        click(main, R.id.btnGrid);
        assertFalse(main.findViewById(R.id.btnGrid).isSelected());
        assertFalse(drawsGridLine(grid));

        click(main, R.id.btnGrid);
        assertTrue(drawsGridLine(grid));
    }

    @Test
    public void turningTheDeviceTurnsTheControlsAndMovesARunningTimer() {
        // The accelerometer is added before the start so the activity finds it when registering.
        // Permissions are granted up front so recording starts at once and shows the portrait
        // timer.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = startMain();
        click(main, R.id.videoBtn);
        click(main, R.id.btnRecord);
        assertEquals(View.VISIBLE, main.findViewById(R.id.timerLayout).getVisibility());

        // the device turned to 90 degrees
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[]{-9.8f, 0, 0}).build());
        // Gravity along -x reads as a turn to 90 degrees: the gallery icon targets 90, the bottom
        // controls rotate -90, and the landscape timer replaces the portrait one. The 400 ms idle
        // gives the activity time to act on the reading.
        idle(400);
        assertEquals(90, ((RoundedRotateImageView) main.findViewById(R.id.imgGallery)).getTargetDegree());
        assertEquals(-90f, main.findViewById(R.id.bottomViews).getRotation(), 0.01f);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.timerLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.timerLayoutLandscape).getVisibility());

        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(2).setValues(new float[]{0, 9.8f, 0}).build());
        // Gravity along +y turns everything back upright, and the last click stops the recording.
        idle(400);
        assertEquals(0f, main.findViewById(R.id.bottomViews).getRotation(), 0.01f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.timerLayout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.timerLayoutLandscape).getVisibility());
        click(main, R.id.btnRecord);
    }
}
