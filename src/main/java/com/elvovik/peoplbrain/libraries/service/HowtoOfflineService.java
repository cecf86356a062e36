/*
 * Turns requests to make how-tos available offline into download tasks. onHandleIntent dispatches
 * on the task action extra, and only ACTION_SET reaches setOffline. setOffline reads the user from
 * a serialized session extra and accepts the how-to id extra either as one Long or as an ArrayList
 * of ids. For each id it loads the stored how-to through SyncOffline, skips ids that already have
 * a DOWNLOAD task, creates a task and broadcasts the new task id locally. The incoming intent,
 * with the client cookie and user id added, then starts SyncOffline's service.
 */
package com.elvovik.peoplbrain.libraries.service;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

import java.util.ArrayList;

public class HowtoOfflineService extends IntentErrorHandlerService {
    /**
     * Value expected in the "task.action" extra to select setOffline.
     */
    public static final String ACTION_SET = "com.elvovik.peoplbrain.howto.action.set";

    public HowtoOfflineService() {
        super("HowtoOfflineService");
    }

    /**
     * Sent once per created task, with the new task id and the how-to id as Long extras.
     */
    private void broadcastStartOfflineTask(Long taskId, Long howtoId) {
        Intent intent = new Intent();
        intent.setAction("com.elvovik.peoplbrain.start.howto.offline");
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.task.id", taskId);
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.howto.id", howtoId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        // An intent without the action extra, or with any value other than ACTION_SET, is ignored.
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("com.elvovik.peoplbrain.howto.offline.task.action")) {
            String action = intent.getExtras().getString("com.elvovik.peoplbrain.howto.offline.task.action");
            if(action == null)
                return;
            switch (action) {
                case ACTION_SET :
                    Log.i(HowtoOfflineService.class.getSimpleName(), "ACTION_SET");
                    setOffline(intent);
                    break;
            }
        }
    }

    /**
     * The branch is chosen by the runtime type of the HOWTO_ID extra. An extra put as 42L takes
     * the first branch, an ArrayList such as [3, 7] takes the second, and any other type or a
     * missing extra does nothing.
     */
    public void setOffline(Intent intent) {
        HowTo howTo = null;
        User user = null;
        try {
            System.out.println("HowtoOfflineService start");
            if(intent.hasExtra("com.elvovik.peoplbrain.libraries.service.USER.DATA")) {
                PeoplbrainUserSession session  = (PeoplbrainUserSession) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.USER.DATA");
                user = session.getUser(getApplicationContext());
            }

            if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.HOWTO_ID") && intent.getExtras() != null && intent.getExtras().get("com.elvovik.peoplbrain.libraries.service.HOWTO_ID") instanceof Long) {
                if (user != null && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.HOWTO_ID"))
                    howTo = (HowTo) SyncOffline.getInstance().get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + intent.getLongExtra("com.elvovik.peoplbrain.libraries.service.HOWTO_ID", 0L), user.getId().longValue());

                if(user == null || howTo == null)
                    return;

                // When a DOWNLOAD task already exists for this how-to and user, nothing is
                // created, broadcast or started.
                if(SyncOffline.getInstance().taskAlreadyExist(this, HowTo.class.getSimpleName(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), howTo.getId(), user.getId()))
                    return;

                Long taskId = SyncOffline.getInstance().createTask(OfflineDatabase.ActionType.DOWNLOAD.getValue(), howTo.getId().toString(), howTo, user.getId(), 0L);

                broadcastStartOfflineTask(taskId, howTo.getId());

                // The request intent itself becomes the sync service's start intent, so its extras
                // travel along with the added cookie and user id.
                PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);
                intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", user.getId());

                SyncOffline.getInstance().startService(getApplicationContext(), intent);
            }
            else if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.HOWTO_ID") && intent.getExtras() != null && intent.getExtras().get("com.elvovik.peoplbrain.libraries.service.HOWTO_ID") instanceof ArrayList ) {
                ArrayList<Long> mes = ( ArrayList<Long> ) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.HOWTO_ID");

                // Ids that already have a task are skipped. An id with no stored how-to is skipped
                // too, and the sync service is still started for the rest.
                for(Long i : mes) {
                    // With no user, the first element ends the method before anything is started.
                    // With an empty list the loop body never runs and the service is still
                    // started.
                    if(user == null)
                        return;

                    howTo = (HowTo) SyncOffline.getInstance().get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + i, user.getId().longValue());
                    if(howTo == null) {
                        continue;
                    }

                    if(SyncOffline.getInstance().taskAlreadyExist(this, HowTo.class.getSimpleName(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), howTo.getId(), user.getId())) {
                        continue;
                    }
                    Long taskId = SyncOffline.getInstance().createTask(OfflineDatabase.ActionType.DOWNLOAD.getValue(), howTo.getId().toString(), howTo, user.getId(), 0L);
                    broadcastStartOfflineTask(taskId, howTo.getId());
                }

                PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);

                // Reached with a null user only when the list was empty, because otherwise the
                // loop has already returned.
                if(user != null)
                    intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", user.getId());

                SyncOffline.getInstance().startService(getApplicationContext(), intent);
            }
        } catch (Exception e) {
            // Errors are printed and dropped, so a failure partway through the list leaves the
            // tasks created so far without a service start.
            System.err.println("ERROR : " + e.getMessage());

        }

    }
}
