/*
 * Stateless singleton listener for media scans. The private constructor keeps INSTANCE the only
 * object, and each finished scan's path and URI go to the static MainActivity.onScanCompleted.
 */
package com.miterix.binoculars35x;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanCompletedListener INSTANCE = new ScanCompletedListener();

    private ScanCompletedListener() {
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        MainActivity.onScanCompleted(path, uri);
    }
}
