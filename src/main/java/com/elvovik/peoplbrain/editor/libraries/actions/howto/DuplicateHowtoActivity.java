/*
 * Duplicates a single how-to, optionally at a given revision, by sending a copy request to the
 * server. onCreate reads the revision id before handing off to the shared setup, which reads the
 * object id and shows the confirmation. Confirming starts the task at once, because
 * onPositiveClicked is not overridden and no FDA step comes first. runTask sets only the result
 * Intent, and the inherited onPostExecute closes the activity.
 */
package com.elvovik.peoplbrain.editor.libraries.actions.howto;

import android.content.Intent;
import android.os.Bundle;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.actions.ActionActivity;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

public class DuplicateHowtoActivity extends ActionActivity {

    public static final int EXTRA_ACTIVITY_REQUEST_DUPLICATE = 162;

    /**
     * Optional extra, and when it is absent revisionId stays 0 and is passed to the copy request
     * as 0.
     */
    public static final String EXTRA_ACTION_REVISION_ID = "peoplbrain.editor.action.activity" +
            ".REVISION_ID";

    /**
     * Holds the revision id read in onCreate, which runTask sends with the copy request.
     */
    private Long revisionId = 0L;

    private void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
    }

    private Long getRevisionId() {
        return this.revisionId;
    }

    /**
     * Uses one fixed message with no plural, since only a single object is copied.
     */
    @Override
    public void configureTexts() {
        setProgressTitle(getResources().getString(R.string
                .peoplbrain_editor_duplicate_progress_dialog_title));
        setProgressMessage(getString(R.string.peoplbrain_editor_duplicate_progress_dialog_text));
        setAlertTitle(getResources().getString(R.string.peoplbrain_editor_duplicate_alert_dialog_title));
        setMessage(getString(R.string.peoplbrain_editor_duplicate_alert_dialog_text));
        setPositiveButtonText(getString(R.string.peoplbrain_editor_duplicate_alert_dialog_duplicate));
        setNegativeButtonText(getString(R.string.peoplbrain_editor_duplicate_alert_dialog_cancel));
    }

    /**
     * Maps four known request error codes to their own texts and otherwise returns the global
     * duplicate error; there is no linked-guide case here.
     */
    @Override
    public String generateMessageError(PeoplbrainException exception) {
        String result = getString(R.string.peoplbrain_editor_duplicate_error_global);
        if (exception instanceof PeoplbrainRequestException) {
            PeoplbrainRequestException requestException = (PeoplbrainRequestException) exception;
            if (requestException.getPeoplbrainError() != null) {
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError
                        .USER_MUST_BE_LOGGED.getCode()) {
                    result = getString(R.string.peoplbrain_editor_duplicate_error_user_must_be_logged);
                }
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError
                        .USER_QUOTA_EXCEEDED.getCode()) {
                    result = getString(R.string.peoplbrain_editor_duplicate_error_quota_exceeded);
                }
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError
                        .WRONG_REQUEST.getCode()) {
                    result = getString(R.string.peoplbrain_editor_duplicate_error_wrong_request);
                }
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError.BAD_REQUEST
                        .getCode()) {
                    result = getString(R.string.peoplbrain_editor_duplicate_error_bad_request);
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the revision extra before super.onCreate, so it is set before the base setup
        // configures texts and shows the dialog.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_ACTION_REVISION_ID)) {
                setRevisionId(getIntent().getExtras().getLong(EXTRA_ACTION_REVISION_ID));
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void runTask() {
        // Only a positive single id is copied; an id list passed in the extra is ignored and no
        // result is set.
        if (getObjectId() > 0) {
            HowToService howToService = new HowToService(PeoplbrainClientSession.getInstance()
                    .getClient(DuplicateHowtoActivity.this));
            try {
                System.out.println("DuplicateHowToActivity: Duplicate...");
                // The builder carries the id, revision, user session and context in one chain, and
                // execute() either returns or throws into the catches below.
                howToService.copy().setId(getObjectId()).setRevisionId(getRevisionId())
                        .setUserSession(PeoplbrainUserSession.getInstance().getUser
                                (DuplicateHowtoActivity.this))
                        .setCallbackParameterContext(DuplicateHowtoActivity.this)
                        .execute();
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACTION_RESULT, getString(R.string
                        .peoplbrain_editor_duplicate_success)));
            } catch (PeoplbrainException e) {
                if (e instanceof PeoplbrainRequestException) {
                    System.err.println("DuplicateHowToActivity PeoplbrainRequestException");
                }
                e.printStackTrace();
                System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ACTION_RESULT,
                        generateMessageError(e)));
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("ERROR : " + e.getMessage());
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ACTION_RESULT, getString
                        (R.string.peoplbrain_editor_duplicate_error_global)));
            }
        }
    }

}
