/*
 * Robolectric tests that drive MainActivity's camera controls through its views: the zoom and
 * light sliders, flash, focus, camera switch and permission prompts. Each test then reads the
 * shadow camera's parameters and the on-screen labels to check that the setting reached the
 * camera. Each test starts the activity with AppTestBase's startMain, and restartMain checks which
 * settings a new MainActivity brings back. Slider drags are relative, so their values add up
 * across calls within a test. Shadow time is moved with idle, while waits covered by real sleeps
 * are followed by idle(0) to run what the activity posted meanwhile.
 */
package com.miterix.binoculars35x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

public class CameraControlsTest extends AppTestBase {

    /**
     * Reads the zoom applied in software. The preview is layRoot's first child, the first filter
     * of its group is a transform, and element 0 of that 4x4 matrix is the x scale, which is 1
     * when no digital zoom is applied.
     */
    private static float digitalScale(MainActivity main) {
        GPUImageView preview = (GPUImageView) ((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
        GPUImageFilterGroup group = (GPUImageFilterGroup) preview.getFilter();
        return ((GPUImageTransformFilter) group.getFilters().get(0)).getTransform3D()[0];
    }

    /**
     * Gives the resource id that the focus marker's current drawable was created from, as recorded
     * by the Robolectric drawable shadow, so the focus, success and failure icons can be told
     * apart.
     */
    private static int focusIcon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.imgFocus)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Drag distances add up at 100 units per 1x: 150 moves the label from 1.0x to 2.5x, then 750
     * moves it to 10.0x. Hardware index 2 with scale 2.5 gives 10 = 4 × 2.5, so zoom above the top
     * step is digital, while at 2.5x the test expects index 1 and scale 1.
     */
    @Test
    public void zoomSliderPicksHardwareStepThenDigitalScaleWithin1To35x() {
        MainActivity main = startMain();
        View slider = main.findViewById(R.id.zoomSlider);

        drag(slider, 150); // +1.5x: between the 2x and 4x steps, so the 2x step and no digital scale
        assertEquals("2.5x", text(main, R.id.txtZoom));
        assertEquals(1, camera(main).getParameters().getZoom());
        assertEquals(1f, digitalScale(main), 0.001f);

        drag(slider, 750); // 10x: the 4x step, scaled by 2.5
        assertEquals("10.0x", text(main, R.id.txtZoom));
        assertEquals(2, camera(main).getParameters().getZoom());
        assertEquals(2.5f, digitalScale(main), 0.001f);

        // Drags far past either end clamp the label to 35.0x and 1.0x, and 1.0x returns the camera
        // to hardware index 0.
        drag(slider, 5000);
        assertEquals("35.0x", text(main, R.id.txtZoom));
        drag(slider, -9000);
        assertEquals("1.0x", text(main, R.id.txtZoom));
        assertEquals(0, camera(main).getParameters().getZoom());
    }

    /**
     * Light percent maps linearly onto the camera's -12..12 compensation, so 75% is -12 + 0.75 ×
     * 24 = 6, 0% is -12 and 100% is 12. At 10 units per percent the drags clamp: -2000 stops at
     * 0%, and 1000 plus 500 stops at 100%.
     */
    @Test
    public void lightSliderMapsPercentOntoCompensationAndBack() {
        MainActivity main = startMain();
        assertEquals("50%", text(main, R.id.txtExposure));
        View slider = main.findViewById(R.id.lightSlider);

        drag(slider, 250); // +25 %
        assertEquals("75%", text(main, R.id.txtExposure));
        assertEquals(6, camera(main).getParameters().getExposureCompensation());

        drag(slider, -2000);
        assertEquals("0%", text(main, R.id.txtExposure));
        assertEquals(-12, camera(main).getParameters().getExposureCompensation());

        drag(slider, 1000);
        drag(slider, 500);
        assertEquals("100%", text(main, R.id.txtExposure));
        assertEquals(12, camera(main).getParameters().getExposureCompensation());

        // Zoom is moved to 4.0x first so the test can show that reset returns both sliders
        // together, zoom to 1.0x and compensation to 0.
        drag(main.findViewById(R.id.zoomSlider), 300);
        main.onResetClicked(null);
        assertEquals("50%", text(main, R.id.txtExposure));
        assertEquals("1.0x", text(main, R.id.txtZoom));
        assertEquals(0, camera(main).getParameters().getExposureCompensation());

        // the kept compensation 0 of -12..12 comes back as 12 / 24
        main = restartMain();
        assertEquals("50%", text(main, R.id.txtExposure));
        assertEquals(0, camera(main).getParameters().getExposureCompensation());
    }

    /**
     * Torch mode and the ON label follow each tap. When FEATURE_CAMERA_FLASH is reported missing,
     * a new MainActivity shows a toast instead and never sets torch mode.
     */
    @Test
    public void flashTurnsTorchOnAndOff() {
        MainActivity main = startMain();
        click(main, R.id.flashBtn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(main).getParameters().getFlashMode());
        assertEquals("ON", text(main, R.id.txtFlash));
        assertTrue(main.findViewById(R.id.txtFlash).isSelected());
        click(main, R.id.flashBtn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(main).getParameters().getFlashMode());
        assertEquals("OFF", text(main, R.id.txtFlash));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        main = restartMain();
        click(main, R.id.flashBtn);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(camera(main).getParameters().getFlashMode()));
    }

    /**
     * Auto focus reads ON after a second of idling. Turning it off hides autofocuseDoneView, and
     * turning it back on shows it again.
     */
    @Test
    public void autoFocusRunsWhenTheDeviceIsStillAfterMoving() throws Exception {
        MainActivity main = startMain();
        idle(1000);
        assertEquals("ON", text(main, R.id.focusBtn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.autofocuseDoneView).getVisibility());
        click(main, R.id.focusBtn);
        assertEquals("OFF", text(main, R.id.focusBtn));
        assertEquals(View.GONE, main.findViewById(R.id.autofocuseDoneView).getVisibility());
        click(main, R.id.focusBtn);
        idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.autofocuseDoneView).getVisibility());

        // Readings go straight into onSensorChanged. The first reading alone counts as no
        // movement, so no focus is asked for after the wait; a second reading 3 m/s² off on x
        // counts as movement, and once the device then stays still the camera is asked to focus.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1).setValues(new float[]{0, 0, 9.8f}).build());
        Thread.sleep(1600);
        idle(0);
        assertFalse("no movement, no focus", shadowOf(camera(main)).hasRequestedAutoFocus());

        main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(2).setValues(new float[]{3, 0, 9.8f}).build());
        Thread.sleep(1600);
        idle(0);
        assertTrue(shadowOf(camera(main)).hasRequestedAutoFocus());
        // A successful focus callback switches the marker to the focus_succeed icon.
        shadowOf(camera(main)).invokeAutoFocusCallback(true, camera(main));
        assertEquals(R.drawable.focus_succeed, focusIcon(main));
    }

    /**
     * With auto focus off, a tap at a quarter of the preview's width and height maps into the
     * camera's -1000..1000 area space as -1000 + 0.25 × 2000 = -500. The test expects that as the
     * area's left and top within 5, with the focus mode set to auto and the marker shown.
     */
    @Test
    public void tapFocusesOnTheTouchedArea() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.focusBtn); // auto focus off
        View preview = ((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 4f, 0));

        Camera.Area area = camera(main).getParameters().getFocusAreas().get(0);
        assertEquals(-500, area.rect.left, 5);
        assertEquals(-500, area.rect.top, 5);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera(main).getParameters().getFocusMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFocus).getVisibility());
        assertEquals(R.drawable.focus, focusIcon(main));

        // After the wait, a failed callback shows focus_failed, and one more second of shadow time
        // hides the marker.
        Thread.sleep(1600);
        idle(0);
        shadowOf(camera(main)).invokeAutoFocusCallback(false, camera(main));
        assertEquals(R.drawable.focus_failed, focusIcon(main));
        idle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.imgFocus).getVisibility());
    }

    /**
     * Zoom 2.5x, light 75% and torch are set on camera 0. After the switch, camera 1 is open with
     * the flash back off and the same zoom index 1 and compensation 6 applied.
     */
    @Test
    public void switchOpensTheOtherCameraWithFlashOffAndZoomAndExposureApplied() {
        MainActivity main = startMain();
        drag(main.findViewById(R.id.zoomSlider), 150);
        drag(main.findViewById(R.id.lightSlider), 250);
        click(main, R.id.flashBtn);

        click(main, R.id.btnSwitchCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("OFF", text(main, R.id.txtFlash));
        Camera.Parameters front = camera(main).getParameters();
        assertEquals(1, front.getZoom());
        assertEquals(6, front.getExposureCompensation());
        assertEquals("75%", text(main, R.id.txtExposure));

        // With only one camera listed, a new MainActivity keeps the switch button invisible.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        main = restartMain();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    /**
     * Every setting is moved away from its start value: 900 units give 10.0x, and the grid, which
     * starts on, and auto focus are turned off. White balance row 1 is daylight, and -250 gives
     * 25%, so -12 + 0.25 × 24 = -6; the restarted activity must bring each of these back.
     */
    @Test
    public void settingsSurvivePauseAndANewScreen() {
        MainActivity main = startMain();
        drag(main.findViewById(R.id.zoomSlider), 900);
        click(main, R.id.btnGrid);
        click(main, R.id.focusBtn);
        click(main, R.id.txtLightMode);
        ((android.widget.ListView) ((ViewGroup) main.findViewById(R.id.dialogContainer)).getChildAt(0)).performItemClick(null, 1, 1);
        drag(main.findViewById(R.id.lightSlider), -250);

        main = restartMain();
        assertEquals("10.0x", text(main, R.id.txtZoom));
        assertEquals(2.5f, digitalScale(main), 0.001f);
        assertFalse(main.findViewById(R.id.btnGrid).isSelected());
        assertEquals("OFF", text(main, R.id.focusBtn));
        assertEquals("daylight", camera(main).getParameters().getWhiteBalance());
        assertEquals(-6, camera(main).getParameters().getExposureCompensation());
    }

    /**
     * Capture asks for permission under request code 100 and recording under 200. A denial shows
     * the info panel with the matching text; its turn-on button opens this app's system details
     * screen and hides the panel.
     */
    @Test
    public void deniedStorageOrRecordPermissionExplainsAndOpensSettings() {
        MainActivity main = startMain();
        click(main, R.id.btnCapture);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, main.findViewById(R.id.layInfo).getVisibility());
        assertEquals(main.getString(R.string.capture_permission), text(main, R.id.txtInfo));

        main.btnTurnOn_Click(null);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getData().toString());
        assertEquals(View.GONE, main.findViewById(R.id.layInfo).getVisibility());

        click(main, R.id.videoBtn);
        click(main, R.id.btnRecord);
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        // One grant and one denial among the two recording permissions still counts as denied.
        // Back then only hides the panel and does not finish the activity.
        main.onRequestPermissionsResult(200, shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.record_permission), text(main, R.id.txtInfo));
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.layInfo).getVisibility());
        assertFalse(main.isFinishing());
    }
}
