/*
 * Shows the files MediaStorage finds in the app's picture folder as a grid of thumbnails, and
 * opens a tapped one in another app. onCreate re-reads the folder, then gives MediaStorage's own
 * list to an ArrayAdapter whose cells the shared ImageLoader fills from file URIs. A tap turns the
 * file into a content URI through FileProvider, and leaving the gallery for good broadcasts
 * SHOW_AD_ACTION.
 */
package com.miterix.binoculars35x;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miterix.binoculars35x.utils.MediaStorage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/** The saved photos and videos, newest first; a tap opens one in the system's viewer. */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Re-read before the adapter is built, so files saved or deleted since the list was made
        // show correctly.
        MediaStorage.getInstance().refresh();

        GridView grid = findViewById(R.id.galleryGrid);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, MediaStorage.getInstance().getFiles()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one; the root of item_gallery must
                // be an ImageView or the cast fails.
                ImageView thumbnail = convertView == null ? (ImageView) getLayoutInflater().inflate(R.layout.item_gallery, parent, false) : (ImageView) convertView;
                ImageLoader.getInstance().displayImage(Uri.fromFile(getItem(position)).toString(), thumbnail);
                return thumbnail;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> openFile((File) parent.getItemAtPosition(position)));
    }

    private void openFile(File file) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under its configured paths, or this throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only a .mp4 name counts as video; any other file is offered as an image.
        intent.setDataAndType(uri, file.getName().endsWith(".mp4") ? "video/*" : "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // leaving the gallery asks the camera screen for an interstitial
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD_ACTION));
        }
    }
}
