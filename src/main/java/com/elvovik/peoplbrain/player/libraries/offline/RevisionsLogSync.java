/*
 * Downloads the publication log of a how-to into the offline cache. download reads the cached
 * RevisionsLog for the task's object id and user. Only when that record exists and the device is
 * online does it build a log request from the record's how-to id and status, using the current
 * user session. If the request succeeds, the returned collection replaces the record's objects and
 * the record is written back. Request failures are only printed and leave the cached record
 * unchanged.
 */
package com.elvovik.peoplbrain.player.libraries.offline;

import android.content.Intent;
import android.util.Log;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.PublishLog;
import com.elvovik.peoplbrain.model.RevisionsLog;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.service.models.HowToSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

public class RevisionsLogSync extends HowToSync {

    @Override
    public void download (PeoplbrainTask task, Intent intent, long userId) {

        HowToService service = new HowToService(PeoplbrainClientSession.getInstance().getClient(this.getContext()));
        // The record is looked up by object id, the simple class name "RevisionsLog" and user id;
        // null means nothing is cached, and then nothing is requested.
        RevisionsLog revisionsLog = (RevisionsLog) SyncOffline.getInstance().get(this.getContext(), task.getObjectId(), RevisionsLog.class.getSimpleName(), userId);

        if (revisionsLog != null && UtilsOffline.isOnline(this.getContext())) {

            // Stays null when the request throws, which skips the write-back below.
            PeoplbrainCollection<PublishLog> result = null;
            try {

                PeoplbrainUserSession peoplbrainUserSession = PeoplbrainUserSession.getInstance();
                HowToService.Log logRequest = service.log();
                logRequest.setUserSession(peoplbrainUserSession.getUser(this.getContext()));
                logRequest.setId(revisionsLog.getHowtoId());
                logRequest.setHowto(true);
                logRequest.setPublicationStatus(revisionsLog.getStatus());
                result = logRequest.execute();
                Log.i("RevisionsLogSync", "success requet for logs");

            } catch (PeoplbrainRequestException e) {

                e.printStackTrace();
                System.err.println("PEOPLBRAIN ERROR : " +  e.getMessage());

            } catch (Exception e) {

                e.printStackTrace();
                System.out.println("ERROR : " + e.getMessage());
            }

            // A failed request leaves the cached record with its previous objects.
            if (result != null) {

                revisionsLog.setObjects(result);
                // Written back for the same user with action type NONE, since it holds server
                // data and not a local change.
                SyncOffline.getInstance().set(this.getContext(), revisionsLog, userId, OfflineDatabase.ActionType.NONE.getValue());
            }
        }
    }
}
