/*
 * Deletes one how-to or a list of how-tos after the same FDA confirmation step used by the other
 * actions. The positive button opens FdaActivity, and a RESULT_OK return stores its reason and
 * secondary password and starts the task, whose runTask calls delete. With no positive id and no
 * ids, delete only clears the how-to's two offline sync entries for the current user; otherwise it
 * sends a delete request to the server. Either way delete sets the result and finishes the
 * activity itself, which is why onPostExecute is overridden to do nothing.
 */
package com.elvovik.peoplbrain.editor.libraries.actions.howto;

import android.content.Intent;

import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.actions.ActionActivity;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;

public class DeleteHowtoActivity extends ActionActivity {

    public static final int EXTRA_ACTIVITY_REQUEST_DELETE = 163;
    public static final int EXTRA_ACTIVITY_REQUEST_DELETE_MULTI = 164;

    /**
     * Set by onActivityResult from the FDA result and consumed by runTask.
     */
    private String fdaReason = null;
    private SecondaryPasswordObject fdaSecondaryPassword = null;

    /**
     * Chooses between local-only removal and a server request, sets the result Intent, and always
     * calls finish() at the end.
     */
    private void delete(String reason, SecondaryPasswordObject secondaryPasswordObject) {
        // Reached when the id is 0 or negative and the list is null or empty; the two sync keys
        // are "HowTo"-style class name plus "/" plus the id, with and without the "_tmp" suffix,
        // for the logged-in user.
        if (getObjectId() <= 0 && (getObjectIds() == null || getObjectIds().size() <= 0)) {
            SyncOffline.getInstance().unset(this, HowTo.class.getSimpleName() + "/" +
                    getObjectId(), PeoplbrainUserSession.getInstance().getUser
                    (getApplicationContext()).getId());
            SyncOffline.getInstance().unset(this, HowTo.class.getSimpleName() + "/" +
                    getObjectId() + "_tmp", PeoplbrainUserSession.getInstance().getUser
                    (getApplicationContext()).getId());
            // The local path reports success without any server call.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACTION_RESULT, getString(R.string
                    .peoplbrain_editor_delete_success)));
        } else {
            HowToService howToService = new HowToService(PeoplbrainClientSession.getInstance()
                    .getClient(DeleteHowtoActivity.this));
            try {
                System.out.println("DeleteHowtoActivity: Delete...");
                PeoplbrainDeleteRequest peoplbrainDeleteRequest = null;
                // A non-empty list wins over the single id, so ids [2, 5] are deleted in one
                // request.
                if (getObjectIds() != null && getObjectIds().size() > 0) {
                    peoplbrainDeleteRequest = howToService.delete(GlobalUtils.toLongArray
                            (getObjectIds()));
                } else {
                    peoplbrainDeleteRequest = howToService.delete(getObjectId());
                }
                // The FDA reason and password are attached only when present.
                if (reason != null) {
                    peoplbrainDeleteRequest.setFdaReason(reason);
                }
                if (secondaryPasswordObject != null) {
                    peoplbrainDeleteRequest.setFdaSecondaryPassword(secondaryPasswordObject);
                }
                peoplbrainDeleteRequest.setUserSession(PeoplbrainUserSession.getInstance().getUser
                        (DeleteHowtoActivity.this))
                        .setCallbackParameterContext(DeleteHowtoActivity.this)
                        .execute();
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACTION_RESULT, getString(R.string
                        .peoplbrain_editor_delete_success)));
            } catch (PeoplbrainException e) {
                if (e instanceof PeoplbrainRequestException) {
                    System.err.println("DeleteHowtoActivity PeoplbrainRequestException");
                }
                e.printStackTrace();
                System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ACTION_RESULT,
                        generateMessageError(e)));
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("ERROR : " + e.getMessage());
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ACTION_RESULT, getString
                        (R.string.peoplbrain_editor_delete_error_global)));
            }
        }
        // Finishing here, after setResult, delivers the result from whichever branch ran.
        finish();
    }

    private void launchFda() {
        FdaActivity.launchFdaActivity(this, FdaActivity.REQUEST_CODE_DELETE_HOWTO);
    }

    @Override
    protected void onPositiveClicked() {
        launchFda();
    }

    @Override
    public void configureTexts() {
        setProgressTitle(getResources().getString(R.string
                .peoplbrain_editor_delete_progress_dialog_title));
        setProgressMessage(getString(R.string.peoplbrain_editor_delete_progress_dialog_text));
        setAlertTitle(getResources().getString(R.string.peoplbrain_editor_delete_alert_dialog_title));
        // The message plural uses the list size when there is a list, otherwise the count 1.
        if (getObjectIds() != null && getObjectIds().size() > 0) {
            setMessage(getResources().getQuantityString(R.plurals
                    .peoplbrain_editor_delete_alert_dialog_text, getObjectIds().size()));
        } else {
            setMessage(getResources().getQuantityString(R.plurals
                    .peoplbrain_editor_delete_alert_dialog_text, 1));
        }
        setPositiveButtonText(getString(R.string.peoplbrain_editor_delete_alert_dialog_duplicate));
        setNegativeButtonText(getString(R.string.peoplbrain_editor_delete_alert_dialog_cancel));
    }

    /**
     * Starts from the global error, and each known error code is checked separately, so a request
     * error whose code matches none of them, a null error or a non-request exception keeps the
     * global text; if several checks matched, the last one would win.
     */
    @Override
    public String generateMessageError(PeoplbrainException exception) {
        String result = getString(R.string.peoplbrain_editor_delete_error_global);
        if (exception instanceof PeoplbrainRequestException) {
            PeoplbrainRequestException requestException = (PeoplbrainRequestException) exception;
            if (requestException.getPeoplbrainError() != null) {
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError
                        .USER_MUST_BE_LOGGED.getCode()) {
                    result = getString(R.string
                            .peoplbrain_editor_delete_error_user_must_be_logged);
                }
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError
                        .USER_QUOTA_EXCEEDED.getCode()) {
                    result = getString(R.string.peoplbrain_editor_delete_error_quota_exceeded);
                }
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError
                        .WRONG_REQUEST.getCode()) {
                    result = getString(R.string.peoplbrain_editor_delete_error_wrong_request);
                }
                if (requestException.getPeoplbrainError().getCode() == PeoplbrainError
                        .BAD_REQUEST.getCode()) {
                    result = getString(R.string.peoplbrain_editor_delete_error_bad_request);
                }
                if (requestException.getPeoplbrainError().getCode() ==
                        PeoplbrainError.CANN0T_REMOVE_LINKED_GUIDE.getCode()) {
                    result = getString(R.string
                            .peoplbrain_editor_delete_error_cannot_remove_linked_guide);
                }
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the FDA request code with non-null data is handled, and the task starts only on
        // RESULT_OK.
        if (requestCode == FdaActivity.REQUEST_CODE_DELETE_HOWTO && data != null) {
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

    @Override
    public void runTask() {
        delete(fdaReason, fdaSecondaryPassword);
    }

    /**
     * Left empty so the base class's finish() does not run a second time after delete() has
     * already finished the activity.
     */
    @Override
    public void onPostExecute() {
        // delete() already finishes the activity
    }

}
