package com.miterix.binoculars35x;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miterix.binoculars35x.effects.EffectItem;
import com.miterix.binoculars35x.effects.EffectListDialog;
import com.miterix.binoculars35x.effects.EffectProvider;
import com.miterix.binoculars35x.utils.ActivityHelper;
import com.miterix.binoculars35x.utils.AdManager;
import com.miterix.binoculars35x.utils.CameraGridView;
import com.miterix.binoculars35x.utils.CameraHelper;
import com.miterix.binoculars35x.utils.MediaStorage;
import com.miterix.binoculars35x.utils.Preferences;
import com.miterix.binoculars35x.widgets.RotateImageViewN;
import com.miterix.binoculars35x.widgets.RoundedRotateImageView;
import com.miterix.binoculars35x.widgets.StartPointSeekBar;
import com.miterix.binoculars35x.widgets.TextViewWithFont;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * Implements SeekBar.OnSeekBarChangeListener with empty bodies, while the two sliders report
 * through the StartPointSeekBar listeners set in onCreate. onClick dispatches every button by view
 * id, and accelerometer samples arrive through SensorEventListener while the activity is resumed.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener
{
    /**
     * Type codes for createOutputFile; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    // Zoom
    private float zoomOffset;
    /**
     * Exposure slider position as a percentage. The light slider listener clamps it to 0–100 and
     * applyExposure maps it onto the camera's compensation steps.
     */
    private float exposurePercent;

    // ads
    private InterstitialAd interstitialAd;

    // Threading
    private Handler handler = new Handler();
    
    /**
     * Shared by every duration task. It is created in onCreate and cancelled in onDestroy, so a
     * new task can be scheduled on it each time recording starts.
     */
    private Timer timer;
    private TimerTask durationTask;
    /**
     * Polls every 500 ms while the activity is resumed. It is null when stopped, which lets
     * startFocusTimer create a fresh one.
     */
    private Timer focusTimer;
    /**
     * Set by resetFocusTimer and cleared only once triggerAutoFocus has started an auto focus
     * pass, so a skipped or failed attempt is tried again on the next poll.
     */
    private boolean needsAutoFocus;
    /**
     * Wall-clock millis of the last movement or tap; the focus poll waits until more than 1000 ms
     * have passed since it.
     */
    private long lastFocusTime;

    // Video Recording
    private File outputFile;
    /**
     * True from the start of movie writer recording until stopRecording. While set, captures skip
     * focusing, ads are not shown, and the gallery and camera switch buttons stay disabled.
     */
    private boolean recording;
    /**
     * Counted up by the duration task on the UI thread.
     */
    private long elapsedSeconds = 0;

    // UI
    private RoundedRotateImageView galleryButton;
    private RelativeLayout rootLayout;
    private ImageView captureButton;
    private ImageView recordButton;
    private RotateImageViewN switchCameraButton;
    private View gridButton;
    private CameraGridView cameraGrid;
    private StartPointSeekBar zoomSlider;
    private StartPointSeekBar lightSlider;
    private View bottomViews, bottomBar, topBar;
    private View photoButton;
    private View videoButton;
    private View autoFocusDoneView;
    private TextViewWithFont focusButton;
    private View timerLayout;
    private View timerLayoutLandscape;
    private View redDotIndicator;
    private View redDotIndicatorLandscape;
    private TextView durationText;
    private TextView durationTextLandscape;
    private ImageView lightModeButton;
    private ImageView focusIndicator;
    private RelativeLayout dialogContainer;
    private TextView zoomText;
    private TextView exposureText;
    private TextView infoText;
    /**
     * Size of the preview view and of recorded video, set by initScreenSize to the screen width
     * and a 16:9 portrait height.
     */
    private int previewWidth, previewHeight;
    private View animView;
    private View infoLayout;

    // Properties
    private boolean autoFocusEnabled;
    private boolean flashOn;
    private boolean hasFlash;
    /**
     * When false, the grid view shows only its target; saved under "show_grid".
     */
    private boolean showGrid = true;
    /**
     * Only ever 0, 90 or 270 as set by the orientation listener, which treats upside-down as 0.
     */
    private int orientationDegrees = 0;
    /**
     * zoomLevel is the total magnification shown to the user. zoomScale is the part applied
     * digitally by the transform filter on top of the camera's hardware zoom step.
     */
    private float lastAccelX = 0, lastAccelY = 0, lastAccelZ = 0, zoomLevel = 1, zoomScale = 1;
    /**
     * False until the first accelerometer sample, which seeds the last values so the first
     * difference is zero.
     */
    private boolean hasLastAccel;
    private View flashButton;
    private TextViewWithFont flashLabel;
    private RotateImageViewN flashIcon;
    /**
     * Posted one second after a focus result to hide the indicator. focusAt removes it first so an
     * older post cannot hide a newer indicator.
     */
    private Runnable hideFocusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            focusIndicator.setVisibility(View.GONE);
        }
    };

    // Sensors
    private OrientationEventListener orientationListener;
    private SensorManager sensorManager;
    /**
     * Default accelerometer, registered in onResume and unregistered in onPause.
     */
    private Sensor accelerometer;

    // Camera & Filters
    private GPUImageTransformFilter zoomFilter;
    private GPUImageView gpuImageView;
    private GPUImageMovieWriter movieWriter;
    /**
     * Holds the camera. getCamera returns its current camera, and callers check it for null or
     * catch the exception thrown when it is missing.
     */
    private CameraHelper cameraHelper;

    // View Positions
    private PointF bottomViewsOrigin = new PointF();
    /**
     * Layout positions of the bottom controls and the white balance list. They are captured once
     * after the first global layout and used by rotateViews to restore portrait placement.
     */
    private PointF dialogOrigin = new PointF();

    /**
     * Starts one auto focus pass, and only in auto or macro focus mode; in other modes nothing is
     * started and needsAutoFocus stays set. A camera exception is swallowed and also leaves the
     * flag set for the next poll.
     */
    private void triggerAutoFocus()
    {
        if(getCamera() != null)
        {
            try
            {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO))
                {
                    // The result arrives in onAutoFocus, which swaps the indicator image and hides
                    // it a second later.
                    getCamera().autoFocus(this::onAutoFocus);
                    needsAutoFocus = false;
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    // Takes a photo, focusing first when the focus mode needs it
    private void startCapture()
    {
        // Without storage permission a request is made and the capture ends here.
        // onRequestPermissionsResult runs it again through retryCapture once the permission is
        // granted.
        if(!checkStoragePermission()) return;
        
        if (getCamera() == null)
        {
            return;
        }

        // While recording, the photo is taken at once, without waiting for an auto focus pass.
        if (recording)
        {
            takePicture();
        }
        else
        {
            try
            {
                // In continuous picture mode the camera keeps focusing by itself, so no extra pass
                // is started.
                if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                {
                    takePicture();
                }
                else
                {
                    // onFocusedForCapture takes the picture whether focusing succeeded or not.
                    getCamera().autoFocus(this::onFocusedForCapture);
                }
            }
            catch (Exception ignored)
            {
                // If the parameters cannot be read, the photo is still taken, just without a focus
                // pass.
                takePicture();
            }
        }
    }

    // Asks for an auto focus once the device has been still for a while
    private void resetFocusTimer()
    {
        // The focus poll sees needsAutoFocus but waits until lastFocusTime is more than 1000 ms
        // old. Every further call pushes that moment back.
        needsAutoFocus = true;
        lastFocusTime = new Date().getTime();
    }

    /**
     * Persists zoom, digital scale, the auto focus setting and the grid, then lets CameraHelper
     * store its own settings. onCreate reads the same keys back with defaults.
     */
    private void saveSettings()
    {
        Preferences.put(this, "currentZoom", zoomLevel);
        Preferences.put(this, "currentScale", zoomScale);
        Preferences.put(this, "autoFocusEnabled", autoFocusEnabled);
        Preferences.put(this, "show_grid", showGrid);

        cameraHelper.saveSettings(this);
    }

    // Changes Exposure of Camera
    private void applyExposure()
    {
        // The label is updated before the camera call, so it follows the slider even when no
        // camera is open and the call below throws.
        exposureText.setText(String.format(Locale.US, "%d%%", (int)exposurePercent));
        try
        {
            Camera.Parameters cameraParameters = getCamera().getParameters();
            int minExp = cameraParameters.getMinExposureCompensation();
            int maxExp = cameraParameters.getMaxExposureCompensation();
            int currentExp = cameraParameters.getExposureCompensation();
            // Maps 0–100 % onto the camera's compensation range, to the nearest step. With min -12
            // and max 12 the span is 24: 0 % gives -12, 50 % gives 0 and 100 % gives 12.
            int scaledExposure = Math.round((Math.abs(maxExp - minExp)*(exposurePercent/100f)) + minExp);
            // Parameters are written only when the stepped value changes, since many small slider
            // moves round to the same step.
            if(currentExp != scaledExposure)
            {
                cameraParameters.setExposureCompensation(scaledExposure);
                // Also kept in CameraHelper, from which updateExposureFromCamera rebuilds the
                // percentage after a resume or camera switch.
                cameraHelper.setExposure(scaledExposure);
                getCamera().setParameters(cameraParameters);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    // Builds the filter chain of the preview
    private void setupFilters()
    {
        // GPUImageFilterGroup applies its filters in list order, so the movie writer receives
        // frames after the zoom transform and recordings carry the digital zoom.
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(zoomFilter = new GPUImageTransformFilter());
        filters.add(movieWriter = new GPUImageMovieWriter());
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);

        gpuImageView.setFilter(filterGroup);
        // Pushes the current zoomScale into the newly built transform filter.
        applyZoom();
    }

    /**
     * Called for each show-ad broadcast. Each guard returns quietly: during recording, when the
     * application disallows ads, or when no ad has finished loading.
     */
    private void showAdIfReady()
    {
        if (recording)
            return;

        if (!NVApplication.canShowAds())
            return;

        if (interstitialAd == null || !interstitialAd.isLoaded())
            return;

        // The last show time is kept on AdManager.getInstance(), so the 60000 ms (one minute) gap
        // holds across every request that reaches here.
        if (System.currentTimeMillis() - AdManager.getInstance().lastAdShownTime > 60000)
        {
            AdManager.getInstance().lastAdShownTime = System.currentTimeMillis();
            interstitialAd.show();
        }
    }

    // Opens or Closes White Balance Selection Popup List
    private void toggleWhiteBalanceList()
    {
        // A tap while the list is open closes it and clears the button highlight.
        if (dialogContainer.getChildCount() > 0)
        {
            dialogContainer.removeAllViews();
            lightModeButton.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        if(getCamera() == null)
            return;

        // An opaque dark background marks the button as active while the list is open.
        lightModeButton.setBackgroundColor(0xff24292d);

        Camera.Parameters cameraParameters;
        try
        {
            cameraParameters = getCamera().getParameters();
        }
        catch (Exception e)
        {
            return;
        }
        // The current mode is read once here to pick the highlighted index; modes.indexOf gives -1
        // when the current mode is not in the list.
        List<String> modes = cameraParameters.getSupportedWhiteBalance();
        String selected = cameraParameters.getWhiteBalance();

        if (modes == null || modes.isEmpty())
            return;

        List<EffectItem> items = new ArrayList<>();
        for (String mode : modes)
        {
            // Looks up a string resource named after the mode with hyphens turned into
            // underscores, so "cloudy-daylight" becomes "cloudy_daylight". getIdentifier returns 0
            // when no such resource exists, and the raw mode name is shown instead.
            int resourceId = getResources().getIdentifier(mode.replace('-', '_'), "string", getPackageName());
            EffectItem item;
            if (resourceId == 0)
                item = new EffectItem(mode, mode);
            else
                item = new EffectItem(mode, getResources().getString(resourceId));
            items.add(item);
        }

        EffectProvider provider = new EffectProvider(items, modes.indexOf(selected));
        EffectListDialog dialog = new EffectListDialog();
        dialog.showEffectList(dialogContainer, provider);
        // The parameters passed here are read again inside onWhiteBalanceSelected before use.
        dialog.setListener(item -> onWhiteBalanceSelected(cameraParameters, item));
    }

    // Starts recording a video
    private void startRecording()
    {
        // Needs both storage and audio permission. Otherwise a request with code 200 is made, and
        // retryRecording runs once it is granted.
        if(!checkCapturePermissions()) return;

        if (recording)
            return;

        if (getCamera() == null)
            return;

        // Named from the current time to the second, inside the app folder under Pictures; null
        // when the folder cannot be created.
        outputFile = createOutputFile(MEDIA_TYPE_VIDEO);

        if (outputFile == null)
        {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the writer starts, so a capture tapped from now on skips focusing and ads
        // stay hidden.
        recording = true;
        // Records at the preview size with the orientation held at this moment; turning the device
        // later does not change it.
        movieWriter.startRecording(outputFile.getAbsolutePath(), previewWidth, previewHeight, orientationDegrees);

        // Both stay disabled until stopRecording enables them again.
        galleryButton.setEnabled(false);
        switchCameraButton.setEnabled(false);
        // Shows the timer layout for the current orientation and starts the one-second ticks.
        startDurationTimer();

        recordButton.setSelected(true);
    }

    private void startFocusTimer()
    {
        // Only one poll runs at a time, so a second call while it exists does nothing.
        if (focusTimer == null)
        {
            focusTimer = new Timer();
            focusTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // A TimerTask runs on the Timer's own thread, so the check and any camera call
                    // move to the UI thread, where the focus fields are also written.
                    runOnUiThread( this::checkFocusTimeout );
                }

                private void checkFocusTimeout()
                {
                    long millisDiff = new Date().getTime() - lastFocusTime;
                    // Example: a movement at time 0 sets lastFocusTime. Polls landing 500 and 1000
                    // ms later wait, and the poll at 1500 ms sees 1500 > 1000 and starts a pass.
                    if(needsAutoFocus && millisDiff > 1000)
                    {
                        triggerAutoFocus();
                    }
                }
            }, 0, 500);
        }
    }

    // Finalizes Recording Process
    private void stopRecording()
    {
        // Returns at once when not recording, which lets onPause call it every time.
        if (!recording)
            return;

        // Cleared before the writer stops, so captures and ads behave as idle from here on.
        recording = false;
        movieWriter.stopRecording();

        // Registered with MediaStorage before the thumbnail update below asks it for the latest
        // file.
        MediaStorage.getInstance().addVideo(outputFile);

        // One second later the thumbnail is reloaded without animation, and the file is inserted
        // again with no values. If that insert throws, the file falls back to a media scan.
        new Handler().postDelayed( this::refreshAfterRecording, 1000);

        // Loads the latest thumbnail and plays the flash animation now.
        updateGalleryThumbnail(true);
        // Zeroes the counter, resets both labels, hides the timer layouts and cancels the tick
        // task.
        resetDurationTimer();
        galleryButton.setEnabled(true);
        switchCameraButton.setEnabled(true);
        timerLayout.setVisibility(View.INVISIBLE);
        timerLayoutLandscape.setVisibility(View.INVISIBLE);
        // Make the video available in the gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
        values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lower-cased full path and the bucket name is the
        // lower-cased file name, the same fields onMediaSaved uses for photos.
        values.put(MediaStore.Video.Media.BUCKET_ID, outputFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, outputFile.getName().toLowerCase(Locale.US));
        // "_data" is the media store's file path column.
        values.put("_data", outputFile.getAbsolutePath());

        // The ".mp4" name sends this record to the video table.
        insertMediaRecord(outputFile, values);
        recordButton.setSelected(false);
    }

    private void cancelFocusTimer()
    {
        if (focusTimer != null)
        {
            focusTimer.cancel();
            // Nulling the field lets startFocusTimer create a new poll on the next resume.
            focusTimer = null;
        }
    }

    // Saves the current preview as a photo
    private void takePicture()
    {
        // Photos are named by millisecond time plus ".jpg" inside the app folder. GPUImageView
        // saves its filtered image, so the saved photo carries the zoom transform.
        String folder = getString(R.string.folder_name);
        String fileName = System.currentTimeMillis() + ".jpg";
        // The callback ignores the uri it receives and rebuilds the same Pictures/folder/fileName
        // path to register the photo.
        gpuImageView.saveToPictures(folder, fileName, uri -> onMediaSaved(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder + "/" + fileName)));
    }

    // Sets the Selected Property of Label
    private void updateFlashLabel()
    {
        // The selected state gives the label its on or off look; callers set the ON or OFF text
        // separately.
        flashLabel.setSelected(flashOn);
    }

    // Starts or stops video recording
    private void toggleRecording()
    {
        if (recording)
            stopRecording();
        else
            startRecording();
    }

    // Turns off flash LED
    private void turnFlashOff()
    {
        // Acts only when flashOn says the torch is lit. The flag and label change only after the
        // camera accepts the parameters, so a throwing call leaves them as they were.
        if (flashOn)
        {
            try
            {
                Camera.Parameters cameraParameters = getCamera().getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(cameraParameters);

                flashOn = false;
                updateFlashLabel();
                flashLabel.setText("OFF");
            }
            catch (Exception ignored)
            {
            }
        }
    }

    // Turns on flash LED
    private void turnFlashOn()
    {
        if (!flashOn)
        {
            try
            {
                Camera.Parameters cameraParameters = getCamera().getParameters();
                // Torch mode keeps the LED lit continuously, not just at capture.
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(cameraParameters);

                flashOn = true;
                updateFlashLabel();
                flashLabel.setText("ON");
            }
            catch (Exception ignored)
            {
            }
        }
    }

    // Shows the white balance button only when the camera supports it
    private void updateLightModeVisibility()
    {
        // The button is hidden when the current camera reports no white balance support.
        // Visibility is updated on resume and after a camera switch.
        if (cameraHelper.isWhiteBalanceSupported())
            lightModeButton.setVisibility(View.VISIBLE);
        else
            lightModeButton.setVisibility(View.GONE);
    }

    // Updates exposure level
    private void updateExposureFromCamera()
    {
        // Inverse of applyExposure: the stored step is shifted by the minimum and divided by the
        // span. With min -12, max 12 and a stored 6, the index is 18, and 18/24 gives 75%.
        if (cameraHelper.isExposureSupported())
        {
            Camera.Parameters cameraParameters = getCamera().getParameters();
            int exposureIndex = cameraHelper.getExposure();
            int minExposure = cameraParameters.getMinExposureCompensation();
            int maxExposure = cameraParameters.getMaxExposureCompensation();
            int numOfStops = Math.abs(maxExposure - minExposure);
            exposureIndex = exposureIndex - minExposure;
            float percent = (exposureIndex / ((float) numOfStops)) * 100.0f;

            exposureText.setText(String.format( Locale.US, "%d%%", (int)percent ));
            // Stored truncated to a whole percent, matching the label.
            exposurePercent = (int) percent;
        }
    }

    /**
     * Returns the hardware zoom step for zoomLevel: the first i whose pair of ratios, in
     * hundredths, brackets it. With ratios 100, 150, 200, 400, a level of 1.7 gives 1, and exactly
     * 2.0 also gives 1 because the first matching pair wins. A level of 6 matches no pair and
     * falls through to the last index, 3.
     */
    private int findZoomIndex(List<Integer> zoomRatios)
    {
        for (int i = 0; i < zoomRatios.size() - 1; i++)
        {
            double currentZoom = zoomRatios.get(i) / 100.0;
            double nextZoom = zoomRatios.get(i + 1) / 100.0;
            if (currentZoom <= zoomLevel && zoomLevel <= nextZoom)
                return i;
        }
        // A single ratio skips the loop, so a list holding only 100 yields index 0.
        return zoomRatios.size() - 1;
    }

    // Sets camera focus to a particular object
    private void focusAt(Rect rect, Point point)
    {
        // Focus areas use camera coordinates running from -1000 to 1000 on both axes, mapped here
        // from the preview view's pixel size.
        if (getCamera() != null)
        {
            try
            {
                // Cancels a pending hide from an earlier tap before the new indicator is shown.
                handler.removeCallbacks(hideFocusRunnable);
                focusIndicator.setImageResource(R.drawable.focus);

                Camera.Parameters cameraParameters = getCamera().getParameters();
                // A camera reporting zero focus areas gets no area and no indicator, but the focus
                // timer is still reset below.
                if (cameraParameters.getMaxNumFocusAreas() != 0)
                {
                    Rect focusRect = new Rect();
                    // Integer arithmetic per edge. On a 1080 px wide view a left edge of 540
                    // becomes 540*2000/1080-1000 = 0, the centre, and 0 becomes -1000.
                    focusRect.set(rect.left * 2000 / gpuImageView.getWidth() - 1000,
                            rect.top * 2000 / gpuImageView.getHeight() - 1000,
                            rect.right * 2000 / gpuImageView.getWidth() - 1000,
                            rect.bottom * 2000 / gpuImageView.getHeight() - 1000);

                    List<Camera.Area> focusAreas = new ArrayList<>();
                    // A single area at the highest weight, 1000.
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    // Auto mode lets triggerAutoFocus run a pass for this area, since it only
                    // starts passes in auto or macro mode.
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    cameraParameters.setFocusAreas(focusAreas);
                    getCamera().setParameters( cameraParameters );

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Uses raw screen coordinates and subtracts half the indicator's size, so the
                    // indicator is centred on the finger.
                    layoutParams.setMargins(point.x - focusIndicator.getWidth() / 2,
                            point.y - focusIndicator.getHeight() / 2, 0, 0);
                    focusIndicator.setVisibility(View.VISIBLE);
                    focusIndicator.setLayoutParams(layoutParams);
                }
            }
            catch (Exception e)
            {
                focusIndicator.setImageResource( R.drawable.focus_failed );
                // The failure image is hidden after one second.
                handler.postDelayed(hideFocusRunnable, 1000);
            }
            // Runs after success or failure, so the poll starts an auto focus pass at the new area
            // once more than a second has passed with no movement.
            resetFocusTimer();
        }
    }

    private Camera getCamera()
    {
        return cameraHelper.getCamera();
    }

    // Adds the file to the media store, falling back to a media scan.
    private void insertMediaRecord(File file, ContentValues values)
    {
        // A media store insert comes first, with the table chosen by file extension.
        boolean failed = false;
        try
        {
            // A name ending in ".mp4" goes to the video table; anything else, such as a ".jpg"
            // photo, goes to the images table.
            getContentResolver().insert(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        catch (Exception ex)
        {
            failed = true;
        }

        // The media scanner gets the file only when the insert threw, so a successful insert is
        // not scanned as well.
        if (failed)
        {
            try
            {
                // onScanCompleted is an empty callback, so nothing follows the scan.
                MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, MainActivity::onScanCompleted);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    // Nothing to do once the scan is done
    static void onScanCompleted(String path, Uri uri)
    {
    }

    // Shows the latest saved file on the gallery button
    private void updateGalleryThumbnail(boolean withAnimation)
    {
        // When this is null, the button keeps its current image.
        String latest = MediaStorage.getInstance().getLatestFile();
        if (latest != null)
            ImageLoader.getInstance().displayImage(latest, galleryButton);

        if (withAnimation)
        {
            // animView fades to full opacity in 200 ms and snaps back to transparent when the
            // animation ends, giving a short capture flash.
            animView.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator())
            .setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    animView.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            })
            .start();
        }
    }

    // Updates Grid Layout
    private void updateGridVisibility()
    {
        // With the grid off, the view still draws its target marker.
        cameraGrid.setShowOnlyTarget(!showGrid);
        gridButton.setSelected( showGrid );
    }

    // Hides the remove ads button once ads are removed
    static void hideRemoveAdsButton(View view)
    {
        // Given to RemoveAdsFragment as its callback. It hides the view once AdManager records a
        // purchase or ad removal.
        if (AdManager.getInstance().isPurchased() || AdManager.getInstance().adsRemoved)
        {
            view.setVisibility(View.GONE);
        }
    }

    // Sets the value of zoom and camera lens focal length
    private void applyZoom()
    {
        // The camera work sits inside the try, so with no camera, or no zoom support, zoomScale
        // keeps the value it had and the transform does all of the zoom.
        try
        {
            Camera.Parameters cameraParameters = getCamera().getParameters();
            if (cameraParameters.isZoomSupported())
            {
                List<Integer> zoomRatios = cameraParameters.getZoomRatios();
                if (zoomRatios == null || zoomRatios.size() == 0)
                {
                    // A camera reporting no ratios is treated as having only 1.0x, so the whole
                    // zoom becomes digital.
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                // The hardware step covers the bracketed ratio; the digital scale is used only
                // beyond the camera's largest ratio.
                int zoomIndex = findZoomIndex(zoomRatios);
                if (cameraParameters.getZoom() != zoomIndex)
                {
                    cameraParameters.setZoom(zoomIndex);
                    getCamera().setParameters(cameraParameters);
                }
                // Below the top step, the preview shows that step's ratio rather than zoomLevel,
                // so zoom there moves in the camera's own steps.
                if (zoomIndex < zoomRatios.size()-1)
                {
                    zoomScale = 1;
                }
                else
                {
                    float hardwareZoom = zoomRatios.get(zoomIndex) / 100.0f;
                    // At the top step the remainder is digital: ratios ending at 400 and a level
                    // of 6 give a scale of 6/4 = 1.5.
                    zoomScale = zoomLevel / hardwareZoom;
                }
            }
        }
        catch (Exception ignored)
        {
        }

        // A uniform scale on an identity matrix; a scale of 1 leaves the frame unchanged.
        float[] mat = new float[16];
        Matrix.setIdentityM(mat, 0);
        Matrix.scaleM(mat, 0, zoomScale, zoomScale, zoomScale);

        // Null until setupFilters has built the chain.
        if (zoomFilter != null)
            zoomFilter.setTransform3D(mat);

        // One decimal place, for example "1.7x".
        zoomText.setText( String.format( Locale.US, "%.1fx", zoomLevel ) );
    }

    /**
     * Returns a path inside the app folder under Pictures without creating the file itself, though
     * it creates the folder first. Returns null when mkdirs fails or the type is unknown.
     */
    private File createOutputFile(int type)
    {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Second-resolution stamp in the pattern yyyyMMdd_HHmmss, giving names such as
        // IMG_<stamp>.jpg or VID_<stamp>.mp4.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE)
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        else if (type == MEDIA_TYPE_VIDEO)
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        else
            return null;
        return mediaFile;
    }

    /**
     * Rotates and moves the controls to match the device while the layout stays portrait. The
     * early return compares against the gallery button's target angle, which is set below from
     * orientationDegrees, so repeated listener events for the same orientation do nothing.
     */
    private void rotateViews(int orientation)
    {
        if ( orientation == galleryButton.getTargetDegree() )
            return;

        // Views turn against the device: 270 gives +90, 90 gives -90, and 0 stays 0.
        int rotationAmount = orientation;
        if(orientation == 270) rotationAmount = 90;
        else rotationAmount = -rotationAmount;

        bottomViews.animate().rotation(rotationAmount).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        dialogContainer.animate().rotation(rotationAmount).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        photoButton.animate().rotation(rotationAmount).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        videoButton.animate().rotation(rotationAmount).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        focusButton.animate().rotation(rotationAmount).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        flashLabel.animate().rotation(rotationAmount).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        // Zero duration, so the landscape timer is already turned when it becomes visible.
        timerLayoutLandscape.animate().rotation(rotationAmount).setDuration(0).setInterpolator(new LinearInterpolator()).start();

        // Visibility carries over between the two timer layouts, so a running timer stays shown
        // and a hidden one stays hidden.
        if (orientation % 180 == 0)
        {
            // portrait
            if(timerLayoutLandscape.getVisibility() == View.VISIBLE)
            {
                timerLayout.setVisibility(View.VISIBLE);
                timerLayoutLandscape.setVisibility(View.INVISIBLE);
            }
            else
            {
                timerLayout.setVisibility(View.INVISIBLE);
                timerLayoutLandscape.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // landscape
            if(timerLayout.getVisibility() == View.VISIBLE)
            {
                timerLayout.setVisibility(View.INVISIBLE);
                timerLayoutLandscape.setVisibility(View.VISIBLE);
            }
            else
            {
                timerLayout.setVisibility(View.INVISIBLE);
                timerLayoutLandscape.setVisibility(View.INVISIBLE);
            }
        }

        // These widgets get orientationDegrees itself rather than rotationAmount.
        galleryButton.setDegree(orientationDegrees);
        flashIcon.setDegree(orientationDegrees);
        switchCameraButton.setDegree(orientationDegrees);

        if (orientation == 270)
        {
            // A view of width W and height H turned 90 degrees spans H around its centre, so x =
            // -W/2 + H/2 puts its left edge at 0. y = (view height - H - bottom bar height)/2
            // centres it on the space above the bottom bar.
            bottomViews.animate().x((-bottomViews.getWidth() / 2 + (bottomViews.getHeight() / 2))).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            bottomViews.animate().y((gpuImageView.getHeight() - bottomViews.getHeight() - bottomBar.getHeight()) / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();

            dialogContainer.animate().x( -dialogContainer.getWidth()/2 + (dialogContainer.getHeight()/2) ).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            // The list follows the same rule on the left edge. Its y is half of the negated button
            // x minus 8 dp.
            dialogContainer.animate().y((-(dialogOrigin.x) - dpToPx(8f)) / 2f).setDuration(300).setInterpolator(new LinearInterpolator()).start();

            // The timer goes to the edge opposite the controls, two top-bar heights down.
            timerLayoutLandscape.animate().x(gpuImageView.getWidth() - timerLayoutLandscape.getWidth()).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            timerLayoutLandscape.animate().y(topBar.getHeight() * 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        }
        else if( orientation == 90 )
        {
            // Mirror of the 270 case: the centre sits at width - H/2, so the turned strip's right
            // edge meets the view's right edge.
            bottomViews.animate().x((gpuImageView.getWidth() - bottomViews.getWidth() / 2 - bottomViews.getHeight() / 2)).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            bottomViews.animate().y((gpuImageView.getHeight() - bottomViews.getHeight() - bottomBar.getHeight()) / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();

            dialogContainer.animate().x(gpuImageView.getWidth() - dialogContainer.getWidth()/2 - (dialogContainer.getHeight()/2) ).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().y((-(dialogOrigin.x) - dpToPx(8f)) / 2f).setDuration(300).setInterpolator(new LinearInterpolator()).start();

            timerLayoutLandscape.animate().x(0).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            timerLayoutLandscape.animate().y(topBar.getHeight() * 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        }
        else
        {
            // Portrait puts both groups back at the positions captured after the first layout. The
            // landscape timer is not moved, because it is hidden in portrait.
            bottomViews.animate().x(bottomViewsOrigin.x).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            bottomViews.animate().y(bottomViewsOrigin.y).setDuration(300).setInterpolator(new LinearInterpolator()).start();

            dialogContainer.animate().x(dialogOrigin.x).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().y(dialogOrigin.y).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        }
    }

    void startDurationTimer()
    {
        // Picks the timer layout that matches the current orientation; rotateViews swaps them if
        // the device turns later.
        if(orientationDegrees % 180 == 0)
        {
            timerLayout.setVisibility(View.VISIBLE);
            timerLayoutLandscape.setVisibility(View.INVISIBLE);
        }
        else
        {
            timerLayout.setVisibility(View.INVISIBLE);
            timerLayoutLandscape.setVisibility(View.VISIBLE);
        }
        // Any leftover task is cancelled, so only one task ticks.
        if (durationTask != null)
            durationTask.cancel();

        durationTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Counted on the UI thread, where the text is built and the count is reset.
                runOnUiThread( this::updateDurationText );
            }

            private void updateDurationText()
            {
                // A tick queued before resetDurationTimer is dropped, so the reset holds.
                if (durationTask != this) return;
                // The count advances before formatting, so the first tick, one second in, shows
                // 00:00:01.
                long seconds = ++elapsedSeconds;

                // Example: 3725 s gives 1 hour with 125 s left, then 2 minutes and 5 seconds,
                // shown as 01:02:05.
                long hours = elapsedSeconds / 3600;
                seconds -= (hours * 3600);

                long minutes = seconds / 60;
                seconds -= (minutes * 60);

                // Values under 10 get a leading zero, so 7 becomes "07".
                String minSign = "";
                String secSign = "";
                if(minutes<10)
                {
                    minSign = String.format( Locale.US, "0%d", minutes);
                }
                else
                {
                    minSign = String.valueOf(minutes);
                }
                if(seconds<10)
                {
                    secSign = String.format( Locale.US, "0%d", seconds);
                }
                else
                {
                    secSign = String.valueOf(seconds);
                }
                if(hours == 0)
                {
                    durationText.setText("00:" + minSign + ":" + secSign);
                    durationTextLandscape.setText("00:" + minSign + ":" + secSign);
                }
                else
                {
                    durationText.setText("0" + hours + ":" + minSign + ":" + secSign);
                    durationTextLandscape.setText("0" + hours + ":" + minSign + ":" + secSign);
                }

                // Both dots flip on each tick, blinking one second on and one second off.
                redDotIndicator.setVisibility(redDotIndicator.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                redDotIndicatorLandscape.setVisibility(redDotIndicatorLandscape.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        };
        // The first tick comes after one second, then one every second on the shared timer.
        timer.schedule(durationTask, 1000, 1000);
    }

    /**
     * Does nothing when no task exists. Otherwise it clears the count and labels before cancelling
     * the task.
     */
    void resetDurationTimer()
    {
        if (durationTask == null)
            return;
        elapsedSeconds = 0;
        durationText.setText("00:00:00");
        durationTextLandscape.setText("00:00:00");
        timerLayout.setVisibility(View.INVISIBLE);
        timerLayoutLandscape.setVisibility(View.INVISIBLE);
        durationTask.cancel();
        // Nulling the task makes any tick already queued on the UI thread fail its identity check.
        durationTask = null;
    }

    /**
     * Converts dp to px
     *
     * @param dp to convert
     * @return the value of px
     */
    public float dpToPx(float dp)
    {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // 160 dpi is the baseline density, so 8 dp at 480 dpi gives 24 px.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Callback from the white balance list. It clears the button highlight, then applies the
     * chosen mode key and also records it in CameraHelper; camera errors are swallowed.
     */
    public void onWhiteBalanceSelected(Camera.Parameters cameraParameters, EffectItem item)
    {
        lightModeButton.setBackgroundColor(Color.TRANSPARENT);
        try
        {
            // Read again, so zoom and exposure set while the list was open are written back as
            // they stand.
            cameraParameters = getCamera().getParameters();
            cameraParameters.setWhiteBalance(item.getKey());
            cameraHelper.setWhiteBalance(item.getKey());
            getCamera().setParameters(cameraParameters);
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Adds the removal screen to adRemovalContainer on the back stack, so Back closes it. Its
     * callback hides the tapped view through hideRemoveAdsButton.
     */
    public void showRemoveAdsFragment(View parent)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        RemoveAdsFragment fragment = RemoveAdsFragment.newInstance(() -> hideRemoveAdsButton(parent));
        transaction.add(R.id.adRemovalContainer, fragment);
        transaction.addToBackStack("");
        transaction.commit();
    }

    /**
     * Runs once GPUImageView has saved a photo. It records the photo in MediaStorage, flashes the
     * new thumbnail and inserts it into the images table with the same fields used for videos.
     */
    public void onMediaSaved( File imagePhotoFile )
    {
        MediaStorage.getInstance().addImage( imagePhotoFile );
        updateGalleryThumbnail(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.BUCKET_ID, imagePhotoFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, imagePhotoFile.getName().toLowerCase(Locale.US));
        values.put("_data", imagePhotoFile.getAbsolutePath());

        insertMediaRecord(imagePhotoFile, values);
    }

    /**
     * Posted by stopRecording to run one second after a recording ends.
     */
    public void refreshAfterRecording() {
        updateGalleryThumbnail(false);
        insertMediaRecord(outputFile, null);
    }

    /**
     * Auto focus callback for passes started by triggerAutoFocus; it shows success or failure for
     * one second.
     */
    public void onAutoFocus(boolean success, Camera camera) {
        focusIndicator.setImageResource( success ? R.drawable.focus_succeed : R.drawable.focus_failed );
        handler.postDelayed( hideFocusRunnable, 1000 );
    }

    /**
     * Tap-to-focus works only while the motion-driven auto focus setting is off. On a press it
     * builds a rect in view coordinates from the touch ellipse axes: x 500, y 300, major 40 and
     * minor 30 give 480, 285, 520, 315. Returning false leaves the event unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            float x = event.getX();
            float y = event.getY();
            float touchMajor = event.getTouchMajor();
            float touchMinor = event.getTouchMinor();
            Rect touchRect = new Rect(
                    (int) (x - touchMajor / 2),
                    (int) (y - touchMinor / 2),
                    (int) (x + touchMajor / 2),
                    (int) (y + touchMinor / 2));
            // The raw point is passed separately because the indicator is placed in screen
            // coordinates, while the rect uses view coordinates.
            focusAt(touchRect, new Point((int) rawX, (int) rawY));
        }
        return false;
    }

    /**
     * Adds a slider change in hundredths, so a change of 50 moves the level by 0.5x, clamped to
     * 1–35.
     */
    public void adjustZoom(float zoom) {
        zoomLevel += (zoom / 100f);
        if (zoomLevel > 35f) {
            zoomLevel = 35f;
        } else if (zoomLevel < 1f) {
            zoomLevel = 1f;
        }
        // Starts with the whole level as digital scale. applyZoom then reduces it to what the
        // hardware step leaves, or keeps it when no hardware zoom applies.
        zoomScale = zoomLevel;
        applyZoom();
    }

    /**
     * Request code 100 routes the answer to the capture retry in onRequestPermissionsResult.
     */
    private boolean checkStoragePermission()
    {
        if(ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
            return false;
        }
        return true;
    }

    /**
     * Takes the picture after the focus pass; the success flag is ignored.
     */
    public void onFocusedForCapture(boolean success, Camera camera) {
        this.takePicture();
    }

    private boolean checkCapturePermissions()
    {
        if(ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission( this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        ActivityCompat.requestPermissions( this,
                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO },
                200);
        return false;
    }

    /**
     * Called from the delayed permission retries. gpuImageView is null until a resume has opened
     * the camera.
     */
    public void retryCapture() {
        if (gpuImageView != null) {
            startCapture();
        }
    }

    /**
     * Toggles, so a recording that is somehow already running is stopped instead of started.
     */
    public void retryRecording() {
        if (gpuImageView != null) {
            toggleRecording();
        }
    }

    /**
     * Hides the permission note and opens this app's page in system settings, where the permission
     * can be granted.
     */
    public void btnTurnOn_Click(View view) {
        infoLayout.setVisibility(View.GONE);

        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(settingsIntent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) 
    {
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the permission note first when it is showing.
        if( infoLayout.getVisibility() == View.VISIBLE)
        {
            infoLayout.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick( View view )
    {
        switch ( view.getId() )
        {
            case R.id.btnGrid:
            {
                // XOR flips the flag.
                showGrid ^= true;
                updateGridVisibility();
            }
            break;
            case R.id.btnCapture:
                startCapture();
            break;
            case R.id.txtLightMode:
                toggleWhiteBalanceList();
            break;
            case R.id.btnRecord:
                toggleRecording();
            break;
            case R.id.btnSwitchCamera:
                if ( getCamera() == null) return;
                // The torch is turned off through the current camera before switching. Zoom, the
                // white balance button and exposure are then set up again for the new camera.
                if ( flashOn ) turnFlashOff();
                cameraHelper.switchCamera();
                applyZoom();
                updateLightModeVisibility();
                updateExposureFromCamera();
            break;
            case R.id.imgGallery:
                Intent galleryIntent = new Intent( this, GalleryActivity.class);
                startActivity( galleryIntent );
            break;
            // Photo and video modes swap which shutter button is visible, and CameraHelper is told
            // the mode.
            case R.id.photoBtn:
                photoButton.setSelected( true );
                videoButton.setSelected( false );

                cameraHelper.setPhotoMode();

                captureButton.setVisibility( View.VISIBLE );
                recordButton.setVisibility( View.INVISIBLE );
            break;
            case R.id.videoBtn:
                videoButton.setSelected( true );
                photoButton.setSelected( false );

                cameraHelper.setVideoMode();

                captureButton.setVisibility( View.INVISIBLE );
                recordButton.setVisibility( View.VISIBLE );
            break;
            case R.id.flashBtn:
                // hasFlash comes from the FEATURE_CAMERA_FLASH check in onCreate.
                if( !hasFlash )
                {
                    Toast.makeText( NVApplication.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (flashOn)
                    turnFlashOff();
                else
                    turnFlashOn();
            break;
            case R.id.focusBtn: {
                autoFocusEnabled ^= true;
                focusButton.setSelected( autoFocusEnabled );
                focusButton.setText( autoFocusEnabled ? "ON" : "OFF" );
                if (autoFocusEnabled) {
                    // Shown after a one-second delay. showAutoFocusDone checks the flag again, so
                    // a quick second tap keeps it hidden.
                    new Handler().postDelayed( this::showAutoFocusDone, 1000);
                }
                else {
                    autoFocusDoneView.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // The preview size must be known before openCamera, called from onResume, uses it.
        initScreenSize();
        ActivityHelper.setup(this);

        this.cameraGrid = this.findViewById(R.id.cameraGrid);
        this.zoomSlider = this.findViewById(R.id.zoomSlider);

        this.lightSlider = this.findViewById(R.id.lightSlider);
        this.infoLayout = this.findViewById(R.id.layInfo);

        this.photoButton = this.findViewById(R.id.photoBtn);
        this.videoButton = this.findViewById(R.id.videoBtn);
        this.autoFocusDoneView = this.findViewById(R.id.autofocuseDoneView);
        this.focusButton = this.findViewById(R.id.focusBtn);
        this.timerLayout = this.findViewById(R.id.timerLayout);
        this.timerLayoutLandscape = this.findViewById(R.id.timerLayoutLandscape);
        this.redDotIndicator = this.findViewById(R.id.redDotIndicator);
        this.redDotIndicatorLandscape = this.findViewById(R.id.redDotIndicatorLandscape);

        this.exposureText = findViewById(R.id.txtExposure);
        this.infoText = findViewById(R.id.txtInfo);
        this.zoomText = findViewById(R.id.txtZoom);
        this.lightModeButton = this.findViewById(R.id.txtLightMode);
        this.durationText = this.findViewById(R.id.txtDuration);
        this.durationTextLandscape = this.findViewById(R.id.txtDurationLandscape);
        this.dialogContainer = this.findViewById(R.id.dialogContainer);

        this.animView = this.findViewById(R.id.viewAnim);
        this.rootLayout = this.findViewById(R.id.layRoot);
        this.focusIndicator = this.findViewById(R.id.imgFocus);
        this.topBar = this.findViewById(R.id.topBar);
        this.flashButton = this.findViewById(R.id.flashBtn);
        this.bottomBar = this.findViewById(R.id.bottomBar);
        this.bottomViews = this.findViewById(R.id.bottomViews);
        this.flashLabel = this.findViewById(R.id.txtFlash);
        this.flashIcon = this.findViewById(R.id.flashIcon);

        this.gridButton = this.findViewById(R.id.btnGrid);
        captureButton = this.findViewById(R.id.btnCapture);
        recordButton = this.findViewById(R.id.btnRecord);
        galleryButton = this.findViewById(R.id.imgGallery);
        switchCameraButton = this.findViewById(R.id.btnSwitchCamera);

        // The remove ads button is wired up only while ads are still active; otherwise it is
        // hidden.
        if( !AdManager.getInstance().isPurchased() && !AdManager.getInstance().adsRemoved )
        {
            this.findViewById(R.id.removeAds).setOnClickListener( this::showRemoveAdsFragment );
        }
        else
        {
            this.findViewById(R.id.removeAds).setVisibility(View.GONE);
        }

        // Runs at the first layout, giving the white balance list the button's left edge and
        // width, then removes itself.
        this.lightModeButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                lightModeButton.removeOnLayoutChangeListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
                params.leftMargin = left;
                params.width = right - left;
                dialogContainer.requestLayout();
            }
        });
        this.lightModeButton.setOnClickListener(this);

        this.gridButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        
        captureButton.setOnClickListener(this);
        
        recordButton.setOnClickListener(this);
        
        galleryButton.setOnClickListener(this);

        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        focusButton.setOnClickListener(this);

        // Captures the portrait origins for rotateViews once the first full layout has placed the
        // views, then removes itself with whichever call the running API level provides.
        switchCameraButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    switchCameraButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    switchCameraButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                bottomViewsOrigin = new PointF(bottomViews.getX(), bottomViews.getY());
                dialogOrigin = new PointF(lightModeButton.getX(), dialogContainer.getY());
            }
        });
        
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraHelper = new CameraHelper(this);
        this.switchCameraButton.setOnClickListener(this);
        // With fewer than two cameras, the switch button is hidden.
        if (cameraHelper.numberOfCameras < 2)
        {
            this.switchCameraButton.setVisibility(View.INVISIBLE);
        }

        // The listener reports device rotation in degrees from 0 to 359.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // Unknown when the device lies flat; the last orientation is kept.
                if (orientation == ORIENTATION_UNKNOWN)
                    return;

                // Buckets of 90 degrees around the axes: 100 gives 90, 300 gives 270, and 200,
                // upside down, gives 0.
                if (orientation >= 315 || orientation < 45)
                    orientationDegrees = 0;
                else if (orientation >= 45 && orientation < 135)
                    orientationDegrees = 90;
                else if (orientation >= 135 && orientation < 225)
                    orientationDegrees = 0;
                else if (orientation >= 225 && orientation < 315)
                    orientationDegrees = 270;

                // Called for every event; rotateViews returns early when the bucket has not
                // changed.
                rotateViews(orientationDegrees);
            }
        };

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Below API 18 the photo and video mode buttons are hidden, and photo mode stays selected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            photoButton.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
        }

        photoButton.setSelected( true );

        this.timer = new Timer();

        zoomSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnValueChangeListener()
        {
            @Override
            public void onValueChange(StartPointSeekBar dialSeekBar, double change)
            {

            }

            @Override
            public void onValueChange(double change)
            {
                // zoomOffset moves with the slider only while it is within 1–35; the zoom itself
                // changes through adjustZoom.
                if (zoomOffset >= 1f && zoomOffset <= 35f)
                {
                    zoomOffset = (float) (zoomOffset + change);
                }
                adjustZoom((float) change);
            }
        });

        lightSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnValueChangeListener()
        {
            @Override
            public void onValueChange(StartPointSeekBar dialSeekBar, double change)
            {

            }

            @Override
            public void onValueChange(double change)
            {
                // The change is scaled by a tenth, so a change of 25 adds 2.5 points. A push past
                // a limit is ignored, and the clamps below catch any overshoot.
                if (change>0 && exposurePercent < 100)
                {
                    exposurePercent = (float) (exposurePercent + (change / 10.0));
                }

                if (change<0 && exposurePercent > 0)
                {
                    exposurePercent = (float)(exposurePercent - (-change / 10.0));
                }
                if (exposurePercent > 100) exposurePercent = 100;
                if (exposurePercent < 0) exposurePercent = 0;
                applyExposure();
            }
        });

        // Stored settings, with defaults of grid on, zoom 1 and auto focus on.
        this.showGrid = Preferences.get(this, "show_grid", true);
        zoomLevel = Preferences.get(this, "currentZoom", 1f);
        zoomScale = Preferences.get(this, "currentScale", 1f);
        autoFocusEnabled = Preferences.get(this, "autoFocusEnabled", true);
        cameraHelper.loadSettings(this);

        focusButton.setSelected( autoFocusEnabled );
        focusButton.setText( autoFocusEnabled ? "ON" : "OFF" );
        if (autoFocusEnabled) {
            // Shows the auto focus marker after one second if the setting is still on by then.
            new Handler().postDelayed( this::showAutoFocusDoneAgain, 1000);
        }
        else {
            autoFocusDoneView.setVisibility(View.GONE);
        }

        updateGridVisibility();

        // Starts loading the first interstitial; adReceiver asks for it to be shown later.
        setupInterstitialAd();

        // Listen for requests to show an interstitial
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, new IntentFilter(NVApplication.SHOW_AD_ACTION));
    }

    // receiver is being used to listen request to show ads by other classes
    BroadcastReceiver adReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // showAdIfReady decides whether an ad is shown for this request.
            showAdIfReady();
        }
    };

    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        // After an ad is closed the next one is loaded, and after a failed load another try is
        // posted.
        interstitialAd.setAdListener(new AdListener() {
            private void reloadAd() {
                loadAd();
            }

            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // load again after 10 seconds
                new Handler().postDelayed(this::reloadAd, 1000 * 10);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loadAd();
    }

    /**
     * Starts a load only when the ad object exists, nothing is loaded or loading, and ads have not
     * been removed or purchased away.
     */
    private void loadAd() {
        if(interstitialAd == null) return;

        // dont load if was recently loaded and it wasnt shown
        if(interstitialAd.isLoaded() || interstitialAd.isLoading()) return;

        // also dont load once ads were removed or purchased away
        if(AdManager.getInstance().adsRemoved || AdManager.getInstance().isPurchased()) return;

        AdRequest request = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(request);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the duration timer's thread once the activity is destroyed.
        timer.cancel();
        try
        {
            // Unregister the Broadcast Receiver once the activity is destroyed
            LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Turned off while the camera is still open, since the torch is switched off through the
        // camera parameters.
        turnFlashOff();

        // Accelerometer samples stop first, then the focus poll, so no auto focus pass starts
        // after the camera stops.
        sensorManager.unregisterListener(this);

        cancelFocusTimer();

        // A recording cut off by a pause is finished and registered as a tap on stop would.
        stopRecording();

        // The camera preview stops only after the recording has been finished.
        cameraHelper.stopPreview();

        if (gpuImageView != null)
        {
            gpuImageView.onPause();
            // The preview view is discarded; onResume builds a fresh one through openCamera.
            rootLayout.removeView( gpuImageView );
        }

        // Orientation events stop until onResume enables them again.
        orientationListener.disable();

        // Saved last, after the torch and any recording are settled.
        saveSettings();
    }

    /**
     * Empty, since the sliders report through the StartPointSeekBar listeners set in onCreate.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) 
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        // A denied permission clears it. An empty array, as from a cancelled request, leaves
        // it true.
        for(int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false; break;
            }
        }
        // Code 100 comes from checkStoragePermission for a photo and 200 from
        // checkCapturePermissions for a video. A denial shows the matching note, whose button
        // opens the settings page.
        switch (requestCode)
        {
            case 100:
                if(granted)
                {
                    // Retries after a second. retryCapture skips when there is no preview view.
                    new Handler().postDelayed( this::retryCapture, 1000);
                }
                else
                {
                    infoText.setText(getString(R.string.capture_permission));
                    infoLayout.setVisibility(View.VISIBLE);
                }
            break;
            case 200:
                if(granted)
                {
                    // Retries the record toggle after a second.
                    new Handler().postDelayed( this::retryRecording, 1000);
                }
                else
                {
                    infoText.setText(getString(R.string.record_permission));
                    infoLayout.setVisibility(View.VISIBLE);
                }
            break;
        }
    }

    public void onResetClicked(View view)
    {
        // 50% maps to the middle of the exposure range, which is 0 on a symmetric -12 to 12 range.
        exposurePercent = 50f;
        zoomLevel = 1;

        applyZoom();
        applyExposure();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Hides any indicator left over from before the pause.
        focusIndicator.setVisibility(View.GONE);

        // Without camera permission, the permission screen replaces this activity.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
        {
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        try
        {
            // A new preview view is created on every resume. If the camera fails, the method stops
            // here and no filters, focus poll or sensors start.
            openCamera();
            cameraHelper.startPreview();
        } catch (Exception e)
        {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            return;
        }

        updateLightModeVisibility();
        updateExposureFromCamera();
        // Filters are built after the camera starts, so applyZoom can read its zoom ratios.
        setupFilters();

        // Devices that cannot report orientation keep the portrait placement.
        if( orientationListener.canDetectOrientation())
        {
            orientationListener.enable();
        }

        startFocusTimer();

        // Samples arrive at the UI rate for the motion check.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        updateGalleryThumbnail(false);
        MediaStorage.getInstance().refresh();
    }

    /**
     * Any axis changing by more than 0.5 between consecutive samples counts as movement and
     * restarts the focus wait, so auto focus follows once the phone is held still. For example, x
     * going from 0.1 to 0.8 is a change of 0.7 and resets the timer.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float currentAccelX = event.values[0];
        float currentAccelY = event.values[1];
        float currentAccelZ = event.values[2];

        if(!hasLastAccel)
        {
            lastAccelX = currentAccelX;
            lastAccelY = currentAccelY;
            lastAccelZ = currentAccelZ;
            hasLastAccel = true;
        }

        float accelX = Math.abs(lastAccelX - currentAccelX);
        float accelY = Math.abs(lastAccelY - currentAccelY);
        float accelZ = Math.abs(lastAccelZ - currentAccelZ);

        if (autoFocusEnabled && (accelX > 0.5 || accelY > 0.5 || accelZ > 0.5))
        {
            resetFocusTimer();
        }

        // The last values are updated on every sample, so changes compare consecutive samples
        // rather than a fixed resting pose.
        lastAccelX = currentAccelX;
        lastAccelY = currentAccelY;
        lastAccelZ = currentAccelZ;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) 
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) 
    {

    }

    /**
     * Makes a new preview view, adds it to the layout and hands it to CameraHelper, with onTouch
     * as its touch handler.
     */
    void openCamera()
    {
        gpuImageView = new GPUImageView(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        // Index 0 places it behind every other child of rootLayout, at the 16:9 preview size.
        rootLayout.addView(gpuImageView, 0, layoutParams);

        cameraHelper.setPreviewView(gpuImageView);

        gpuImageView.setOnTouchListener(this::onTouch);
    }

    public void initScreenSize()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        previewWidth = displayMetrics.widthPixels;
        // The portrait height is 16:9 of the width, so 1080 px gives 1920.
        previewHeight = previewWidth * 16 / 9;
    }

    /**
     * Checks the setting again, so a second tap that turned auto focus off within the delay keeps
     * the marker hidden.
     */
    public void showAutoFocusDone()
    {
        if (autoFocusEnabled)
        {
            autoFocusDoneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same check for the delayed call from onCreate.
     */
    public void showAutoFocusDoneAgain()
    {
        if (autoFocusEnabled)
        {
            autoFocusDoneView.setVisibility(View.VISIBLE);
        }
    }
}
