/*
 * Background task that marks one notification as read through NotificationService. It uses the
 * first id passed to execute and only logs failures, reporting nothing back to the caller.
 */
package com.elvovik.peoplbrain.libraries.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.NotificationService;

public class NotificationReadTask extends AsyncTask <Long,Void,Void> {
    private final PeoplbrainClient client;
    /**
     * Kept to look up the user session inside doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    /**
     * Never displayed; it only needs to be non-null for the read to run.
     */
    private final String label;

    public NotificationReadTask(PeoplbrainClient client, String titre, Context context) {
        this.client = client;
        this.label = titre;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Long... ids) {
        NotificationService notificationService = new NotificationService(client);
        // Nothing is sent when no id is given or the label is null; ids after the first are
        // ignored.
        if(ids.length != 0 && label != null){
            try {
                notificationService.read(ids[0], PeoplbrainUserSession.getInstance().getUser(this.context)).execute();
            } catch (PeoplbrainException p) {
                // Failures are only logged, and the task returns null in every case.
                System.err.println("ERROR/ Notification Delete : " + p.getMessage());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
