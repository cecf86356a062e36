/*
 * Provides the shared base for per-type sync handlers: subclasses supply download and upload for a
 * PeoplbrainTask, and this class supplies the helpers they need. downloadFile opens an HTTP or
 * HTTPS connection, may forward a cookie taken from an Intent, and streams the response into a
 * target file through IOUtils.copy. copyFile copies a local path instead. The downloadMedia
 * wrappers call downloadFile and print and swallow every error. The context must be set through
 * setContext before isOnline or publishProgress run, because both read it through getContext;
 * publishProgress sends upload progress as a local broadcast.
 */
package com.elvovik.peoplbrain.offline.service.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainExecutionListener;
import com.elvovik.peoplbrain.client.PicomtoErrorHandlerListener;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.util.IOUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public abstract class ObjectSync implements PeoplbrainExecutionListener, PicomtoErrorHandlerListener {

    /**
     * Extra key under which publishProgress stores the progress as a long, in broadcasts whose
     * action is "ACTION.DROP.PROGRESS".
     */
    public static final String OBJECT_SYNC_UPLOAD_PROGRESS = "com.elvovik.peoplbrain.offline.upload.progress";

    /**
     * Stays null until setContext is called, and isOnline and publishProgress then dereference it.
     */
    private Context context;

    /**
     * getListeners returns this same list rather than a copy, and addListener appends without
     * checking, so a listener added twice is kept twice.
     */
    private final ArrayList<PeoplbrainExecutionListener> listeners = new ArrayList<>();

    /**
     * Passes a null intent, so no cookie header is sent.
     */
    static void downloadFile(File newFile, String link, ArrayList<PeoplbrainExecutionListener> listeners) throws IOException {
        downloadFile(newFile, link, listeners, null);
    }

    static void downloadFile(File newFile, String link, ArrayList<PeoplbrainExecutionListener> listeners, Intent intent) throws IOException {

        System.out.println("OBJECTSYNC : Downloading file : " + link);
        URL url = new URL(link);

        HttpURLConnection c;
        if(url.toString().substring(0, 5).equals("https")) {
            c = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }
        // Only the "cookie" entry of the intent's "com.android.browser.headers" bundle is
        // forwarded, and any other header in that bundle is ignored.
        if(intent != null && intent.hasExtra("com.android.browser.headers")) {
            if(intent.getBundleExtra("com.android.browser.headers") != null) {
                Bundle bundle = intent.getBundleExtra("com.android.browser.headers");
                if(bundle.containsKey("cookie")) {
                    c.setRequestProperty("cookie", bundle.getString("cookie"));
                }
            }
        }
        // Each timeout is 3000 ms. The read timeout applies to each blocking read, not to the
        // whole transfer. A timeout raises an IOException that reaches the caller.
        c.setConnectTimeout(3000);
        c.setReadTimeout(3000);
        try {
            InputStream in = c.getInputStream();
            try {
                // getContentLength returns -1 when the server sends no length, and that value goes
                // to IOUtils.copy unchanged with the listeners.
                IOUtils.copy(in, new FileOutputStream(newFile), listeners, c.getContentLength());
            } catch (IOException e) {
                // A partly written file would pass the callers' exists check, so it is removed.
                newFile.delete();
                throw e;
            }
        } finally {
            // Runs on success and on failure. If getInputStream throws, for example on an error
            // status, newFile was never opened, so nothing is deleted.
            c.disconnect();
        }
    }

    /**
     * Treats link as a local file path and copies the whole file through FileChannel.transferTo.
     * Both channels are closed by the try-with-resources. Errors are printed and swallowed, so the
     * caller cannot tell success from failure.
     */
    public static void copyFile(File newFile, String link) {

        try {
            File sourceLocation = new File (link);
            try (FileChannel src = new FileInputStream(sourceLocation).getChannel();
                 FileChannel dst = new FileOutputStream(newFile).getChannel()) {
                src.transferTo(0, src.size(), dst);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads without progress listeners. Every exception is printed and swallowed, and a partly
     * written newFile is deleted, so newFile may afterwards be missing.
     */
    public static void downloadMedia(File newFile, String link) {

        try {

            ArrayList<PeoplbrainExecutionListener> listeners = new ArrayList<>();
            downloadFile(newFile, link, listeners);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the two-argument form, but passes the intent on so a browser cookie can be
     * forwarded.
     */
    public static void downloadMedia(File newFile, String link, Intent intent) {

        try {

            ArrayList<PeoplbrainExecutionListener> listeners = new ArrayList<>();
            downloadFile(newFile, link, listeners, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void download(PeoplbrainTask localUpdate, Intent intent, long userId) throws PeoplbrainException, IOException, TransformerException, SAXException;

    public Context getContext() {
        return context;
    }

    /**
     * Lower-cases Build.MANUFACTURER in the default locale before comparing, so "Samsung" or
     * "SAMSUNG" also match.
     */
    public static boolean isSamsungDevice() {
        if("samsung".equals(Build.MANUFACTURER.toLowerCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }

    /**
     * Also returns true while the active network is still connecting, and returns false when there
     * is no active network at all.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr =  (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()){
            return false;
        }
        return true;
    }

    public ArrayList<PeoplbrainExecutionListener> getListeners() {
        return listeners;
    }

    public void addListener (PeoplbrainExecutionListener listener) {
        listeners.add(listener);
    }

    public abstract Object upload(PeoplbrainTask item, Intent intent, long userId, long parentId) throws Exception;

    /**
     * Called as the execution-listener callback. The broadcast goes through LocalBroadcastManager,
     * so only receivers in this app process that are registered for "ACTION.DROP.PROGRESS" get it.
     */
    @Override
    public void publishProgress(long progress) {

        Intent intent = new Intent();
        intent.setAction("ACTION.DROP.PROGRESS");
        intent.putExtra(OBJECT_SYNC_UPLOAD_PROGRESS, progress);

        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Request exceptions reported to this listener are ignored.
     */
    @Override
    public void onPicomtoRequestException(PeoplbrainException exception) {

    }
}
