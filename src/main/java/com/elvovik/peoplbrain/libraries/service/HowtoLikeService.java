/*
 * Fetches, in the background, the how-tos that the user from the intent's serialized session has
 * marked as favorites, paging through the server results 25 at a time. Each fetched how-to is
 * recorded in SyncOffline with the DOWNLOAD action, and the offline sync service is started once
 * after all are recorded. The run ends with a local broadcast whose action is
 * "HOWTO_LIKE_SERVICE", even after a caught exception, but not when no user can be read.
 */
package com.elvovik.peoplbrain.libraries.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

public class HowtoLikeService extends IntentErrorHandlerService {

    public HowtoLikeService() {
        super("HowtoLikeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        // The user stays null when the session extra is absent or the session yields no user.
        User user = null;
        try {
            System.out.println("HowtoLikeService start");
            if(intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA")) {
                PeoplbrainUserSession session  = (PeoplbrainUserSession) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA");

                user = session.getUser(getApplicationContext());
            }
            // This return is inside the try, so it also skips the closing broadcast, and listeners
            // get no event for a run without a user.
            if(user == null)
                return;

            HowToService howToService = new HowToService(PeoplbrainClientSession.getInstance().getClient(this));
            // The favorites filter uses the id of the user from the intent, but each request's
            // user session comes from the PeoplbrainUserSession singleton.
            HowToSearch sort = new HowToSearch();
            sort.setFavorites(user.getId());

            PeoplbrainCollection<HowTo> collection = howToService.find()
                    .setQuery("*")
                    .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setLimit(25)
                    .setSearch(sort)
                    .setCallbackParameterContext(this)
                    .execute();

            // The remaining results are paged 25 at a time and appended to the first collection
            // until it holds as many items as the server reports or a page comes back empty. For
            // example, 60 results take the first call plus pages 1 and 2.
            long total = collection.getNbResults();
            long index = collection.getResult().size();
            // Page numbering in the loop starts at 1, the page after the results of the first
            // call.
            int numberOfPages = 1;
            while (index < total) {
                PeoplbrainCollection<HowTo> result = howToService.find()
                        .setQuery("*")
                        .setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                        .setLimit(25)
                        .setPage(numberOfPages)
                        .setSearch(sort)
                        .setCallbackParameterContext(this)
                        .execute();


                // The empty-page check ends the loop even when the server's reported total is
                // never reached.
                if (result.getResult().isEmpty())
                    break;
                collection.getResult().addAll(result.getResult());

                index = collection.getResult().size();
                numberOfPages++;
            }

            for(HowTo howTo : collection.getResult()) {
                // Each how-to is stored under the intent user's id. The sync service is started
                // once, after the loop.
                SyncOffline.getInstance().set(getBaseContext(), howTo, user.getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, false);
            }


            SyncOffline.getInstance().startService(getBaseContext());

        } catch (Exception e) {
            // Any failure here, from a request, the cast or a null value, is printed and dropped,
            // so control still reaches the broadcast.
            System.err.println("ERROR : " + e.getMessage());

        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("HOWTO_LIKE_SERVICE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }


}
