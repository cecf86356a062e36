/*
 * Uploads one queued page element's media for the offline sync engine. upload reads the "quality"
 * preference, loads the element from SyncEditorOffline by the task's object id, and passes both to
 * uploadMedia. uploadMedia may shrink an image to a JPEG and uploads the file through
 * MediaService. It then removes the element from the queue, deletes local non-video files, creates
 * a "BroadcastLocal" upload task and stores the server's element under the element's key.
 * Downloads and the before and after hooks do nothing.
 */
package com.elvovik.peoplbrain.editor.libraries.offline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.exifinterface.media.ExifInterface;

import com.elvovik.peoplbrain.editor.libraries.save.SyncEditorOffline;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.MediaService;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PageElementSync extends ObjectSync {

    @Override
    public void before(Map<String, Object> params) {
    }

    @Override
    public void after(Map<String, Object> params, Map<String, Object> before, Map<String, Object> after, Object upload) {
    }

    @Override
    public void download(PeoplbrainTask task, Intent data, long userId) {
        // There are nothing to send, we have nothing to do
    }

    @Override
    public Object upload(PeoplbrainTask task, Intent data, long userId, long howtoId) throws PeoplbrainException {
        // All three stay 0 when there is no "quality" preference, and uploadMedia then sends the
        // file unchanged.
        int maxSize = 0;
        int maxHeight = 0;
        int quality = 0;

        //check upload quality and media size
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs != null) {
            String pref = prefs.getString("quality", null);
            if (pref != null) {
                // The preference is split on "x" and ":", so "1920x1080:80" gives 1920, 1080 and
                // 80.
                maxSize = Integer.valueOf(pref.split("[x:]")[0]);
                maxHeight = Integer.valueOf(pref.split("[x:]")[1]);
                quality = Integer.valueOf(pref.split("[x:]")[2]);
            }
        }

        // The database is opened on first use, before the element is read.
        if (SyncEditorOffline.getInstance().getDatabase() == null) {
            SyncEditorOffline.getInstance().setDatabase(getContext());
        }

        PageElement pageElement = (PageElement) SyncEditorOffline.getInstance().get(getContext(), task.getObjectId(),
                PageElement.class.getSimpleName(), userId);

        // The values go into uploadMedia's (maxSize, maxHeight) in the same order.
        // For "1920x1080:80" that means maxSize=1920 and maxHeight=1080.
        return uploadMedia(pageElement, maxSize, maxHeight, quality, data, userId, howtoId);
    }

    private Object uploadMedia(PageElement pageElement, int maxSize, int maxHeight, int quality, Intent data,
                                       long userId, long howtoId) throws PeoplbrainException {
        // Metrics
        Trace myTrace = FirebasePerformance.startTrace("upload_media");

        // The listener is removed after the upload, whether it succeeds or fails.
        SyncEditorOffline.getInstance().getClient().setExecutionListener(this);
        // MediaService wraps the shared client, which has this object registered as its execution
        // listener.
        final MediaService mediaService = new MediaService(SyncEditorOffline.getInstance().getClient());

        // The preview's "hd" entry holds the local file path that AddMediaService wrote there.
        Map<String, String> mUrl = (HashMap<String, String>) pageElement.getPreview();
        String uri =  mUrl.get("hd");
        File file;

        // Only an all-zero setting skips resizing; any nonzero value, even quality alone,
        // re-encodes the file through resizeImage.
        if(maxSize == 0 && maxHeight == 0 && quality == 0) {
            file = new File(uri);
        } else {
            // Resize
            file = resizeImage(uri, maxSize, maxHeight, quality);
        }

        PageElement result;

        try {
            result = mediaService
                    .upload(file, PeoplbrainUserSession.getInstance().getUser(getContext()))
                    .setCallbackParameterContext(getContext())
                    .execute();

            // Keep the local reference on the uploaded element
            result.setReference(pageElement.getReference());

            // Remove element from queue
            SyncOffline.getInstance().unset(getContext(), PageElement.class.getSimpleName() + "/" + pageElement.getId(), userId);

            // Video files stay on disk because AddMediaService registered their local path with
            // createLocalElement. For images, the deleted file is either the resized temp file or
            // the cached original.
            if(pageElement.getType() != null && !pageElement.getType().equals("video")) {
                if (file != null && file.exists() && file.delete()) {
                    System.out.println("ObjectSync : old media removed : " + uri);
                }
            }
        } catch (Exception e) {
            System.err.println("ObjectSync : Error MEDIA SERVICE " +  e.getMessage());
            e.printStackTrace();

            // Request errors also log the server's error message and code.
            if(e instanceof PeoplbrainRequestException){
                System.out.println("ObjectSync : Error UPLOAD Media :" +
                        ((PeoplbrainRequestException)e).getResponse().getErrorMessage() +
                        "(Code Error : " + ((PeoplbrainRequestException) e).getResponse().getErrorCode());
            }

            SyncEditorOffline.getInstance().getClient().removeExecutionListener(this);

            // Metrics
            myTrace.stop();
            // Rethrown after the cleanup so the sync caller sees the failure; when the upload call
            // itself throws, unset above has not run.
            throw e;
        }
        SyncEditorOffline.getInstance().getClient().removeExecutionListener(this);

        // Create task to upload forward the broadcast local
        SyncOffline.getInstance().createTask(OfflineDatabase.ActionType.UPLOAD.getValue(), "BroadcastLocal",  pageElement.getId().intValue() + "", userId, howtoId);
        // Stores the server element under "PageElement/<id>", the key BroadcastLocalSync.upload
        // reads. The createTask call above queues that follow-up as a "BroadcastLocal" upload for
        // the same element id and howto.
        SyncOffline.getInstance().set(getContext(), result, pageElement.getClass().getSimpleName() + "/" + pageElement.getId().intValue(), userId);

        // Metrics
        myTrace.stop();

        return result;
    }

    /**
     * Returns a JPEG temp file, the original file if it cannot be decoded as an image, or null if
     * writing fails.
     */
    private File resizeImage(String uri, int maxSize, int maxHeight, int quality) {
        // decodeFile returns null for a file it cannot decode as an image, such as a video, and
        // the original is then uploaded as is.
        Bitmap capturedImageBitmap = BitmapFactory.decodeFile(uri);
        if (capturedImageBitmap == null) {
            return new File(uri);
        }

        try {
            // Scaling happens only when both limits are positive, and one limit is recomputed from
            // the image's aspect ratio.
            if (maxHeight > 0 && maxSize > 0) {
                float widthRatio = capturedImageBitmap.getWidth() / (float) capturedImageBitmap.getHeight();
                // With a 1920x1080 setting and a 4000x3000 image, widthRatio is 1.333; since
                // 1920/1080 > 1, maxSize becomes 1440 and the image is scaled to 1440x1080. A
                // 1080x1920 setting takes the else branch instead, and maxHeight becomes 810.
                if (((float) maxSize / (float) maxHeight) > 1)
                    maxSize = (int) (maxHeight * widthRatio);
                else
                    maxHeight = (int) (maxSize / widthRatio);

                capturedImageBitmap = Bitmap.createScaledBitmap(capturedImageBitmap, maxSize, maxHeight, true);
            }

            // Orientation is read from the source file because the re-encoded bitmap carries no
            // EXIF data.
            ExifInterface exif = new ExifInterface(uri);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            File tmpFile = null;
            tmpFile = File.createTempFile("peoplbrain_img_tmp", ".jpg");
            FileOutputStream foStream = new FileOutputStream(tmpFile);
            // A non-positive quality means full JPEG quality, 100.
            if (quality <= 0)
                quality = 100;
            capturedImageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, foStream);
            foStream.close();

            // Copies the source orientation into the temp JPEG so it is displayed rotated like the
            // original.
            ExifInterface new_exif = new ExifInterface(tmpFile.getPath());
            new_exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            new_exif.saveAttributes();

            return tmpFile;
        } catch (IOException e) {
            System.err.println("Error resize image.");
            e.printStackTrace();
        }

        // Reached only after an IOException.
        return  null;
    }


}
