/*
 * Imports a batch of media elements into a howto being edited, on the worker thread of its
 * IntentErrorHandlerService base. Each intent carries a nested "list" bundle with the elements,
 * the starting page, the session and the user id, plus a howto id extra. processElements copies or
 * downloads each element's media into the offline cache, rewrites its preview to the local path,
 * records its size, places it on a page and records it through SyncEditorOffline. The first
 * element goes on the given page and each later one on a new page after it. Progress goes out as
 * local broadcasts and through the binder's getMediaCount and getCurrentMedia; when the loop ends,
 * a finished broadcast is sent and the sync service is started.
 */
package com.elvovik.peoplbrain.editor.libraries.offline;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainExecutionListener;
import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.libraries.save.SyncEditorOffline;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * An {@link IntentErrorHandlerService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class AddMediaService extends IntentErrorHandlerService implements PeoplbrainExecutionListener {

    /**
     * Returned from onBind so a bound client can read this instance's counters while the worker
     * thread runs.
     */
    private final IBinder mBinder = new AddMediaBinder();
    private Page currentPage;
    private long howtoId = 0;
    private String sessionId;
    private Long userId;
    /**
     * Index of the element being processed; it stays -1 until the first element starts and ends at
     * mediaCount - 1.
     */
    private int currentMedia = -1;
    /**
     * Set from the size of the received element list before the loop, which runs exactly this many
     * times.
     */
    private int mediaCount = 0;

    /**
     * Action names for the local broadcasts: the uploaded action carries the three extras below,
     * and the finished action carries none.
     */
    public static final String ACTION_MEDIA_UPLOADED = "ACTION.MEDIA.UPLOADED";
    public static final String ACTION_MEDIA_FINISHED = "ACTION.MEDIA.FINISHED";

    public static final String EXTRA_MEDIA_CURRENT = "EXTRA.MEDIA.CURRENT";
    public static final String EXTRA_MEDIA_PAGE = "EXTRA.MEDIA.PAGE";
    public static final String EXTRA_MEDIA_COUNT = "EXTRA.MEDIA.COUNT";

    public class AddMediaBinder extends Binder {
        public AddMediaService getInstance() {
            return AddMediaService.this;
        }
    }

    public AddMediaService() {
        super("ADD_MEDIA_SERVICE");
    }


    /**
     * Creates an IntentErrorHandlerService with the given name.
     *
     * @param name Name of the service.
     */
    public AddMediaService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // readIntent does all the work synchronously on the worker thread, after the base class
        // has handled the intent.
        this.readIntent(intent);
    }

    /**
     * Progress is not reported by this service.
     */
    @Override
    public void publishProgress(long progress) {
    }

    private void readIntent(Intent intent) {
        System.out.println("AddMediaService : Starting...");
        if (intent != null) {
            final Bundle bundle = intent.getExtras();

            ArrayList<PageElement> elements = null;

            // All per-batch data sits in a nested bundle under "list". Without it, elements stays
            // null and nothing is processed, though the howto id below is still read.
            if(bundle != null && bundle.getBundle("list") != null) {
                Bundle list = bundle.getBundle("list");

                if (list != null) {
                    elements = (ArrayList<PageElement>) list.get("elements");

                    if (list.containsKey("currentPage"))
                        currentPage = (Page) list.getSerializable("currentPage");

                    if (list.containsKey("session"))
                        sessionId = list.getString("session");

                    if (list.containsKey("user_id"))
                        userId = list.getLong("user_id");
                }
            }

            // When the extra is absent the lookup yields -1, which passes this test and is stored;
            // only an explicit 0 leaves howtoId unchanged.
            if(intent.getLongExtra("com.elvovik.peoplbrain.editor.libraries.offline.howto.id", -1) != 0) {
                howtoId = intent.getLongExtra("com.elvovik.peoplbrain.editor.libraries.offline.howto.id", -1);
            }

            if(elements != null){
                mediaCount = elements.size();
                System.out.println("AddMediaService : Will work on " +  mediaCount + " elements");
                processElements(elements);
                System.out.println("AddMediaService : Done");
            }
        }
    }

    private void processElements(ArrayList<PageElement> elements) {
        // currentPage and currentMedia are fields updated in place, so during the loop they
        // describe the current element to anything reading them through the binder.
        for (int index = 0; index < mediaCount; index++) {
            currentMedia = index;
            PageElement pageElement = elements.get(currentMedia);
            // preview is the element's own map, not a copy, so the clear and put below also change
            // what preview.get("hd") returns later in this iteration.
            Map<String, String> preview = (HashMap<String, String>) pageElement.getPreview();
            String uri = preview.get("hd");
            String key = pageElement.getKey();

            System.out.println("AddMediaService : " + (currentMedia + 1) + "/" + mediaCount + " - " + key + " - " + uri);

            boolean addToSync = true;

            // An element with a key but no "hd" entry falls back to "shd" and is recorded with
            // action NONE instead of UPLOAD. An element with neither entry skips the copy block
            // but is still placed on a page and recorded.
            if(key != null && uri == null){
                uri =  preview.get("shd");
                addToSync = false;
            }

            if (uri != null) {
                // The randomId suffix, between 1234567 and 23456788, gives each import its own
                // cache file, even for the same source uri.
                File destination = SyncOffline.getInstance().getCachedFile(getBaseContext(),uri + "-" + randomId());
                Uri mediaUri = Uri.parse(uri);
                String scheme = mediaUri.getScheme();

                // http and https sources are downloaded; anything else, including a uri with no
                // scheme, goes to copyFile.
                if(scheme != null && (scheme.equals("http") || scheme.equals("https"))){
                    System.out.println("AddMediaService : destination: "+destination.getAbsolutePath());
                    ObjectSync.downloadMedia(destination, uri);
                } else {
                    ObjectSync.copyFile(destination, uri);
                }

                // After the copy, the element points only at the cached file: its url map is
                // emptied and its preview holds just "hd" with the destination path.
                if (pageElement.getUrl() != null)
                    pageElement.getUrl().clear();
                ((HashMap<String, String>) pageElement.getPreview()).clear();
                ((HashMap<String, String>) pageElement.getPreview()).put("hd", destination.getPath());

                if (pageElement.getType() != null && pageElement.getType().equals("image")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The whole file is decoded with default options, which fills outHeight and
                    // outWidth from the image.
                    BitmapFactory.decodeFile(destination.getAbsolutePath(), options);

                    pageElement.setHeight(options.outHeight);
                    pageElement.setWidth(options.outWidth);
                }

                if (pageElement.getType() != null && pageElement.getType().equals("video")) {
                    String height;
                    String width;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // The retriever is released in finally, and errors from release are
                        // swallowed so they do not replace the values already read.
                        retriever.setDataSource(destination.getAbsolutePath());

                        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                        }
                    }

                    // extractMetadata returns null when the key is missing, and the element then
                    // keeps its previous dimension.
                    if (height != null)
                        pageElement.setHeight(Integer.valueOf(height));
                    if (width != null)
                        pageElement.setWidth(Integer.valueOf(width));
                }
            }

            // Register a local element for the video
            if (pageElement.getType() != null && pageElement.getType().equals("video")) {
                // Video elements are registered as local elements under the page reference. After
                // a copy, preview.get("hd") is already the cached path; otherwise the url map's
                // "hd" value is used.
                SyncOffline.getInstance().createLocalElement(
                        pageElement.getReference(),
                        uri != null ? preview.get("hd") : (String) pageElement.getUrl().get("hd"),
                        (int)howtoId,
                        this.currentPage.getReference()
                );
            }

            if (this.currentPage.getElements() == null)
                this.currentPage.setElements(new ArrayList());
            // Keep only triggers and svg elements on the page
            for (int i = this.currentPage.getElements().size() - 1; i >= 0; i--) {
                if (!this.currentPage.getElements().get(i).getType().equals("trigger") &&
                        !this.currentPage.getElements().get(i).getType().equals("svg"))
                    this.currentPage.getElements().remove(i);
            }

            this.currentPage.getElements().add(pageElement);
            this.currentPage.setType(pageElement.getType());


            SyncEditorOffline syncOffline = SyncEditorOffline.getInstance();
            syncOffline.setSessionId(sessionId);
            // The session and client are set on the shared SyncEditorOffline singleton before set
            // records the element with the chosen action for this howto.
            syncOffline.setClient(PeoplbrainClientSession.getInstance().getClient(getApplicationContext()));
            syncOffline.set(getBaseContext(), pageElement, userId,
                    (addToSync ? OfflineDatabase.ActionType.UPLOAD : OfflineDatabase.ActionType.NONE).getValue(),
                    howtoId, false);

            // The broadcast carries the page this element was placed on, because currentPage is
            // replaced only afterwards.
            broadcastMediaAdded(currentMedia);

            // No new page follows the last element. With three elements and a start position p,
            // they land on pages at p, p+1 and p+2.
            if (currentMedia < mediaCount -1) {
                currentPage = createNextPage();
            }
        }

        broadcastMediaFinished();

        // The sync service starts only after every element of the batch has been recorded, with
        // the howto and user ids as extras.
        Intent syncService = new Intent();
        syncService.putExtra("com.elvovik.peoplbrain.editor.libraries.offline.howto.id", howtoId);
        syncService.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", userId);

        SyncEditorOffline.getInstance().startService(getBaseContext(), syncService);
    }

    /**
     * ****************************************************************************
     * Broadcast mechanism
     * **************************************************************************
     */

    private void broadcastMediaAdded(int current) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it.
        System.out.println("AddMediaService : A media has been added " +  current);

        Intent intent = new Intent();
        intent.setAction(ACTION_MEDIA_UPLOADED);
        intent.putExtra(EXTRA_MEDIA_CURRENT, current);
        intent.putExtra(EXTRA_MEDIA_PAGE, currentPage);
        intent.putExtra(EXTRA_MEDIA_COUNT, getMediaCount());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastMediaFinished() {
        System.out.println("AddMediaService : All medias has been added ");

        Intent intent = new Intent();
        intent.setAction(ACTION_MEDIA_FINISHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private Page createNextPage() {
        Page page;
        // These zeros become the new page's transition and read durations.
        int TimeTransition = 0;
        int TimeRead = 0;
        String type = "text";

        page = new Page();
        page.setReference(PeoplbrainEditorActivity.randomId());
        page.setLayout(Page.LayoutType.DEFAULT.getValue());
        page.setTransition(Page.Transition.NONE.getValue());
        page.setElements(new ArrayList<PageElement>());
        page.setType(type);
        page.setLimitedAnswers(false);
        page.setEnd(false);
        page.setTransitionDuration((long) TimeTransition);
        page.setDuration((long) TimeRead);
        // currentPage is still the page just filled, so the new page is positioned right after it.
        page.setPosition(currentPage.getPosition() + 1);

        return page;
    }

    public static Long randomId() {
        Random rand = new Random();
        // nextDouble is in [0, 1), so results run from 1234567 up to 23456788.
        return (long) (rand.nextDouble() * 22222222L) + 1234567L;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public int getCurrentMedia() {
        return currentMedia;
    }

    /**
     * The execution listener hooks are empty; the service takes no action around client calls.
     */
    @Override
    public void before(Map<String, Object> parameters) {

    }

    @Override
    public void after(Map<String, Object> parameters, Map<String, Object> beforeValues, Map<String, Object> afterValues, Object result) {

    }
}
