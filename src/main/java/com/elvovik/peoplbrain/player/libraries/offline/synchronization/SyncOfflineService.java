/*
 * Runs the on-demand synchronisation of six offline object types: SynchronizeOffline, Workflow,
 * View, HowTo, Embed and RevisionsLog. startNewSyncOffline stores a SynchronizeOffline task for
 * the current user and starts this service with the user id and a force extra.
 * getPeoplbrainObjectType limits the service to those types. getPackage maps each type to its
 * handler class by reflection. canContinue refuses a Workflow task while another Workflow task is
 * in the given list. Unlike SyncHowtosOfflineService, it covers more types and catches the
 * IllegalStateException that Android throws when a background app may not start a service.
 */
package com.elvovik.peoplbrain.player.libraries.offline.synchronization;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvovik.peoplbrain.model.Embed;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.RevisionsLog;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.offline.RevisionsLogSync;
import com.elvovik.peoplbrain.player.libraries.offline.View;
import com.elvovik.peoplbrain.player.libraries.offline.ViewSync;
import com.elvovik.peoplbrain.player.libraries.offline.embed.EmbedSync;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.SyncErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Service asynchrone de synchronisation de tous les objets offline à la demande
 *
 */
public class SyncOfflineService extends SyncErrorHandlerService {
	
	public SyncOfflineService() {
        super("SyncOfflineService");
	}

    /**
     * Demande explicitement une synchronisation des objets Offline
     * @param context l'activité ou l'application porteur du service
     */
    public static void startNewSyncOffline(Context context){
		if(context != null && PeoplbrainUserSession.getInstance() != null) {
			User user = PeoplbrainUserSession.getInstance().getUser(context);
            if (user != null) {
                SynchronizeOffline task = new SynchronizeOffline();
                task.setId(1L);
                // The task is stored before the intent is sent, so it is already saved if starting
                // the service fails below.
                SyncOffline.getInstance().set(context, task, user.getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(),0L, false);
                try {
                    Intent intent = new Intent(context, SyncOfflineService.class);
                    intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", user.getId());
                    intent.putExtra(SynchronizeOfflineSync.EXTRA_ADDITIONAL_INFO, SynchronizeOfflineSync.VALUE_FORCE_SYNCHRO);
                    context.startService(intent);
                } catch (IllegalStateException e) {
                    Log.e("SyncOfflineService", e.getMessage());
                    e.printStackTrace();
                }
            }
		}
	}

    @Override
    public boolean canContinue(ArrayList<PeoplbrainTask> list, PeoplbrainTask task){
        for(PeoplbrainTask excludedTask : list) {
            // A task is refused only when a task of the same type is already in the list and that
            // type is Workflow. View, HowTo and the other types never block one another here.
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
        if(peoplbrainObject.getObjectType() != null) {
            if(peoplbrainObject.getObjectType().equals(SynchronizeOffline.class.getSimpleName())) {
                try {
                    return Class.forName(SynchronizeOffline.class.getPackage().getName() + "." + SynchronizeOffline.class.getSimpleName() + "Sync");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if(peoplbrainObject.getObjectType().equals(Workflow.class.getSimpleName())){
                try {
                    // Workflow borrows ViewSync's package, so WorkflowSync is looked up in the
                    // same package as ViewSync.
                    return Class.forName(ViewSync.class.getPackage().getName() + "." + Workflow.class.getSimpleName() + "Sync");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if(peoplbrainObject.getObjectType().equals(View.class.getSimpleName())){
                try {
                    return Class.forName(ViewSync.class.getPackage().getName() + "." + View.class.getSimpleName() + "Sync");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (peoplbrainObject.getObjectType().equals(HowTo.class.getSimpleName())){
                try {
                    return Class.forName(ObjectSync.class.getPackage().getName() + "." + HowTo.class.getSimpleName() + "Sync");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (peoplbrainObject.getObjectType().equals(Embed.class.getSimpleName())){
                try {
                    return Class.forName(EmbedSync.class.getPackage().getName() + "." + Embed.class.getSimpleName() + "Sync");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (peoplbrainObject.getObjectType().equals(RevisionsLog.class.getSimpleName())){
                try {
                    return Class.forName(RevisionsLogSync.class.getPackage().getName() + "." + RevisionsLog.class.getSimpleName() + "Sync");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public String getPeoplbrainObjectType(){
        List<String> typeObjects = new ArrayList<>();
        typeObjects.add(View.class.getSimpleName());
        typeObjects.add(Workflow.class.getSimpleName());
        typeObjects.add(SynchronizeOffline.class.getSimpleName());
        typeObjects.add(HowTo.class.getSimpleName());
        typeObjects.add(Embed.class.getSimpleName());
        typeObjects.add(RevisionsLog.class.getSimpleName());
        return OfflineDatabase.getFilter(typeObjects);
    }

}
