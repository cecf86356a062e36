/*
 * Downloads a how-to's media for offline use. download loads the stored how-to and lets
 * selectMediaQuality pick the preview size keys and the DASH quality from the screen size. It then
 * walks the QR code, the preview and every page element, collecting URLs whose cached file is
 * missing, fetching DASH manifests, and writing embed slugs and a revision log into the offline
 * store. syncHowToMedia then fetches the gathered media group by group, passing one file counter
 * through the download helpers so each ACTION_HOWTO_UPDATE broadcast reports against a single
 * total, and finally marks the how-to completed and downloaded. upload returns null and the other
 * hooks are empty.
 */
package com.elvovik.peoplbrain.offline.service.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.Embed;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.RevisionsLog;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.specific.Pictogram;
import com.elvovik.peoplbrain.offline.DashParser;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.LocalElement;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class HowToSync extends ObjectSync {
    /**
     * Extra keys of the ACTION_HOWTO_UPDATE progress broadcast; sendProgressBroadcast fills
     * current, total, task id and how-to id.
     */
    public static final String EXTRA_TOTAL = "com.elvovik.peoplbrain.extra.total";
    public static final String EXTRA_CURRENT = "com.elvovik.peoplbrain.extra.current";
    public static final String EXTRA_HOWTO_ID = "com.elvovik.peoplbrain.extra.howto.id";
    public static final String EXTRA_HOWTO_OBJECT = "com.elvovik.peoplbrain.end.howto.object";
    public static final String EXTRA_TASK_ID = "com.elvovik.peoplbrain.extra.task.id";

    /**
     * Action sent through LocalBroadcastManager before each media file download starts, so only
     * receivers inside this app process get it.
     */
    public static final String ACTION_HOWTO_UPDATE = "com.elvovik.peoplbrain.update.howto";
    public static final String ACTION_HOWTO_END = "com.elvovik.peoplbrain.end.howto";

    public HowToSync() {
    }

    @Override
    public void publishProgress(long size) {

    }

    @Override
    public void before(Map<String, Object> data) {

    }

    @Override
    public void after(Map<String, Object> data, Map<String, Object> objectIds, Map<String, Object> fileIds, Object parse) {
    }

    /**
     * Advances the shared counter by one per SVG URL before its download, so the first file
     * reports currentFile + 1 of totalFiles, and returns the new count for the next media group.
     */
    private int downloadSvgs(PeoplbrainTask task, Intent intent, HowTo object, int totalFiles, int currentFile, ArrayList<String> svgUrls) throws IOException {
        for (int i = 0; i < svgUrls.size(); i++) {
            ++currentFile;
            System.out.println("HowtoSync : Downloading SVG : " + currentFile + " / " + totalFiles);
            File file = SyncOffline.getInstance().getCachedFile(getContext(), svgUrls.get(i));
            file.setReadable(true);
            // The broadcast goes out before downloadFile, so the count tells which file is
            // starting, not which has finished.
            sendProgressBroadcast(currentFile, totalFiles, task.getId(), object.getId(), intent);
            downloadFile(file, svgUrls.get(i), getListeners(), intent);
        }
        return currentFile;
    }

    /**
     * List download shared by images and 3D objects, counting the same way as downloadSvgs: with
     * currentFile 3, totalFiles 10 and two URLs it reports 4/10 and 5/10 and returns 5.
     */
    private int downloadFileList(PeoplbrainTask task, Intent intent, HowTo object, ArrayList<String> listUrl, int totalFiles, int currentFile) throws IOException {
        for (int i = 0; i < listUrl.size(); i++) {
            ++currentFile;
            System.out.println("HowtoSync : downloadList : " + currentFile + " / " + totalFiles);
            File file = SyncOffline.getInstance().getCachedFile(getContext(), listUrl.get(i));
            file.setReadable(true);
            sendProgressBroadcast(currentFile, totalFiles, task.getId(), object.getId(), intent);
            downloadFile(file, listUrl.get(i), getListeners(), intent);
        }
        return currentFile;
    }

    /**
     * Counts one step per non-null DASH item even though a video and an audio track may both be
     * fetched, so both broadcasts carry the same count. An entry whose item is null advances
     * nothing, yet it was still counted in totalFiles.
     */
    private int downloadDashVideos(PeoplbrainTask task, Intent intent, HowTo object, HashMap<Page, DashParser.DashItem> dashVideos, int totalFiles, int currentFile) throws IOException {
        Iterator videoIterator = dashVideos.entrySet().iterator();
        while (videoIterator.hasNext()) {
            Map.Entry<Page, DashParser.DashItem> pair = (Map.Entry) videoIterator.next();
            Page page = pair.getKey();
            DashParser.DashItem dash = pair.getValue();
            System.out.println("HowtoSync : Downloading Dash Video : " + currentFile + " / " + totalFiles);
            if (dash != null) {
                ++currentFile;
                if (dash.getVideoUrl() != null) {
                    File file = SyncOffline.getInstance().getCachedFile(getContext(), dash.getVideoUrl());
                    Log.i("File location", file.getPath());
                    file.setReadable(true);
                    sendProgressBroadcast(currentFile, totalFiles, task.getId(), object.getId(), intent);
                    downloadFile(file, dash.getVideoUrl(), getListeners(), intent);
                }

                if (dash.getAudioUrl() != null) {
                    File file = SyncOffline.getInstance().getCachedFile(getContext(), dash.getAudioUrl());
                    Log.i("File Audio location", file.getPath());
                    file.setReadable(true);
                    sendProgressBroadcast(currentFile, totalFiles, task.getId(), object.getId(), intent);
                    downloadFile(file, dash.getAudioUrl(), getListeners(), intent);
                }

                // Remove old files
                SyncOffline localDB = SyncOffline.getInstance();
                // After the new tracks are fetched, any earlier local copy recorded for this page
                // reference is removed: its file is deleted if present, and its record is dropped
                // even when that delete fails.
                LocalElement localElement = localDB.getLocalElement(null, page.getReference());
                if (localElement != null) {
                    File file = new File(localElement.getUrl());
                    if (file.exists() && file.delete()) {
                        System.out.println("ObjectSync : old media removed : " + localElement.getUrl());
                    }
                    // The how-to id passes through its decimal text into an Integer, so it must
                    // fit in int range or Integer.valueOf throws NumberFormatException.
                    localDB.deleteLocalElement(Integer.valueOf(object.getId() + ""), page.getReference());
                }
            }
        }

        return currentFile;
    }

    /**
     * Fills keyItem with the preview size keys to fetch and returns the DASH quality, both judged
     * from the larger screen side. Tracing the checks: 1920 gives hd, player, mini and HD; 1280
     * gives shd, player, mini and HD; 800 gives player, mini and HD; 640 gives editor, mini and
     * SD; 480 gives home, mini and SD. The size() checks assume the list arrives empty, as
     * download passes it.
     */
    private String selectMediaQuality(ArrayList<String> keyItem) {
        // Define the correct quality from screen dimension

        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        int width = point.x;
        int height = point.y;


        // Taking the larger side gives the same result in portrait and landscape.
        int size = Math.max(width, height);
        if (size > 1600) {
            keyItem.add("hd");
        }

        // Else put shd
        if (keyItem.size() == 0 && size > 900) {
            keyItem.add("shd");
        }

        // Add player size
        if (size > 700) {
            keyItem.add("player");
        }

        if (keyItem.size() == 0 && size > 500) {
            keyItem.add("editor");
        }

        if (keyItem.size() == 0 && size > 400) {
            keyItem.add("home");
        }

        // Else add small image (small default)
        if (size > 0) {
            keyItem.add("mini");
        }

        // This threshold is separate from the key thresholds above, so a larger side from 720 to
        // 900 yields HD video while only the player and mini previews are taken.
        if (size >= 720) {
            return "HD";
        } else {
            return "SD";
        }

    }

    /**
     * A null intent is replaced by a new one; otherwise the caller's intent is reused, with its
     * action and extras overwritten on every call, so the same object is sent each time.
     */
    private void sendProgressBroadcast(int currentFile, int totalFiles, int taskId, long howtoId, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(ACTION_HOWTO_UPDATE);
        intent.putExtra(EXTRA_CURRENT, currentFile);
        intent.putExtra(EXTRA_TOTAL, totalFiles);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_HOWTO_ID, howtoId);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Reads only the first entry of the QR code map and queues each of its non-empty URLs that are
     * not cached yet; download calls this only for a non-empty map, so next() has an element.
     */
    private void collectQrcodeFiles(HowTo object, ArrayList<String> files) {
        Map.Entry<String, Map<String, String>> qrCode =
                object.getQrcode().entrySet().iterator().next();
        if (qrCode != null) {
            for (Map.Entry<String, String> qrCodeBig : qrCode.getValue().entrySet()) {
                String urlQr = qrCodeBig.getValue();
                if (urlQr != null && !urlQr.isEmpty()) {
                    File file = SyncOffline.getInstance().getCachedFile(getContext(), urlQr);
                    if (!file.exists()) {
                        files.add(urlQr);
                    }
                }
            }
        }
    }

    /**
     * Queues preview URLs whose key is one of the chosen size keys, skipping the key named key and
     * empty values; with keyItem holding player and mini, those two previews are queued and hd is
     * not.
     */
    private void collectPreviewFiles(HowTo object, ArrayList<String> keyItem, ArrayList<String> files) {
        for (Map.Entry<String, String> entry : object.getPreview().entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();

            if (k != null && !k.isEmpty() && !k.equals("key") && v != null && !v.isEmpty() && keyItem.contains(k)) {
                // Check if file already exists
                File file = SyncOffline.getInstance().getCachedFile(getContext(), v);
                if (file != null && !file.exists()) {
                    files.add(v);
                }
            }
        }
    }

    /**
     * Applies the same key filter as the preview to the URL variants of an image or video element,
     * queuing only variants whose cache file is missing.
     */
    private void collectImageFiles(ArrayList<String> keyItem, ArrayList<String> files, PageElement element) {
        if (element.getUrl() != null) {
            for (Map.Entry<String, String> entry : element.getUrl().getValues().entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();

                if (k != null && !k.isEmpty() && keyItem.contains(k)) {
                    File file = SyncOffline.getInstance().getCachedFile(getContext(), v);
                    if (!file.exists()) {
                        // File is not downloaded
                        files.add(v);
                    }
                }
            }
        }
    }

    /**
     * Pictogram paths are prefixed with the picto_url of the cached server object, and that full
     * URL is both checked in the cache and queued; nothing is queued when the server or picto_url
     * is absent.
     */
    private void collectPictogramFiles(PageElement element, ArrayList<String> files) {
        Server server = (Server) SyncOffline.getInstance().getAnonymousCacheObject(getContext(), "peoplbrain_server");
        if (server != null && getPictoUrl(server) != null && element.getPreview() != null && element.getPreview() instanceof Pictogram) {
            for (Map.Entry<String, String> entry : ((Pictogram) element.getPreview()).getUrl().entrySet()) {
                File file = SyncOffline.getInstance().getCachedFile(getContext(), getPictoUrl(server) + entry.getValue());

                if (file != null && !file.exists()) {
                    files.add(getPictoUrl(server) + entry.getValue());
                }
            }
        }
    }

    /**
     * totalFiles sums all five groups up front so the counter can run across them, and the groups
     * download in the fixed order images, plain videos, SVGs, DASH, 3D.
     */
    private void syncHowToMedia(PeoplbrainTask task, Intent intent, HowTo howToSync, ArrayList<String> imageUrls, HashMap<Page, String> videoUrls, HashMap<Page, DashParser.DashItem> dashVideos, ArrayList<String> svgUrls, ArrayList<String> threedUrls, long userId) throws IOException {
        // Store media
        int totalFiles = imageUrls.size() + videoUrls.size() + dashVideos.size() + svgUrls.size() + threedUrls.size();
        System.out.println("HowtoSync : Have to download : " + totalFiles);
        if (totalFiles > 0) {
            int currentFile = 0;

            // Download images
            if (imageUrls.size() > 0) {
                currentFile = downloadImagesList(task, intent, howToSync, imageUrls, totalFiles, currentFile);
            }

            // Download content videos
            if (videoUrls.size() > 0) {
                currentFile = downloadVideos(task, intent, howToSync, videoUrls, totalFiles, currentFile);
            }

            // Download svgs
            if (svgUrls.size() > 0) {
                currentFile = downloadSvgs(task, intent, howToSync, totalFiles, currentFile, svgUrls);
            }

            // Download dash videos
            if (dashVideos.size() > 0) {
                currentFile = downloadDashVideos(task, intent, howToSync, dashVideos, totalFiles, currentFile);
            }

            // Download 3D objects
            if (threedUrls.size() > 0) {
                currentFile = download3dList(task, intent, howToSync, threedUrls, totalFiles, currentFile);
            }
        }

        // Completion is recorded even when nothing was downloaded. An IOException from any
        // download leaves the method before this point, so a failed fetch leaves the how-to
        // unmarked; exceptions from the marking itself are only printed.
        try {
            SyncOffline.getInstance().completed(task.getObjectId(), HowTo.class.getSimpleName(), howToSync, userId);

            // Set marker
            SyncOffline.getInstance().downloaded(howToSync, userId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 3D element carries a single URL value, queued when its cache file is missing.
     */
    private void collect3dFiles(ArrayList<String> threedUrls, Page page, PageElement element) {
        if (element != null && element.getUrl() != null && element.getUrl().getSimpleValue() != null) {
            String url = element.getUrl().getSimpleValue();

            File file = SyncOffline.getInstance().getCachedFile(getContext(), url);
            if (!file.exists()) {
                // File is not downloaded
                threedUrls.add(url);
            }
        }
    }

    /**
     * For SVG elements the preview string itself is the file URL.
     */
    private void collectSvgFiles(ArrayList<String> svgUrls, PageElement element) {
        if (element != null && element.getPreview() != null && element.getPreview() instanceof String) {
            String url = (String) element.getPreview();

            File file = SyncOffline.getInstance().getCachedFile(getContext(), url);
            if (!file.exists()) {
                // File is not downloaded
                svgUrls.add(url);
            }
        }
    }

    /**
     * Picks one plain video URL per element: mp4 variants where isSamsungDevice() is true, webm
     * elsewhere, preferring shd unless the API level is 18 or lower, then falling back to editor.
     * For example, a device on a newer API with shd_webm and editor_webm gets shd_webm, while API
     * 18 gets editor_webm. Results are keyed by page, so a later video on the same page replaces
     * an earlier entry.
     */
    private void collectVideoUrl(HashMap<Page, String> videoUrls, Page page, PageElement element) {
        String url = null;

        boolean isOldVersion = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2; // 4.3 or less
        if (isSamsungDevice()) {
            // Select correct video support
            if (element.getUrl().getValues().containsKey("shd_mp4") && !isOldVersion) {
                url = element.getUrl().get("shd_mp4");

            } else if (element.getUrl().containsKey("editor_mp4")) {
                url = element.getUrl().get("editor_mp4");
            }

        } else {
            // Select correct video support
            if (element.getUrl().getValues().containsKey("shd_webm") && !isOldVersion) {
                url = element.getUrl().get("shd_webm");

            } else if (element.getUrl().containsKey("editor_webm")) {
                url = element.getUrl().get("editor_webm");
            }
        }

        if (url != null) {
            // Check if file already exists
            File file = SyncOffline.getInstance().getCachedFile(getContext(), url);
            if (!file.exists()) {
                // File is not downloaded
                videoUrls.put(page, url);
            }
        }
    }

    /**
     * Requests the element's MPD manifest with a GET, instrumented for Firebase Performance, with
     * a 15 s connect and 10 s read timeout, and lets DashParser pick the tracks for the given
     * quality and mime type. Network and parse errors propagate and end the whole download call,
     * and as with plain videos one item is kept per page.
     */
    private void fetchDashManifest(HashMap<Page, DashParser.DashItem> dashVideos, String quality, Page page, PageElement element) throws IOException, TransformerException, SAXException {
        int version = Build.VERSION.SDK_INT;

        // Select correct video support
        String mimeRequired;
        if (isSamsungDevice()) {
            mimeRequired = "mp4";
        } else {
            mimeRequired = "webm";
        }

        // Fetch XML manifest to find all video links
        URL url = new URL(element.getMpd());
        Log.i("Url Dash", url.toString());
        HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        c.setReadTimeout(10000);
        c.setConnectTimeout(15000);
        c.setRequestMethod("GET");
        c.setDoInput(true);
        c.connect();

        // Parse XML
        DashParser parser = new DashParser();
        DashParser.DashItem newItem = parser.parse(c.getInputStream(), getContext(), url, quality, mimeRequired);
        dashVideos.put(page, newItem);
    }

    /**
     * These two wrappers add only a log line over downloadFileList, so counting works as there.
     */
    private int downloadImagesList(PeoplbrainTask task, Intent intent, HowTo object, ArrayList<String> listUrl, int totalFiles, int currentFile) throws IOException {
        System.out.println("HowtoSync : downloadImagesList");
        return downloadFileList(task, intent, object, listUrl, totalFiles, currentFile);
    }

    private int download3dList(PeoplbrainTask task, Intent intent, HowTo object, ArrayList<String> listUrl, int totalFiles, int currentFile) throws IOException {
        System.out.println("HowtoSync : download3DList");
        return downloadFileList(task, intent, object, listUrl, totalFiles, currentFile);
    }

    /**
     * Counts one step per video URL; after each download the page's earlier local copy is deleted
     * and its record dropped, as in downloadDashVideos.
     */
    private int downloadVideos(PeoplbrainTask task, Intent intent, HowTo object, HashMap<Page, String> lVideoUrls, int totalFiles, int currentFile) throws IOException {
        Iterator vt = lVideoUrls.entrySet().iterator();
        while (vt.hasNext()) {
            Map.Entry<Page, String> pair = (Map.Entry) vt.next();
            Page page = pair.getKey();
            String url = pair.getValue();

            ++currentFile;
            System.out.println("HowtoSync : Downloading Video : " + currentFile + " / " + totalFiles);
            File file = SyncOffline.getInstance().getCachedFile(getContext(), url);
            file.setReadable(true);
            sendProgressBroadcast(currentFile, totalFiles, task.getId(), object.getId(), intent);
            downloadFile(file, url, getListeners(), intent);

            // Remove old files
            SyncOffline localDB = SyncOffline.getInstance();
            LocalElement localElement = localDB.getLocalElement(null, page.getReference());
            if (localElement != null) {
                File fileOld = new File(localElement.getUrl());
                if (fileOld.exists()) {
                    if (fileOld.delete()) {
                        System.out.println("ObjectSync : old media removed : " + localElement.getUrl());
                    }
                }

                localDB.deleteLocalElement(Integer.valueOf(object.getId() + ""), page.getReference());
            }
        }
        return currentFile;
    }

    /**
     * Queues a trigger's background image when it is set and not cached yet.
     */
    private void collectTriggerBackground(ArrayList<String> files, PageElement element) {
        if (element != null && element.getPreview() != null && element.getPreview() instanceof PreviewTrigger && ((PreviewTrigger) element.getPreview()).getBackgroundImage() != null && !((PreviewTrigger) element.getPreview()).getBackgroundImage().isEmpty()) {
            String url = ((PreviewTrigger) element.getPreview()).getBackgroundImage();

            File file = SyncOffline.getInstance().getCachedFile(getContext(), url);
            if (!file.exists()) {
                files.add(((PreviewTrigger) element.getPreview()).getBackgroundImage());
            }
        }
    }

    private boolean isAllowedHost(String host) {
        Server server = (Server) SyncOffline.getInstance().getAnonymousCacheObject(getContext(), "peoplbrain_server");
        if (server != null && server.getConfig() != null && server.getConfig().containsKey("domains")) {
            try {
                JSONObject domains = new JSONObject(server.getConfig().get("domains"));
                Iterator<String> it = domains.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (domains.get(key) instanceof String && ((String) domains.get(key)).contains(host)) {
                        Log.i("Host", "toto");
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns quietly when the how-to is not in the offline store. Otherwise every URL list is
     * filled before any media file is fetched, except the DASH manifests, which are requested
     * during the scan.
     */
    @Override
    public void download(PeoplbrainTask task, Intent intent, long userId) throws IOException, TransformerException, SAXException {
        HowTo object = (HowTo) SyncOffline.getInstance().get(getContext(), task.getObjectId(), HowTo.class.getSimpleName(), userId);
        if (object == null) {
            return;
        }

        ArrayList<String> keyItem = new ArrayList<String>();
        ArrayList<String> threedUrls = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();
        HashMap<Page, String> videoUrls = new HashMap<Page, String>();
        HashMap<Page, DashParser.DashItem> dashVideos = new HashMap<Page, DashParser.DashItem>();
        ArrayList<String> svgUrls = new ArrayList<>();

        // Must run before the preview and image collectors, which filter by the keys it adds.
        String quality = selectMediaQuality(keyItem);

        // Download QrCode medias
        if (object.getQrcode() != null && !object.getQrcode().isEmpty()) {
            collectQrcodeFiles(object, files);
        }

        // Download Preview medias
        if (object.getPreview() != null) {
            collectPreviewFiles(object, keyItem, files);
        }

        // Download Pages medias
        for (Page page : object.getPages()) {
            for (PageElement element : page.getElements()) {
                // Images elements
                if (element.getType().equals("image") || element.getType().equals("video")) {
                    collectImageFiles(keyItem, files, element);
                }

                // 3D elements
                if (element.getType().equals("3d")) {
                    collect3dFiles(threedUrls, page, element);

                    // Pictogram
                } else if (element.getType().equals("json")) {
                    collectPictogramFiles(element, files);
                }

                // Video elements
                if (element.getType().equals("video")) {
                    // Plain video file
                    if (element.getUrl() != null && !element.getUrl().isEmpty()) {
                        collectVideoUrl(videoUrls, page, element);
                    }

                    // Dash video
                    if (element.getMpd() != null && !element.getMpd().isEmpty()) {
                        fetchDashManifest(dashVideos, quality, page, element);
                    }
                }

                // SVG elements
                if (element.getType().equals("svg")) {
                    collectSvgFiles(svgUrls, element);
                }

                // Trigger elements (background image)
                if (element.getType().equals("trigger")) {
                    collectTriggerBackground(files, element);
                }

                // Embed elements
                if (element.getType().equals("embed") && element.getPreview() instanceof String) {
                    // The preview holds text that may contain several links, and each http, https
                    // or ftp URL found in it is checked separately.
                    String tmp = (String) element.getPreview();

                    String patternStr = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?";
                    Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

                    SpannableString link = new SpannableString(tmp);
                    Matcher matcher = pattern.matcher(link);
                    while (matcher.find()) {
                        Uri uri = Uri.parse(matcher.group());

                        if (uri != null && isAllowedHost(uri.getHost())) {
                            List<String> segments = uri.getPathSegments();
                            // A URL counts as an embed when its second-to-last path segment is
                            // embed, and the last segment is the slug: a path of /x/embed/abc has
                            // segments x, embed, abc and gives slug abc.
                            if (segments != null && segments.size() > 1) {
                                String step = segments.get(segments.size() - 2);
                                if (step != null && step.equals("embed")) {

                                    // Get slug from url path
                                    String slug = uri.getPathSegments().get(segments.size() - 1);
                                    if (slug != null) {
                                        // Check if media does not already exist
                                        if (!SyncOffline.getInstance().has(getContext(), Embed.class.getSimpleName() + "/" + element.getId(), userId)) {
                                            Embed embed = new Embed();
                                            embed.setId(element.getId());
                                            embed.setSlug(slug);
                                            SyncOffline.getInstance().set(getContext(), embed, userId, OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Revisions starting with 0. get no revision log entry.
        if (!object.getRevision().startsWith("0.")) {
            RevisionsLog revisionsLog;
            if (SyncOffline.getInstance().has(getContext(), RevisionsLog.class.getSimpleName() + "/" + object.getId(), userId)) {
                revisionsLog = (RevisionsLog) SyncOffline.getInstance().get(getContext(), RevisionsLog.class.getSimpleName() + "/" + object.getId(), userId);
            } else {
                revisionsLog = new RevisionsLog();
            }

            // Revisions compare as Float values, so a stored 1.2 is replaced by 1.5; text that
            // does not parse throws, which is only printed, and the log stays as stored.
            try {
                // Store only when no revision is known or the stored one is older
                if (revisionsLog.getRevision() == null || Float.valueOf(revisionsLog.getRevision()) < Float.valueOf(object.getRevision())) {
                    // Store initial revision
                    revisionsLog.setRevision(object.getRevision());
                    // The log entry takes the how-to id as its own id and records the how-to as
                    // published.
                    revisionsLog.setId(object.getId());
                    revisionsLog.setHowtoId(object.getId());
                    revisionsLog.setStatus(HowTo.PublicationType.PUBLISHED.getValue());

                    SyncOffline.getInstance().set(getContext(), revisionsLog, userId, OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Sync media
        syncHowToMedia(task, intent, object, files, videoUrls, dashVideos, svgUrls, threedUrls, userId);
    }

    @Override
    public Object upload(PeoplbrainTask task, Intent intent, long userId, long parentId) {
        return null;
    }

    /**
     * Returns the picto_url entry of the server config, or null when the server, its config or
     * that entry is missing.
     */
    public static String getPictoUrl(Server server) {
        if (server != null && server.getConfig() != null && server.getConfig().containsKey("picto_url")) {
            return server.getConfig().get("picto_url");
        }

        return null;
    }
}
