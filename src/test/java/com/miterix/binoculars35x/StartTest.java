/*
 * Robolectric tests that follow the start the way a launcher does, from SplashActivity through
 * MainActivity and PermissionsActivity. At each step they take the intent that was started and
 * build the next activity from it. They check that the camera screen stays only once camera
 * permission is granted, and that a denial leaves the permission screen asking again.
 */
package com.miterix.binoculars35x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;

/**
 * The program's start as the launcher does it. With -Dscreenshot=FILE it also writes a picture of
 * the camera screen to FILE (the README's start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartTest extends AppTestBase {

    /**
     * Takes the intent the from activity last started, checks that it targets the to class, and
     * builds and sets up that activity with the same intent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    @Test
    public void launcherShowsSplashThenCameraScreenOnceCameraIsAllowed() throws Exception {
        // The splash finishes after 1.5 s of shadow time, having started MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1500);
        assertTrue(splash.isFinishing());

        // no camera permission yet: the camera screen hands over to the permission screen
        MainActivity first = follow(splash, MainActivity.class);
        assertTrue(first.isFinishing());
        // Without camera permission, MainActivity finishes at once and starts PermissionsActivity,
        // which asks for the camera.
        PermissionsActivity permissions = follow(first, PermissionsActivity.class);
        assertEquals(Manifest.permission.CAMERA, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);

        // Permission results use request code 300. Once the camera is granted, the permission
        // screen starts MainActivity again, which now stays and opens a camera.
        grant(Manifest.permission.CAMERA);
        permissions.onRequestPermissionsResult(300, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity main = follow(permissions, MainActivity.class);
        idle(0);
        assertFalse(main.isFinishing());
        assertNotNull(ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnCapture).getVisibility());

        // The window is drawn at xhdpi's 2 pixels per dp, so the fixed 360 × 740 dp screen gives
        // up to 720 × 1480 pixels. PNG ignores the quality value.
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * A denial leaves the permission screen open. Its grant button then makes a new request, a
     * different object from the last one, again for the camera.
     */
    @Test
    public void deniedCameraPermissionKeepsTheExplanationAndAsksAgain() {
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        permissions.onRequestPermissionsResult(300, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(permissions.isFinishing());

        Object asked = shadowOf(permissions).getLastRequestedPermission();
        permissions.findViewById(R.id.btnGrant).performClick();
        assertNotSame(asked, shadowOf(permissions).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
    }
}
