/*
 * Leads to the camera screen only once the camera permission is held. onCreate asks at once, and
 * the button asks again after a denial. A grant from the dialog, or one already held, starts
 * MainActivity and finishes this screen.
 */
package com.miterix.binoculars35x;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Says that the camera permission is needed and asks for it; once it is granted the camera screen
 * opens again.
 */
public class PermissionsActivity extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.btnGrant).setOnClickListener(v -> requestCameraPermission());
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // Already granted: skip the dialog and go straight on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is cancelled; a denial leaves the user here
        // with the button.
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps this screen off the back stack, so back from the camera doesn't return
        // to it.
        finish();
    }
}
