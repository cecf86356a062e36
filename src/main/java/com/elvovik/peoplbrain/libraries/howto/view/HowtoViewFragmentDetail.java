/*
 * Shows the details of one how-to received through the launching intent, reading every localized
 * value in a display language chosen when the activity is created. Its revision history comes from
 * a per-user offline cache keyed by the how-to id. When that cache is stale or absent and the
 * device is online, a log request goes to a background service instead. The inner receiver takes
 * the answering ACTION.HOWTO.LOG broadcast, stores the logs, writes them back to the offline cache
 * and rebuilds the revisions list. The receiver is registered in onCreate and unregistered in
 * onDestroy, behind a flag so neither runs twice. Received logs and expanded row ids survive
 * activity recreation through the saved instance state.
 */
package com.elvovik.peoplbrain.libraries.howto.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.libraries.howto.HowtoIntentService;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.revisions.RevisionsRecyclerAdapter;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.PublishLog;
import com.elvovik.peoplbrain.model.RevisionsLog;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class HowtoViewFragmentDetail extends AppCompatActivity {

    /**
     * Intent extra keys. When an extras bundle exists but either key is missing or null, onCreate
     * calls finish.
     */
    public static String EXTRA_FRAGMENT_DETAIL_HOWTO = "peoplbrain.howto.fragment.detail.extra.HOWTO";
    public static String EXTRA_FRAGMENT_DETAIL_SERVER = "peoplbrain.howto.fragment.detail.extra.SERVER";

    private HowTo howTo;
    private Server server;
    /**
     * Set once in onCreate and then used as the key into every localized map that updateViews
     * reads.
     */
    private String currentLang = null;
    /**
     * Last logs received from the service, written to and restored from the instance state bundle.
     */
    private PeoplbrainCollection<PublishLog> publishLogs = null;
    /**
     * Ids of expanded revision rows; this list is handed to each new RevisionsRecyclerAdapter and
     * saved across recreation.
     */
    private ArrayList<Long> expandedLogs = new ArrayList<>();

    private HowToViewDetailReceiver receiver;
    /**
     * Tracks whether receiver is currently registered with LocalBroadcastManager, so register and
     * unregister each act only on a state change.
     */
    private boolean receiverRegistered = false;

    // Resolves the status label through its resource name
    private String getStatusText(String path) {
        int stringResId = 0;
        try {
            // A status value X reads the generated field peoplbrain_editor_status_X, which lets
            // any status string map to a label without a switch.
            Field idField = com.elvovik.peoplbrain.editor.R.string.class.getField("peoplbrain_editor_status_" + path);
            // Passing null to getInt works because generated R fields are static.
            stringResId = idField.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResources().getString(stringResId);
    }

    /**
     * Caches the received logs as a RevisionsLog tagged with the how-to's current revision;
     * updateViews compares that tag later to decide whether the cache is current.
     */
    private void saveRevisionsLog(PeoplbrainCollection<PublishLog> publishLogs) {
        try {
            RevisionsLog revisionsLog = new RevisionsLog();
            if (publishLogs != null) {
                revisionsLog.setObjects(publishLogs);
                revisionsLog.setRevision(howTo.getRevision());
                // The id stored here matches the how-to id that updateViews puts into its cache
                // lookup key.
                revisionsLog.setId(howTo.getId());
                revisionsLog.setHowtoId(howTo.getId());
                revisionsLog.setStatus(HowTo.PublicationType.PUBLISHED.getValue());

                // Stored under the signed-in user's id, the same user id that updateViews reads
                // with.
                SyncOffline.getInstance().set(this,
                        revisionsLog,
                        PeoplbrainUserSession.getInstance().getUser(this).getId(),
                        OfflineDatabase.ActionType.NONE.getValue()
                );
            }
        } catch (Exception e) {
            // A failed cache write is only printed; the receiver still displays the logs
            // afterwards.
            e.printStackTrace();
        }
    }

    private void setReceiverRegistered(boolean receiverRegistered) {
        this.receiverRegistered = receiverRegistered;
    }

    private boolean isReceiverRegistered() {
        return receiverRegistered;
    }

    private void unregisterLogReceiver() {
        if (receiver != null && isReceiverRegistered()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            setReceiverRegistered(false);
        }
    }

    private void registerLogReceiver() {
        if (receiver != null && !isReceiverRegistered()) {
            // Only the log action is listened for, the one case the receiver's switch handles.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.HOWTO.LOG");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
            setReceiverRegistered(true);
        }
    }

    /**
     * Fills each detail view from howTo in currentLang and hides any view whose source value is
     * null. It then decides whether the revision list comes from the cache, from a service
     * request, or from both.
     */
    private void updateViews() {
        if (howTo != null) {
            if (getSupportActionBar() != null && howTo.getName() != null) {
                getSupportActionBar().setTitle(howTo.getName().get(currentLang));
            }

            // When the name map lacks currentLang, or holds null or empty text for it, the title
            // becomes the default guide name.
            if (getSupportActionBar() != null &&
                    howTo.getName() != null &&
                    howTo.getName().containsKey(currentLang) &&
                    howTo.getName().get(currentLang) != null &&
                    !howTo.getName().get(currentLang).isEmpty()
            ) {
                getSupportActionBar().setTitle(howTo.getName().get(currentLang));
            } else {
                getSupportActionBar().setTitle(getString(R.string.peoplbrain_editor_default_name_guide));
            }

            TextView description = (TextView) findViewById(R.id.howto_description);
            LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.linear_layout_description);
            // Layouts without these views skip the description entirely.
            if (description != null && descriptionLayout != null) {

                // The description and its container show or hide together, and an empty string
                // counts as missing text.
                if (howTo.getDescription() != null &&
                        howTo.getDescription().containsKey(currentLang) &&
                        howTo.getDescription().get(currentLang) != null &&
                        !howTo.getDescription().get(currentLang).equals("")) {

                    description.setVisibility(View.VISIBLE);
                    descriptionLayout.setVisibility(View.VISIBLE);

                    description.setText(howTo.getDescription().get(currentLang));
                } else {
                    description.setVisibility(View.GONE);
                    descriptionLayout.setVisibility(View.GONE);
                }
            }

            ImageView qrcodeImg = (ImageView) findViewById(R.id.imageViewQrCode);
            if (qrcodeImg != null) {
                // The QR code needs the "qrcode" preference turned on and at least one entry. Only
                // the first entry is used, and its value is itself a map from language to image
                // source.
                if (PeoplbrainSharedPreferences.getBoolean(this, "qrcode") &&
                        howTo.getQrcode() != null &&
                        howTo.getQrcode().entrySet().size() > 0
                ) {
                    Map.Entry qrcodeMap = (Map.Entry) howTo.getQrcode().entrySet().iterator().next();
                    if (qrcodeMap != null) {
                        // The currentLang value serves both as the key into SyncOffline's file
                        // cache and as Glide's source when no cached file exists.
                        File file = SyncOffline.getInstance().getCachedFile(this, (String) ((Map) qrcodeMap.getValue()).get(currentLang));
                        Object qrcodeSrc = ((Map) qrcodeMap.getValue()).get(currentLang);

                        // Prefer the offline copy when it has been cached
                        if (file.exists()) {
                            qrcodeSrc = file;
                        }

                        Glide.with(this)
                                .load(qrcodeSrc)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                .into(qrcodeImg);
                    }
                } else {
                    qrcodeImg.setVisibility(View.GONE);
                }
            }

            // Each DoubleTextView row follows the same pattern: it is shown with a value when its
            // source field is non-null and gone otherwise.
            DoubleTextView viewCreatedBy = (DoubleTextView) findViewById(R.id.view_created_by);
            if (viewCreatedBy != null) {
                if (howTo.getReviewed() != null) {
                    viewCreatedBy.setVisibility(View.VISIBLE);
                    viewCreatedBy.setTextValue(howTo.getReviewed().getUser().getUsername());
                } else {
                    viewCreatedBy.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewRespVerification = (DoubleTextView) findViewById(R.id.view_resp_verification);
            if (viewRespVerification != null) {
                if (howTo.getVerified() != null) {
                    viewRespVerification.setVisibility(View.VISIBLE);
                    viewRespVerification.setTextValue(howTo.getVerified().getUser().getUsername());
                } else {
                    viewRespVerification.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewRespValidation = (DoubleTextView) findViewById(R.id.view_resp_validation);
            if (viewRespValidation != null) {
                if (howTo.getValidated() != null) {
                    viewRespValidation.setVisibility(View.VISIBLE);
                    viewRespValidation.setTextValue(howTo.getValidated().getUser().getUsername());
                } else {
                    viewRespValidation.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewGroup = (DoubleTextView) findViewById(R.id.view_group);
            if (viewGroup != null) {
                if (howTo.getGroup() != null) {
                    viewGroup.setVisibility(View.VISIBLE);
                    viewGroup.setTextValue(howTo.getGroup().getName());
                } else {
                    viewGroup.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewTypeDocument = (DoubleTextView) findViewById(R.id.view_type_document);
            if (viewTypeDocument != null) {
                if (howTo.getDocumenttype() != null) {
                    viewTypeDocument.setVisibility(View.VISIBLE);
                    viewTypeDocument.setTextValue(howTo.getDocumenttype().getName().get(currentLang));
                } else {
                    viewTypeDocument.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewExpireIn = (DoubleTextView) findViewById(R.id.view_expire_in);
            if (viewExpireIn != null) {
                if (howTo.getExpiresAt() != null) {
                    viewExpireIn.setVisibility(View.VISIBLE);
                    // The expiry date is formatted with the pattern held in the format_date string
                    // resource.
                    viewExpireIn.setTextValue(String.valueOf(DateFormat.format(getString(R.string.peoplbrain_player_format_date), howTo.getExpiresAt())));
                } else {
                    viewExpireIn.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewStatus = (DoubleTextView) findViewById(R.id.view_status);
            if (viewStatus != null) {
                if (howTo.getPublicationStatus() != null) {
                    viewStatus.setVisibility(View.VISIBLE);
                    // The raw publication status is turned into a label through getStatusText.
                    viewStatus.setTextValue(getStatusText(howTo.getPublicationStatus()));
                } else {
                    viewStatus.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewId = (DoubleTextView) findViewById(R.id.view_id);
            if (viewId != null) {
                if (howTo.getId() != null) {
                    viewId.setVisibility(View.VISIBLE);
                    viewId.setTextValue(howTo.getId().toString());
                } else {
                    viewId.setVisibility(View.GONE);
                }
            }

            TextView reference = (TextView) findViewById(R.id.reference);
            if (reference != null) {
                if (howTo.getSlug() != null) {
                    reference.setVisibility(View.VISIBLE);
                    reference.setText(howTo.getSlug());
                } else {
                    reference.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewRevsion = (DoubleTextView) findViewById(R.id.view_detail_revision);
            if (viewRevsion != null) {
                if (howTo.getRevision() != null) {
                    viewRevsion.setVisibility(View.VISIBLE);
                    viewRevsion.setTextValue(howTo.getRevision());
                } else {
                    viewRevsion.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewPublishDate = (DoubleTextView) findViewById(R.id.view_detail_publish_date);
            if (viewPublishDate != null) {
                // The publish date is the creation time of the validation record, so it appears
                // only for validated how-tos.
                if (howTo.getValidated() != null) {
                    viewPublishDate.setVisibility(View.VISIBLE);
                    viewPublishDate.setTextValue(String.valueOf(DateFormat.format(getString(R.string.peoplbrain_player_format_date_and_hour), howTo.getValidated().getCreatedAt())));
                } else {
                    viewPublishDate.setVisibility(View.GONE);
                }
            }

            DoubleTextView viewLang = (DoubleTextView) findViewById(R.id.view_detail_lang);
            if (viewLang != null) {
                // The language row is always shown, because onCreate calls updateViews only when
                // currentLang is set.
                viewLang.setVisibility(View.VISIBLE);
                viewLang.setTextValue(currentLang);
            }

            long userId = PeoplbrainUserSession.getInstance().getUser(this).getId();
            RevisionsLog revisionsLog = null;
            // The cache key is RevisionsLog's simple name, a slash and the how-to id, so id 42
            // gives "RevisionsLog/42", read for the current user. On a miss, a new RevisionsLog
            // goes through the same staleness check.
            if (SyncOffline.getInstance().has(this, RevisionsLog.class.getSimpleName() + "/" + howTo.getId(), userId)) {
                revisionsLog = (RevisionsLog) SyncOffline.getInstance().get(this, RevisionsLog.class.getSimpleName() + "/" + howTo.getId(), userId);
            } else {
                revisionsLog = new RevisionsLog();
            }

            // Show the cached revisions when they are up to date, otherwise fetch them when online
            PeoplbrainCollection<PublishLog> objects = null;
            if (revisionsLog != null) {
                // The cache counts as stale when it has no revision, when its revision parses as a
                // smaller float than the how-to's (cached "2" against current "3"), or when it
                // holds no log objects.
                if (revisionsLog.getRevision() == null ||
                        Float.valueOf(revisionsLog.getRevision()) < Float.valueOf(howTo.getRevision()) ||
                        revisionsLog.getObjects() == null
                ) {
                    if (UtilsOffline.isOnline(this)) {
                        // Online: the loader keeps spinning and the list is filled later, when the
                        // receiver gets the broadcast.
                        requestLog();
                        return;
                    } else {
                        // Offline with no cached revision: there is nothing to show, so only the
                        // loader is hidden and the list gets no adapter.
                        if (revisionsLog.getRevision() == null) {
                            ProgressBar revision_loader = (ProgressBar) findViewById(R.id.revision_loader);
                            if (revision_loader != null) {
                                revision_loader.setVisibility(View.GONE);
                            }
                            return;
                        } else if (revisionsLog.getObjects() == null) {
                            // Offline with a revision but no objects: the request is still sent,
                            // and the list waits for a broadcast.
                            requestLog();
                            return;
                        } else {
                            // Offline with older cached logs: these are shown as the best
                            // available, through the revisionVersions call at the end.
                            objects = revisionsLog.getObjects();
                        }
                    }
                } else {
                    // Up-to-date cache: shown at once, then refreshed when online; a later
                    // broadcast rebuilds the list with fresh data.
                    revisionVersions(revisionsLog.getObjects());
                    if (UtilsOffline.isOnline(this)) {
                        requestLog();
                    }
                    return;
                }
            } else {
                // Reached when the cache entry reads back as null; offline, it falls through and
                // shows an empty list.
                if (UtilsOffline.isOnline(this)) {
                    requestLog();
                    return;
                }
            }

            // Reached only with objects null or holding the older cached logs from the offline
            // branch.
            revisionVersions(objects);
        }
    }

    /**
     * Asks HowtoIntentService for this how-to's published logs and also sends its current
     * publication status. HowToViewDetailReceiver handles the ACTION.HOWTO.LOG broadcast that
     * carries the logs back.
     */
    private void requestLog() {
        Intent intent = new Intent(this, HowtoIntentService.class);
        intent.putExtra("extra.howto.action", "action.log");
        intent.putExtra("extra.howto.id", howTo.getId());
        intent.putExtra("extra.howto.status", HowTo.PublicationType.PUBLISHED.getValue());
        intent.putExtra("extra.howto.diapo.status", howTo.getPublicationStatus());
        startService(intent);
    }

    public String getCurrentLang() {
        return currentLang;
    }

    public HowTo getHowTo() {
        return howTo;
    }

    public Server getServer() {
        return server;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.peoplbrain_howto_view_fragment_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // With no extras at all, neither check runs and howTo stays null. updateViews is then
        // skipped and onResume sends the user to the splash activity.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_HOWTO) &&
                    getIntent().getExtras().getSerializable(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_HOWTO) != null) {
                howTo = (HowTo) getIntent().getExtras().getSerializable(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_HOWTO);
            } else {
                // finish does not end onCreate, so the steps below still run with howTo null.
                finish();
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_SERVER) &&
                    getIntent().getExtras().getSerializable(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_SERVER) != null) {
                server = (Server) getIntent().getExtras().getSerializable(HowtoViewFragmentDetail.EXTRA_FRAGMENT_DETAIL_SERVER);
            } else {
                finish();
            }
        }

        // The device language is used if the how-to lists it, otherwise the how-to's first
        // language, otherwise the device language anyway. A device set to "fr" with langs [en, de]
        // gives "en"; with no langs it gives "fr".
        if (currentLang == null && howTo != null) {
            String language = Locale.getDefault().getLanguage();
            if (
                    howTo != null &&
                            howTo.getLangs() != null &&
                            howTo.getLangs().size() > 0 &&
                            howTo.getLangs().contains(language)) {
                currentLang = language;
            } else if (
                    howTo != null &&
                            howTo.getLangs() != null &&
                            howTo.getLangs().size() > 0) {
                currentLang = howTo.getLangs().get(0);
            } else {
                currentLang = language;
            }
        }

        // The unchecked casts rely on onSaveInstanceState having written these same types under
        // these keys.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("publishLogs")) {
                publishLogs = (PeoplbrainCollection<PublishLog>) savedInstanceState.getSerializable("publishLogs");
            }

            if (savedInstanceState.containsKey("expandedLogs")) {
                expandedLogs = (ArrayList<Long>) savedInstanceState.getSerializable("expandedLogs");
            }
        }

        // The receiver is registered before updateViews runs, so it is already listening when
        // updateViews sends a log request.
        receiver = new HowToViewDetailReceiver();
        registerLogReceiver();

        if (currentLang != null && howTo != null) {
            updateViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the flag makes a second unregister a no-op.
        unregisterLogReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a how-to or a language there is nothing to show. The app restarts at the splash
        // activity named by the SPLASH_CLASS string, clearing activities above it if it is already
        // running.
        if (
                howTo == null ||
                        currentLang == null
        ) {
            try {
                Class clazz = Class.forName(getString(R.string.SPLASH_CLASS));
                Intent intent = new Intent(HowtoViewFragmentDetail.this, clazz);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only non-null values are saved, so onCreate's containsKey checks decide what is
        // restored.
        if (publishLogs != null) {
            outState.putSerializable("publishLogs", publishLogs);
        }

        if (expandedLogs != null) {
            outState.putSerializable("expandedLogs", expandedLogs);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the loader and then builds a new adapter on every call, so each cache read or
     * broadcast replaces the whole list.
     */
    public void revisionVersions(PeoplbrainCollection<PublishLog> publishLogs) {
        ProgressBar revision_loader = (ProgressBar) findViewById(R.id.revision_loader);
        if (revision_loader != null) {
            revision_loader.setVisibility(View.GONE);
        }

        // A collection with zero results is passed on as null.
        if (publishLogs != null && publishLogs.getNbResults() == 0) {
            publishLogs = null;
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_revisions);

        // The activity is handed to the adapter along with the RecyclerView, the logs and the
        // shared expanded-id list.
        RevisionsRecyclerAdapter adapter = new RevisionsRecyclerAdapter(recyclerView, publishLogs, expandedLogs);
        adapter.setActivity(this);

        if (recyclerView != null) {
            // Revisions are laid out as a vertical, non-reversed list.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
    }

    public void setCurrentLang(String currentLang) {
        this.currentLang = currentLang;
    }

    /**
     * An inner class, so it can assign the activity's publishLogs and call its private save and
     * display methods.
     */
    public class HowToViewDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "ACTION.HOWTO.LOG":
                    // A broadcast without a non-null object leaves publishLogs unchanged, so the
                    // previous logs from restored state or an earlier broadcast are saved and
                    // shown again.
                    if (intent.getExtras() != null && intent.getExtras().containsKey("HowtoIntentService.Extra.object") &&
                            intent.getExtras().getSerializable("HowtoIntentService.Extra.object") != null
                    ) {
                        publishLogs = (PeoplbrainCollection<PublishLog>) intent.getExtras().getSerializable("HowtoIntentService.Extra.object");
                    }

                    if (publishLogs != null) {
                        // The logs are cached before they are displayed, so the next updateViews
                        // finds them tagged with the current revision.
                        saveRevisionsLog(publishLogs);
                        revisionVersions(publishLogs);
                    }

                    break;
            }
        }
    }
}
