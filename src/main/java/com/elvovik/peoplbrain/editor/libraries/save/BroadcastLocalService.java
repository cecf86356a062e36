/*
 * Runs offline sync tasks whose object type is "BroadcastLocal". getPeoplbrainObjectType builds
 * the task filter from that single type through OfflineDatabase.getFilter, and getPackage maps
 * each task to a handler class named after the task's object type plus "Sync", in the package of
 * BroadcastLocalSync. onHandleIntent stores the parent guide id from the intent before the
 * superclass handles it, so the id is in place when the base handling runs.
 */
package com.elvovik.peoplbrain.editor.libraries.save;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elvovik.peoplbrain.editor.libraries.offline.BroadcastLocalSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.SyncErrorHandlerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Service de sauvegarde des actions hors ligne des BroadcastLocal
 */
public class BroadcastLocalService extends SyncErrorHandlerService {
	   
	    /**
	     * LocalBinder declares no methods, so a client that binds gets no way to reach this
	     * service instance.
	     */
	    private final IBinder binder = new LocalBinder();
	   
	     public BroadcastLocalService() {
	            super("BroadcastLocalService");
	        }
	    
	   
	    /**
	     * Binder returned to clients that bind to this service.
	     */
	    private class LocalBinder extends Binder {
	      
	    }
	    
	    
	    @Override
	    public Class<?> getPackage(PeoplbrainTask task) {
	        Class<?> classe = null;
	        try {
	            // Example: a task of object type "BroadcastLocal" resolves to BroadcastLocalSync
	            // in that class's own package; an unknown type prints the stack trace and makes
	            // the method return null.
	            classe = Class.forName(BroadcastLocalSync.class.getPackage().getName() + "." + task.getObjectType() + "Sync");
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        }
	        return classe;
	    }



	    @Override
	    public String getPeoplbrainObjectType() {
	        List<String> types = new ArrayList<>();
	        types.add("BroadcastLocal");
	        return OfflineDatabase.getFilter(types);
	    }

	    @Override
	    public IBinder onBind(Intent intent) {
	        return binder;
	    }

	    @Override
	    protected void onHandleIntent(Intent intent) {
	        // setParentId is called only when the id extra is present; otherwise the intent goes
	        // to the superclass without touching the parent id.
	        if (intent != null && intent.getExtras() != null && intent.hasExtra(SyncEditorOffline.EXTRA_PARENT_HOWTO_ID)) {
	            setParentId(intent.getExtras().getLong(SyncEditorOffline.EXTRA_PARENT_HOWTO_ID));
	        }
	        super.onHandleIntent(intent);
	    }
	    
}
