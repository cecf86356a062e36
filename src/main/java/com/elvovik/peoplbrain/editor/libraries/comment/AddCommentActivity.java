/*
 * Publishes one comment. onCreate copies the message, target how-to, optional embeds, parent
 * comment and session id from the launch intent into fields. callService then either cancels at
 * once when offline or starts CommentIntentService with the create action. The answer comes back
 * as a broadcast matched by getIntentFilter and dispatched in onReceiveParent. A create broadcast
 * ends the activity with RESULT_OK, and an error broadcast ends it as cancelled, with the server
 * error code attached for request failures.
 */
package com.elvovik.peoplbrain.editor.libraries.comment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.progress.ProgressActivity;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.offline.UtilsOffline;

/**
 * Activité d'ajout de commentaire
 *
 */
public class AddCommentActivity extends ProgressActivity {

    /**
     * Extra keys the caller uses to fill the fields below. EXTRA_HOWTO is needed in practice,
     * because startCommentService reads the id and revision of howTo without a null check.
     */
    public static final String EXTRA_MESSAGE = "peoplbrain.add.comment.extra.message";
    public static final String EXTRA_HOWTO = "peoplbrain.add.comment.extra.howto";
    public static final String EXTRA_EMBED_HOWTO = "peoplbrain.add.comment.extra.embed.howto";
    public static final String EXTRA_EMBED_PAGE_REF = "peoplbrain.add.comment.extra.embed.page.ref";
    public static final String EXTRA_EMBED_PARENT_COMMENT = "peoplbrain.add.comment.extra.embed.parent.comment";
    public static final String EXTRA_SESSION_ID = "peoplbrain.add.comment.extra.session.id";

    /**
     * The message and session id default to an empty string, so they are always sent. The null
     * objects mean no embed and no parent, and their extras are then left out of the service
     * intent.
     */
    private String message = "";
    private HowTo howTo = null;
    private HowTo embedHowTo = null;
    private Page embedPage = null;
    private Comment parentComment = null;
    private String sessionId = "";

    @Override
    public void configureTexts()
    {
        setTitleText(getResources().getString(R.string.peoplbrain_publish_activity_title));
        setProgressMessageString(getString(R.string.peoplbrain_publish_activity_starting));
        getProgressBar().setIndeterminate(true);
    }

    @Override
    protected void onCreate (Bundle savedInstance)
    {
        // Each extra is optional and is read only when its key is present, so a missing key keeps
        // the field default.
        if (getIntent().getExtras() != null) {
            // Récupère les éléments d'environnement pour l'élément courant
            if (getIntent().hasExtra(EXTRA_MESSAGE)) {
                message = getIntent().getStringExtra(EXTRA_MESSAGE);
            }
            if (getIntent().hasExtra(EXTRA_HOWTO)) {
                howTo = (HowTo) getIntent().getSerializableExtra(EXTRA_HOWTO);
            }
            if (getIntent().hasExtra(EXTRA_EMBED_HOWTO)) {
                embedHowTo = (HowTo) getIntent().getSerializableExtra(EXTRA_EMBED_HOWTO);
            }
            if (getIntent().hasExtra(EXTRA_EMBED_PAGE_REF)) {
                embedPage = (Page) getIntent().getSerializableExtra(EXTRA_EMBED_PAGE_REF);
            }
            if (getIntent().hasExtra(EXTRA_EMBED_PARENT_COMMENT)) {
                parentComment = (Comment) getIntent().getSerializableExtra(EXTRA_EMBED_PARENT_COMMENT);
            }
            if (getIntent().hasExtra(EXTRA_SESSION_ID)) {
                sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
            }
        }
        // Fields are filled before super.onCreate runs, so anything the base class does during its
        // own creation already sees the caller's values.
        super.onCreate(savedInstance);
    }

    @Override
    public void callService(Context ctx) {
        // When offline, no service is started and no broadcast follows, so the activity finishes
        // with RESULT_CANCELED.
        if (UtilsOffline.isOnline(this)) {
            // The action string tells the service what to do; the create broadcast handled in
            // onReceiveParent is the matching reply.
            startCommentService("action.create");
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public IntentFilter getIntentFilter() {

        // Only these two actions reach onReceiveParent, so other broadcasts never close this
        // screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION.COMMENT.CREATE");
        filter.addAction("ACTION.COMMENT.ERROR");
        return filter;
    }

    @Override
    public void onReceiveParent(Context context, Intent intent) {

        // A broadcast with no action is ignored, and the activity keeps waiting.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("ACTION.COMMENT.CREATE")) {
                refreshTexts();
            } else if (intent.getAction().equals("ACTION.COMMENT.ERROR")) {
                handleCommentError(intent);
            }
        }
    }

    /**
     * Gère l'erreur d'ajout de commentaire
     * @param intent Intention contenant les informations d'erreur
     */
    private void handleCommentError(Intent intent) {

        // The activity finishes only when the error extra is present and non-null. Otherwise it
        // stays open on its progress screen.
        if (intent.getExtras() != null) {
            if (intent.hasExtra("EXTRA.COMMENT_ERRORS")) {
                if (intent.getSerializableExtra("EXTRA.COMMENT_ERRORS") != null) {
                    if (intent.getSerializableExtra("EXTRA.COMMENT_ERRORS") instanceof PeoplbrainException) {
                        PeoplbrainException caughtException =
                                (PeoplbrainException) intent.getSerializableExtra("EXTRA.COMMENT_ERRORS");
                        // Only request errors carry a server response, so only they add an "ERROR"
                        // extra. Any other exception finishes with no setResult call, which leaves
                        // the default RESULT_CANCELED and no data.
                        if (caughtException instanceof PeoplbrainRequestException) {
                            PeoplbrainRequestException request = (PeoplbrainRequestException) caughtException;
                            // The code comes from the server response inside the exception and is
                            // passed back unchanged to the caller of this activity.
                            Integer errorCode = request.getResponse().getErrorCode();
                            Intent intentResult = new Intent();
                            intentResult.putExtra("ERROR", errorCode);
                            AddCommentActivity.this.setResult(RESULT_CANCELED, intentResult);
                        }
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Termine l'activité avec succès une fois le commentaire créé
     */
    private void refreshTexts() {
        // Despite its name, this method does not refresh texts; it ends the activity successfully.
        System.out.println("AddCommentActivity: CREATED !");
        setResult(RESULT_OK);
        finish();
    }

    private void startCommentService(String action) {

        // Explicit intent, so only CommentIntentService receives these parameters.
        Intent intent = new Intent(this, CommentIntentService.class);
        intent.putExtra("extra.comment.action", action);
        // Both the source and the diapo id come from howTo: its id names the commented item and
        // its revision id goes in the diapo extra.
        intent.putExtra("extra.comment.source", howTo.getId());
        intent.putExtra("extra.comment.message", message);
        intent.putExtra("extra.comment.diapo.id", howTo.getRevisionId());
        intent.putExtra("extra.comment.session", sessionId);
        // Optional extras are added only when set, so the service sees them as absent rather than
        // null.
        if (embedHowTo != null) {
            intent.putExtra("extra.comment.embed.id", embedHowTo.getId());
        }
        if (embedPage != null) {
            intent.putExtra("extra.comment.page.ref", embedPage.getReference());
        }
        if (parentComment != null) {
            intent.putExtra("extra.comment.parent.id", parentComment.getId());
        }

        startService(intent);
    }
}
