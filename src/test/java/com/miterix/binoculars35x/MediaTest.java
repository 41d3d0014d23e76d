/*
 * Robolectric tests for saving and listing media: photo capture after focus, video recording with
 * its timer, the gallery screen, and the MediaStorage singleton that lists the app's folder newest
 * first. Files live in the shadow external storage under Pictures and folder_name. Each save is
 * checked on two sides: MediaStorage's latest entry and the last insert recorded by the shadow
 * content resolver. The capture test replaces the AsyncTask executor, so restoreAsyncTasks has to
 * run after every test.
 */
package com.miterix.binoculars35x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.miterix.binoculars35x.utils.AdManager;
import com.miterix.binoculars35x.utils.MediaStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaTest extends AppTestBase {

    /**
     * The app's media folder is the public Pictures directory plus the folder_name string.
     */
    private File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.folder_name));
    }

    /**
     * Creates an empty file in that folder with a chosen modification time, which is what the
     * newest-first orders below follow.
     */
    private File saved(String name, long modified) throws Exception {
        File file = new File(folder(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /**
     * Returns the latest insert seen by the shadow content resolver, and throws when nothing was
     * inserted.
     */
    private ShadowContentResolver.InsertStatement lastInsert() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1);
    }

    /**
     * Undoes overrideExecutor so that AsyncTasks in later tests are no longer collected into a
     * list.
     */
    @After
    public void restoreAsyncTasks() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void captureAsksForStorageThenFocusesAndSavesThePreview() throws Exception {
        // Background tasks are collected and never run, so the test can see exactly when the save
        // gets queued.
        List<Runnable> backgroundWork = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        MainActivity main = startMain();

        click(main, R.id.btnCapture);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1000);

        // auto focus mode: focus first, and the focus callback starts GPUImage's save
        assertTrue(shadowOf(camera(main)).hasRequestedAutoFocus());
        // Nothing is queued before the focus result, and the successful callback queues exactly
        // one task.
        assertTrue(backgroundWork.isEmpty());
        shadowOf(camera(main)).invokeAutoFocusCallback(true, camera(main));
        assertEquals(1, backgroundWork.size());

        // The queued save never runs, so the test makes a file itself and hands it to
        // onMediaSaved. That file becomes MediaStorage's latest file as a file URI and is inserted
        // into the images table with its path in _data.
        File photo = saved("1700000000000.jpg", 1700000000000L);
        main.onMediaSaved(photo);
        assertEquals(Uri.fromFile(photo).toString(), MediaStorage.getInstance().getLatestFile());
        assertEquals(photo.getAbsolutePath(), lastInsert().getContentValues().getAsString("_data"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastInsert().getUri());
    }

    /**
     * Video mode swaps the capture button for the record button. Once both permissions are granted
     * under code 200, recording selects the button, disables the gallery and camera switch, and
     * creates one file named VID_ plus eight digits, an underscore, six digits and .mp4.
     */
    @Test
    public void recordButtonRecordsAVideoWithARunningTimer() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.videoBtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnCapture).getVisibility());

        click(main, R.id.btnRecord);
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(1000);
        assertTrue(main.findViewById(R.id.btnRecord).isSelected());
        assertFalse(main.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(main.findViewById(R.id.btnSwitchCamera).isEnabled());
        File[] videos = folder().listFiles((dir, name) -> name.matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(1, videos.length);

        // Real sleeps let the timer advance. At 2.3 s it reads 00:00:02 with the red dot
        // unchanged, and one second later it reads 00:00:03 with the dot's visibility flipped.
        int dot = main.findViewById(R.id.redDotIndicator).getVisibility();
        Thread.sleep(2300);
        idle(0);
        assertEquals("00:00:02", text(main, R.id.txtDuration));
        assertEquals(dot, main.findViewById(R.id.redDotIndicator).getVisibility());
        Thread.sleep(1000);
        idle(0);
        assertEquals("00:00:03", text(main, R.id.txtDuration));
        assertFalse(dot == main.findViewById(R.id.redDotIndicator).getVisibility());

        // Stopping re-enables the gallery and switch, and registers the video both in the video
        // table and as the latest file.
        click(main, R.id.btnRecord);
        assertFalse(main.findViewById(R.id.btnRecord).isSelected());
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(main.findViewById(R.id.btnSwitchCamera).isEnabled());
        assertEquals(Uri.fromFile(videos[0]).toString(), MediaStorage.getInstance().getLatestFile());
        assertEquals(videos[0].getAbsolutePath(), lastInsert().getContentValues().getAsString("_data"));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert().getUri());

        // a pause during a recording ends and registers it
        click(main, R.id.btnRecord);
        controller.pause();
        assertFalse(main.findViewById(R.id.btnRecord).isSelected());
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        // The recording ended by the pause is a new .mp4, not the first one, and it becomes the
        // latest file.
        String paused = lastInsert().getContentValues().getAsString("_data");
        assertTrue(paused.endsWith(".mp4") && !paused.equals(videos[0].getAbsolutePath()));
        assertEquals(Uri.fromFile(new File(paused)).toString(), MediaStorage.getInstance().getLatestFile());
        // After resume nothing is recording, so the next tap starts a fresh recording and the
        // final tap stops it.
        controller.resume();
        idle(0);
        click(main, R.id.btnRecord);
        assertTrue("a tap after the pause starts a new recording", main.findViewById(R.id.btnRecord).isSelected());
        click(main, R.id.btnRecord);
    }

    @Test
    public void galleryListsSavedFilesNewestFirstAndAsksForAnAdOnLeaving() throws Exception {
        File older = saved("100.jpg", 100_000L);
        File newer = saved("VID_2.mp4", 200_000L);
        MainActivity main = startMain();
        idle(0); // the interstitial loads

        click(main, R.id.imgGallery);
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup();
        GridView grid = gallery.get().findViewById(R.id.galleryGrid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        assertEquals(older, grid.getAdapter().getItem(1));

        grid.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/*", viewer.getType());

        // No ad show time is recorded before the gallery leaves; finishing and pausing the gallery
        // makes AdManager record one.
        assertEquals(0, AdManager.getInstance().lastAdShownTime);
        gallery.get().finish();
        gallery.pause();
        idle(0);
        assertTrue(AdManager.getInstance().lastAdShownTime > 0);
    }

    /**
     * getLatestFile is null while the folder is empty. refresh orders files by modification time,
     * so 300 000, 200 000 and 100 000 ms give 2, 3, 1 whatever the names, and after 2.jpg is
     * deleted 3.mp4 is newest. addImage puts a file first even though its time, 50 000, is the
     * oldest.
     */
    @Test
    public void mediaStorageKeepsTheFolderNewestFirst() throws Exception {
        startMain();
        MediaStorage storage = MediaStorage.getInstance();
        assertNull(storage.getLatestFile());

        File first = saved("1.jpg", 100_000L);
        File second = saved("2.jpg", 300_000L);
        File third = saved("3.mp4", 200_000L);
        storage.refresh();
        assertEquals(List.of(second, third, first), storage.getFiles());

        second.delete();
        storage.refresh();
        assertEquals(Uri.fromFile(third).toString(), storage.getLatestFile());

        File added = saved("4.jpg", 50_000L);
        storage.addImage(added);
        assertEquals(Uri.fromFile(added).toString(), storage.getLatestFile());
    }
}
