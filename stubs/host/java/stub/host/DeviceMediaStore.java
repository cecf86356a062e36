/*
 * Stand-in for the device's media store (the system's "media" provider, its files table), which
 * Robolectric does not have: the photos and videos on the device's storage that the app's media
 * picker lists. add() puts a file on the device as the system's media scanner would; queries
 * answer the requested columns, keep the rows of the media types asked for and put the newest first.
 * Its Retriever (a shadow of MediaMetadataRetriever, named in robolectric.properties) reads a
 * video's width, height and duration as the device's decoder does, from the file or a copy of it.
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class DeviceMediaStore extends ContentProvider {

    private static DeviceMediaStore installed;

    private final List<ContentValues> files = new ArrayList<>();

    /** Installs the media store on the device under test. */
    public static DeviceMediaStore install() {
        installed = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        return installed;
    }

    /** A video on the device, whose width, height and duration its decoder reads from the file. */
    public void addVideo(File file, int width, int height, long durationMillis) {
        add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, durationMillis);
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMillis));
    }

    /** The device file with the same bytes as the file at the path (a copy reads as its original), or the path. */
    private static String original(String path) {
        for (ContentValues row : installed == null ? new ArrayList<ContentValues>() : installed.files) {
            try {
                if (Files.mismatch(new File(path).toPath(), new File(row.getAsString(MediaStore.Files.FileColumns.DATA)).toPath()) == -1) {
                    return row.getAsString(MediaStore.Files.FileColumns.DATA);
                }
            } catch (IOException e) {
                // A file gone from the storage matches nothing.
            }
        }
        return path;
    }

    /** MediaMetadataRetriever as the device's decoder: the metadata of a file, wherever it was copied. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(original(path));
        }
    }

    /** A file on the device's storage, as the media scanner records it (type: MediaStore.Files.FileColumns.MEDIA_TYPE_*). */
    public void add(File file, int mediaType, long durationMillis) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        row.put(MediaStore.Files.FileColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.Video.VideoColumns.DURATION, durationMillis);
        files.add(0, row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>(files);
        if (selectionArgs != null) {
            rows.removeIf(row -> !Arrays.asList(selectionArgs).contains(row.getAsString(MediaStore.Files.FileColumns.MEDIA_TYPE)));
        }
        rows.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Files.FileColumns.DATE_ADDED), a.getAsLong(MediaStore.Files.FileColumns.DATE_ADDED)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
