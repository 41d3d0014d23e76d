/*
 * Keeps one list of the regular files in Pictures/<folder_name>, newest first; it is made on the
 * first getInstance and kept in NVApplication.mediaStorage. getFiles hands out that same list, so
 * adds and refreshes show in whatever holds it. add puts a file at the front, and refresh rebuilds
 * the list from the folder.
 */
package com.miterix.binoculars35x.utils;

import android.net.Uri;
import android.os.Environment;

import com.miterix.binoculars35x.NVApplication;
import com.miterix.binoculars35x.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photos and videos the app saved in Pictures/<folder_name>, newest first. */
public class MediaStorage {
    private final List<File> files = new ArrayList<>();

    private MediaStorage() {
        refresh();
    }

    public static MediaStorage getInstance() {
        NVApplication app = NVApplication.getInstance();
        if (app.mediaStorage == null) {
            app.mediaStorage = new MediaStorage();
        }
        return app.mediaStorage;
    }

    public void addImage(File file) {
        add(file);
    }

    public void addVideo(File file) {
        add(file);
    }

    private void add(File file) {
        // Removing first, by path equality, keeps each file once; a file added again moves to the
        // front.
        files.remove(file);
        files.add(0, file);
    }

    public List<File> getFiles() {
        return files;
    }

    /** The newest file as a URI the image loader shows, or null when there is none. */
    public String getLatestFile() {
        return files.isEmpty() ? null : Uri.fromFile(files.get(0)).toString();
    }

    /** Reads the folder again: files removed elsewhere drop out, earlier ones come in. */
    public void refresh() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getInstance().getString(R.string.folder_name));
        // listFiles gives null when the folder is missing or unreadable; the list is cleared
        // first, so it is then empty.
        File[] found = folder.listFiles(File::isFile);
        files.clear();
        if (found == null) return;
        // Descending by modification time: times 100, 300, 200 sort to 300, 200, 100.
        Arrays.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        files.addAll(Arrays.asList(found));
    }
}
