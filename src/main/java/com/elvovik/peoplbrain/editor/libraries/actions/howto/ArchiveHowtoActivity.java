/*
 * Archives one how-to or a list of how-tos, but only after a separate FDA screen has run. The
 * positive button opens FdaActivity instead of starting the task. When that screen returns
 * RESULT_OK, onActivityResult keeps its reason and secondary password and calls startTask, and
 * runTask passes them to archive, which sends a publish request with the ARCHIVED publication
 * type. Only the result Intent is set here; the inherited onPostExecute closes the activity.
 */
package com.elvovik.peoplbrain.editor.libraries.actions.howto;

import android.content.Intent;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.actions.ActionActivity;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;

public class ArchiveHowtoActivity extends ActionActivity {

    public static final int EXTRA_ACTIVITY_REQUEST_ARCHIVE = 165;
    public static final int EXTRA_ACTIVITY_REQUEST_ARCHIVE_MULTI = 166;

    /**
     * Written by onActivityResult and read by runTask, so they hold whatever the last FDA result
     * returned, or null if it had no such extra.
     */
    private String fdaReason = null;
    private SecondaryPasswordObject fdaSecondaryPassword = null;

    /**
     * Does nothing unless there is a positive single id or a non-empty list; otherwise it builds a
     * publish request, attaches the optional FDA data and the user session, and executes it.
     */
    private void archive(String reason, SecondaryPasswordObject secondaryPasswordObject) {
        if (getObjectId() > 0 || (getObjectIds() != null && getObjectIds().size() > 0)) {
            HowToService howToService = new HowToService(PeoplbrainClientSession.getInstance()
                    .getClient(ArchiveHowtoActivity.this));
            try {
                System.out.println("ArchiveHowtoActivity: Archive...");
                HowToService.Publish publish = null;
                // The list takes precedence: with ids [4, 9] and id 0 both are archived in one
                // request, and the single id is used only when the list is empty.
                if (getObjectIds() != null && getObjectIds().size() > 0) {
                    publish = howToService.publish(GlobalUtils.toLongArray(getObjectIds()), HowTo
                            .PublicationType.ARCHIVED.getValue());
                } else {
                    publish = howToService.publish(getObjectId(), null, HowTo
                            .PublicationType.ARCHIVED.getValue(), null);
                }
                // A null reason or password is simply not set on the request.
                if (reason != null) {
                    publish.setFdaReason(reason);
                }
                if (secondaryPasswordObject != null) {
                    publish.setFdaSecondaryPassword(secondaryPasswordObject);
                }
                publish.setUserSession(PeoplbrainUserSession.getInstance().getUser
                        (ArchiveHowtoActivity.this))
                        .setCallbackParameterContext(ArchiveHowtoActivity.this)
                        .execute();
                // RESULT_OK is reported only after execute() returns without throwing.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACTION_RESULT, getString(R
                        .string.picomto_editor_archive_success)));
            } catch (PeoplbrainException e) {
                if (e instanceof PeoplbrainRequestException) {
                    System.err.println("ArchiveHowtoActivity PeoplbrainRequestException");
                }
                e.printStackTrace();
                System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ACTION_RESULT,
                        generateMessageError(e)));
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("ERROR : " + e.getMessage());
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ACTION_RESULT, getString
                        (R.string.picomto_editor_archive_error_global)));
            }
        }
    }

    private void launchFda() {
        FdaActivity.launchFdaActivity(this, FdaActivity.REQUEST_CODE_ARCHIVED_HOWTO);
    }

    /**
     * Confirming opens the FDA screen first, and the task starts only from onActivityResult.
     */
    @Override
    protected void onPositiveClicked() {
        launchFda();
    }

    @Override
    public void configureTexts() {
        setProgressTitle(getResources().getString(R.string
                .picomto_editor_archive_alert_dialog_title));
        setProgressMessage(getString(R.string.picomto_editor_archive_progress_dialog_text));
        setAlertTitle(getResources().getString(R.string.picomto_editor_archive_alert_dialog_title));
        // The plural form follows the list size, for example 3 for three ids, and falls back to
        // the singular count 1 for a single id.
        if (getObjectIds() != null && getObjectIds().size() > 0) {
            setMessage(getResources().getQuantityString(R.plurals
                    .picomto_editor_archive_alert_dialog_text, getObjectIds().size()));
        } else {
            setMessage(getResources().getQuantityString(R.plurals
                    .picomto_editor_archive_alert_dialog_text, 1));
        }
        setPositiveButtonText(getString(R.string.picomto_editor_archive_alert_dialog_duplicate));
        setNegativeButtonText(getString(R.string.picomto_editor_archive_alert_dialog_cancel));
    }

    @Override
    public String generateMessageError(PeoplbrainException exception) {
        String result = getString(R.string.picomto_editor_archive_error_global);

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent ignores the result entirely; a non-OK result with data still
        // overwrites the stored FDA fields but starts nothing.
        if (requestCode == FdaActivity.REQUEST_CODE_ARCHIVED_HOWTO && data != null) {
            fdaReason = data.hasExtra("picomto.result.extra.reason") ? data.getStringExtra
                    ("picomto.result.extra.reason") : null;
            fdaSecondaryPassword = data.hasExtra("picomto.result.extra.secondary.password") ?
                    (SecondaryPasswordObject) data.getSerializableExtra
                            ("picomto.result.extra.secondary.password") : null;
            if (resultCode == RESULT_OK) {
                // start the task
                startTask();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs when the task calls back, using the FDA values stored just before startTask.
     */
    @Override
    public void runTask() {
        archive(fdaReason, fdaSecondaryPassword);
    }

}
