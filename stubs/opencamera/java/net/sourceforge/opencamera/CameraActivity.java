/*
 * Stand-in for the Open Camera screen (net.sourceforge.opencamera) the app embeds, which no
 * registry serves here. The camera is a device and is not rebuilt: when started, this screen
 * takes one placeholder capture into the app's cache dir (a small grey JPEG in photo mode, an
 * empty MP4 file when only video is asked for), hands it back as the picked media list the editor
 * reads, and finishes.
 * Extras read: "photo" and "video" (the modes asked for).
 */
package net.sourceforge.opencamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.picker.model.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean videoOnly = !getIntent().getBooleanExtra("photo", true)
                && getIntent().getBooleanExtra("video", false);
        try {
            setResult(RESULT_OK, resultFor(capture(videoOnly)));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The editor reads the captures as a list of picked media.
     */
    protected Intent resultFor(MediaItem capture) {
        ArrayList<Serializable> selected = new ArrayList<>();
        selected.add(capture);
        Intent data = new Intent();
        data.putExtra("com.elvovik.peoplbrain.editor.media.list.selected", selected);
        return data;
    }

    private MediaItem capture(boolean video) throws IOException {
        File directory = new File(getCacheDir(), "camera");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        String name = (video ? "VID_" : "IMG_") + System.currentTimeMillis();
        File file = new File(directory, name + (video ? ".mp4" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!video) {
                Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                bitmap.recycle();
            }
        }
        MediaItem item = new MediaItem();
        item.setTitle(file.getName());
        item.setPath(file.getAbsolutePath());
        item.setType(video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return item;
    }
}
