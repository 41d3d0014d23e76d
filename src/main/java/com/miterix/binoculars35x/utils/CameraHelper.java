/*
 * Owns at most one open android.hardware.Camera and the settings it should get: camera id, white
 * balance, exposure and photo or video mode live in fields, and startPreview pushes all of them
 * onto each newly opened camera. setPreviewView must be called before startPreview, and
 * loadSettings before it to restore kept values. switchCamera closes the camera, advances the id
 * and reopens. Changes made while the camera is closed wait for the next startPreview.
 */
package com.miterix.binoculars35x.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens the current camera into the preview view and keeps its settings (camera id, white
 * balance, exposure, photo or video mode) across opens and switches.
 */
public class CameraHelper {
    /**
     * Read once at construction; switchCamera wraps its id around this count.
     */
    public final int numberOfCameras;

    private Camera camera;
    private GPUImageView previewView;
    private int cameraId;
    private String whiteBalance;
    private int exposure;
    private boolean videoMode;

    public CameraHelper(Activity activity) {
        this.numberOfCameras = Camera.getNumberOfCameras();
    }

    public Camera getCamera() {
        return camera;
    }

    public void setPreviewView(GPUImageView previewView) {
        this.previewView = previewView;
    }

    /** Opens the current camera with the kept settings; throws when it can't be opened. */
    public void startPreview() {
        // Camera.open throws when the camera can't be had, and then no field changes.
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // A null white balance means none was chosen, so the camera keeps its own default.
        if (whiteBalance != null && isWhiteBalanceSupported()) {
            parameters.setWhiteBalance(whiteBalance);
        }
        // A kept value outside this camera's range is skipped but stays in the field; with a range
        // of -12 to 12, a kept 3 is applied and 20 isn't.
        if (exposure >= parameters.getMinExposureCompensation() && exposure <= parameters.getMaxExposureCompensation()) {
            parameters.setExposureCompensation(exposure);
        }
        // The mode goes into the same Parameters, so one setParameters call carries everything.
        applyMode(parameters);
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The sensor orientation sets the preview's rotation, and the front camera's image is
        // flipped horizontally.
        previewView.setUpCamera(camera, info.orientation, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
    }

    public void stopPreview() {
        if (camera == null) return;
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        // The field goes null last, so getCamera and the support checks see no camera from here
        // on.
        camera = null;
    }

    public void switchCamera() {
        stopPreview();
        // With two cameras the id goes 0, 1, 0.
        cameraId = (cameraId + 1) % numberOfCameras;
        startPreview();
    }

    public void setPhotoMode() {
        videoMode = false;
        // With no open camera the mode is only stored, and startPreview applies it.
        applyMode();
    }

    public void setVideoMode() {
        videoMode = true;
        applyMode();
    }

    private void applyMode() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        applyMode(parameters);
        camera.setParameters(parameters);
    }

    // the recording hint, and the focus mode the camera screen's focus code works with
    private void applyMode(Camera.Parameters parameters) {
        parameters.setRecordingHint(videoMode);
        // When the wanted focus mode isn't supported, the camera keeps its current one.
        String focusMode = videoMode ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
    }

    public void setWhiteBalance(String whiteBalance) {
        // Only stored, like the exposure; the camera gets it at the next startPreview.
        this.whiteBalance = whiteBalance;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getExposure() {
        return exposure;
    }

    public boolean isWhiteBalanceSupported() {
        if (camera == null) return false;
        List<String> modes = camera.getParameters().getSupportedWhiteBalance();
        return modes != null && !modes.isEmpty();
    }

    public boolean isExposureSupported() {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        // A range of 0 to 0 means the camera has no exposure compensation.
        return parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
    }

    public void saveSettings(Context context) {
        Preferences.put(context, "cameraId", cameraId);
        // A null white balance removes the key, so loadSettings reads null again.
        Preferences.put(context, "whiteBalance", whiteBalance);
        Preferences.put(context, "exposure", exposure);
    }

    public void loadSettings(Context context) {
        // Defaults when nothing was saved: camera 0, no white balance, exposure 0.
        cameraId = Preferences.get(context, "cameraId", 0);
        whiteBalance = Preferences.get(context, "whiteBalance", (String) null);
        exposure = Preferences.get(context, "exposure", 0);
    }
}
