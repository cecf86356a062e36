/*
 * Runs the on-demand offline HowTo synchronisation as a sync service limited to SynchronizeOffline
 * tasks. startNewSyncOffline stores such a task for the current user, then starts the service with
 * the user id and a force extra. The overrides keep the service to that single type and map it to
 * the SynchronizeOfflineSync handler class. canContinue refuses Workflow tasks.
 */
package com.elvovik.peoplbrain.player.libraries.offline.synchronization;

import android.content.Context;
import android.content.Intent;

import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.SyncErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Service asynchrone de synchronisation de tous les HowTo à la demande
 *
 */
public class SyncHowtosOfflineService extends SyncErrorHandlerService {

	public SyncHowtosOfflineService() {
        super("SyncHowtosOfflineService");
	}

    /**
     * Demande explicitement une synchronisation des objets Offline
     * @param context l'activité ou l'application porteur du service
     */
    public static void startNewSyncOffline(Context context){
		if(context != null && PeoplbrainUserSession.getInstance() != null) {
			User user = PeoplbrainUserSession.getInstance().getUser(context);
            if (user != null){
                SynchronizeOffline task = new SynchronizeOffline();
                // The fixed id 1 means every request stores its task under the same object id.
                task.setId(1L);
                SyncOffline.getInstance().set(context, task, user.getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(),0L, false);
                Intent intent = new Intent(context, SyncHowtosOfflineService.class);
                intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", user.getId());
                intent.putExtra(SynchronizeOfflineSync.EXTRA_ADDITIONAL_INFO, SynchronizeOfflineSync.VALUE_FORCE_SYNCHRO);
                context.startService(intent);
            }
		}
	}

    @Override
    public boolean canContinue(ArrayList<PeoplbrainTask> list, PeoplbrainTask task){
        for(PeoplbrainTask excludedTask : list) {
            if(excludedTask != null && excludedTask.getObjectType() != null && excludedTask.getObjectType().equals(task.getObjectType())) {
                if (excludedTask.getObjectType().equals(Workflow.class.getSimpleName())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Class<?> getPackage(PeoplbrainTask peoplbrainObject){
        if(peoplbrainObject.getObjectType() != null && peoplbrainObject.getObjectType().equals(SynchronizeOffline.class.getSimpleName())){
            try {
                return Class.forName(SynchronizeOffline.class.getPackage().getName() + "." + SynchronizeOffline.class.getSimpleName() + "Sync");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getPeoplbrainObjectType(){
        List<String> typeObjects = new ArrayList<>();
        typeObjects.add(SynchronizeOffline.class.getSimpleName());
        return OfflineDatabase.getFilter(typeObjects);
    }

}
