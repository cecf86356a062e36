/*
 * Singleton SyncOffline whose startService launches SyncHowtoService, copying every extra of the
 * given intent, such as the how-to id, into the new intent. A null intent starts the service with
 * no extras.
 */
package com.elvovik.peoplbrain.player.libraries.offline;

import android.content.Context;
import android.content.Intent;

import com.elvovik.peoplbrain.offline.SyncOffline;

public class SyncPlayerOffline extends SyncOffline {

    /**
     * Created once, when the class is loaded.
     */
    private static final SyncPlayerOffline instance = new SyncPlayerOffline();

    public static SyncPlayerOffline getInstance() {

        return instance;
    }

    @Override
    public void startService (Context context, Intent intent) {

        System.out.println("SyncOffline : Start Player SyncService ");
        Intent peoplbrainTaskIntent = new Intent(context, SyncHowtoService.class);

        if (intent != null) {

            peoplbrainTaskIntent.putExtras(intent);
        }

        context.startService(peoplbrainTaskIntent);
    }
}
