/*
 * Base for Robolectric tests of the camera screen. Before each test it resets the static
 * LocalBroadcastManager, reports the GL version and a camera flash, and registers two cameras
 * whose parameters carry zoom, exposure and white-balance values. Helpers then start, restart and
 * drive MainActivity, run the main looper and reach the open camera through reflection.
 */
package com.miterix.binoculars35x;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miterix.binoculars35x.utils.CameraHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;

/** The device the app runs on: a back and a front camera, a flash, and OpenGL ES 2.0. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpDevice() throws ReflectiveOperationException {
        // AdsTest casts this to NVApplication to reach its fields.
        app = RuntimeEnvironment.getApplication();
        // a new process: no broadcast receivers of earlier tests' screens
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // The next getInstance then builds a fresh manager with no receivers.
        broadcasts.set(null, null);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Cleared first, so cameras registered by earlier tests don't remain.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both sensors report an orientation of 90, which CameraHelper passes to the preview.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        // What is set here is what the app reads when it opens the camera. The exposure range -12
        // to 12 makes isExposureSupported true and lets kept exposures inside it be applied. The
        // non-empty white-balance list makes isWhiteBalanceSupported true.
        Camera.Parameters parameters = parameters(id);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,200,400");
        parameters.set("min-exposure-compensation", "-12");
        parameters.set("max-exposure-compensation", "12");
        parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight,sunset");
    }

    /** The kept parameters of a camera, edited in place. */
    protected static Camera.Parameters parameters(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Released at once, so the camera isn't left held open.
        camera.release();
        return parameters;
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected static void idle(long millis) {
        // Runs main-looper tasks due within the given time; idle(0) runs only those due now, such
        // as posted broadcasts and callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The camera screen with the camera permission granted. */
    protected MainActivity startMain() {
        grant(Manifest.permission.CAMERA);
        return startMain(new Intent(app, MainActivity.class));
    }

    protected MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible;
        // idle(0) then runs what those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(0);
        return controller.get();
    }

    /** Pauses and ends the camera screen, then opens a new one. */
    protected MainActivity restartMain() {
        // The old screen goes through pause, stop and destroy before the new one is made, while
        // the application, its AdManager and the preferences remain.
        controller.pause().stop().destroy();
        return startMain(new Intent(app, MainActivity.class));
    }

    /** The camera the screen has open. */
    protected static Camera camera(MainActivity main) {
        try {
            // Read by field name, so renaming cameraHelper in MainActivity breaks every test using
            // this.
            Field helper = MainActivity.class.getDeclaredField("cameraHelper");
            helper.setAccessible(true);
            return ((CameraHelper) helper.get(main)).getCamera();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than returning null.
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Posted work from the click runs before the test checks anything.
        idle(0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger put down on the view and moved by dx pixels. */
    protected static void drag(View view, float dx) {
        // All three events share one time, so no time passes during the drag.
        long now = SystemClock.uptimeMillis();
        // The finger goes down at x 10, y 5. On a StartPointSeekBar 200 pixels wide, a dx of 50
        // then reports a change of 50 and a value of 50, and the up returns it to 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + dx, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + dx, 5, 0));
    }
}
