/*
 * Handles the SynchronizeOffline task by copying into the local store the HowTos the server
 * returns for a search scoped to the current user. download pages through that search and queues a
 * download task for each HowTo not already queued. Each HowTo is also updated and marked offlined
 * in the store and announced with a local broadcast. The fetched ids are then passed to the
 * store's removeOfflineHowtos, and a deletion broadcast is sent when it reports removed rows.
 * upload, before and after do nothing, so this task works only in the download direction.
 */
package com.elvovik.peoplbrain.player.libraries.offline.synchronization;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

import java.util.ArrayList;
import java.util.Map;

public class SynchronizeOfflineSync extends ObjectSync {

    public static final String EXTRA_HOWTO_ID = "com.elvovik.peoplbrain.howto.offline.howto.id";
    public static final String ACTION_HOWTO_OFFLINE_START = "com.elvovik.peoplbrain.start.howto.offline";
    public static final String ACTION_HOWTO_OFFLINE_DELETED = "com.elvovik.peoplbrain.howto.offline.deleted";
    public static final String ACTION_HOWTO_OFFLINE_ERROR = "com.elvovik.peoplbrain.notifhowto.error";
    public static final String EXTRA_HOWTO = "com.elvovik.peoplbrain.howto.offline.howto";
    public static final String EXTRA_ACTION = "com.elvovik.peoplbrain.howto.offline.task.action";
    public static final String EXTRA_TASK_ID = "com.elvovik.peoplbrain.howto.offline.task.id";
    public static final String VALUE_FORCE_SYNCHRO = "picomto.synchro.value.force.synchro";
    /**
     * This key and VALUE_FORCE_SYNCHRO are the extra that the sync services' start methods put on
     * their intents.
     */
    public static final String EXTRA_ADDITIONAL_INFO = "picomto.synchro.offline.additional.info";
    public static final String SESSION_USER_DATA = "com.elvovik.peoplbrain.libraries.service.USER.DATA";
    public static final String SESSION_HOWTO_ID = "com.elvovik.peoplbrain.libraries.service.HOWTO_ID";

    /**
     * This is the number of HowTos requested per call, and it is the limit for every page in the
     * paging loop.
     */
    private int pageSize = 25;


    private void broadcastHowtoOfflineDeleted(){
        Intent intent = new Intent();
        intent.setAction(ACTION_HOWTO_OFFLINE_DELETED);
        // LocalBroadcastManager keeps these broadcasts inside this app's process, so only
        // receivers registered with it see them.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void broadcastHowtoOfflineStart(Long id) {
        Intent intent = new Intent();
        intent.setAction(ACTION_HOWTO_OFFLINE_START);
        intent.putExtra(EXTRA_HOWTO_ID, id);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void before(Map<String, Object> context) {
    }

    @Override
    public void after(Map<String, Object> context, Map<String, Object> queryParams, Map<String, Object> postParams, Object result){
    }

    @Override
    public Object upload(PeoplbrainTask task, Intent intent, long userId, long parentId) {
        return null;
    }

    @Override
    public void download(PeoplbrainTask task, Intent intent, long userId) throws PeoplbrainException {
        //Syncronise HowToOffline
        System.out.println("HowtoLikeService start");
        // Without a logged-in user there is no search to run, so the task ends without touching
        // the store.
        User user = PeoplbrainUserSession.getInstance().getUser(getContext());
        if(user == null){
            return;
        }
        HowToSearch search = new HowToSearch();
        // The user's id goes to setOfflines, so the search is scoped to that user.
        search.setOfflines(user.getId());
        // While offline nothing is fetched or removed. The removal step runs only after a server
        // list has been built.
        if(UtilsOffline.isOnline(getContext())){
            HowToService howtoService = new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()));
            PeoplbrainCollection<HowTo> response = howtoService.find()
                    .setSearch(search)
                    .setQuery("*")
                    .setUserSession(user)
                    .setLimit(pageSize)
                    .setCallbackParameterContext(getContext())
                    .execute();
            // The first call sets no page, which is page 1, so the loop starts at page 2. For
            // example, with 60 results and pageSize 25, the first call gives 25, then pages 2 and 3
            // add 25 and 10, and the loop stops at 60.
            long number = response.getNbResults();
            long result = response.getResult().size();
            int datPage = 2;
            while (result < number){
                PeoplbrainCollection<HowTo> responseTemp = howtoService.find()
                        .setSearch(search)
                        .setQuery("*")
                        .setUserSession(user)
                        .setLimit(pageSize)
                        .setPage(datPage)
                        .setCallbackParameterContext(getContext())
                        .execute();
                // An empty page ends the loop even when fewer than getNbResults items have
                // arrived. This stops the loop from running forever if the server total changes
                // during paging.
                if (responseTemp.getResult().isEmpty()) {
                    break;
                }
                response.getResult().addAll(responseTemp.getResult());
                result = response.getResult().size();
                datPage ++;
            }
            ArrayList<Long> offlineList = new ArrayList<>();
            for(HowTo howto : response.getResult()){
                if(howto != null) {
                    // This check stops a second DOWNLOAD task for the same HowTo and user from
                    // being queued.
                    if(!SyncOffline.getInstance().taskAlreadyExist(getContext(), HowTo.class.getSimpleName(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), howto.getId(), user.getId())) {
                        SyncOffline.getInstance().set(getContext(), howto, user.getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, false);
                    }

                    // These steps run for every HowTo, whether or not it was just queued, so
                    // HowTos already queued are still updated, marked and announced.
                    SyncOffline.getInstance().updateHowtoOffline(getContext(), howto, user.getId());

                    SyncOffline.getInstance().offlined(getContext(), howto, user.getId());
                    broadcastHowtoOfflineStart(howto.getId());
                    // Null entries are skipped, so this list holds only the ids of HowTos that
                    // were processed.
                    offlineList.add(howto.getId());
                }
            }
            int deleted = SyncOffline.getInstance().removeOfflineHowtos(getContext(), offlineList, user.getId());
            // The deletion broadcast carries no ids. It is sent once, and only when at least one
            // row was removed.
            if(deleted > 0){
                Log.i(getClass().getName(), "Deleted row : " + deleted + " !!!");
                broadcastHowtoOfflineDeleted();
            }
        }
    }

}
