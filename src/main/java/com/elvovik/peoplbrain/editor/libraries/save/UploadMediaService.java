/*
 * Runs offline sync tasks whose object type is PageElement's simple class name.
 * getPeoplbrainObjectType builds the task filter from that one type, and getPackage resolves each
 * task's handler as the object type plus "Sync" in PageElementSync's package. onHandleIntent
 * stores the parent guide id from the intent before the superclass runs. Unlike
 * BroadcastLocalService, its binder returns the service instance, so SaveActivity can read the
 * inherited getCurrentTasks and getNbTasks on connect and decide whether to show progress or start
 * the service.
 */
package com.elvovik.peoplbrain.editor.libraries.save;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elvovik.peoplbrain.editor.libraries.offline.PageElementSync;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.SyncErrorHandlerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Service de sauvegarde des actions hors ligne des PageElement
 */
public class UploadMediaService extends SyncErrorHandlerService {
	   
	    private final IBinder binder = new SaveBinder();
   
	    public UploadMediaService() {
	        super("UploadMediaService");
	    }
    
   
	    /**
	     * Binder returned to clients that bind to this service.
	     */
	    public class SaveBinder extends Binder {
	        /**
	         * SaveActivity calls this in onServiceConnected to query task progress on the running
	         * service.
	         */
	        public UploadMediaService getInstance() {
	            // Return this instance so clients can call public methods
	            return UploadMediaService.this;
	        }
	    }

	    @Override
	    public Class<?> getPackage(PeoplbrainTask task) {
	        Class<?> classe = null;
	        try {
	            // Example: object type "PageElement" resolves to PageElementSync; an unknown type
	            // prints the stack trace and yields null.
	            classe = Class.forName(PageElementSync.class.getPackage().getName() + "." + task.getObjectType() + "Sync");
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        }
	        return classe;
	    }

	    @Override
	    public String getPeoplbrainObjectType() {
	        List<String> types = new ArrayList<>();
	        // Uses the class's simple name, so the filter follows the PageElement class name.
	        types.add(PageElement.class.getSimpleName());
	        return OfflineDatabase.getFilter(types);
	    }

	    @Override
	    public IBinder onBind(Intent intent) {
	        return binder;
	    }

	    @Override
	    protected void onHandleIntent(Intent intent) {
	        // SaveActivity puts the guide id on both the bind intent and the start intent; only
	        // started intents are delivered to onHandleIntent, so the id set here comes from the
	        // start intent.
	        if (intent != null && intent.getExtras() != null && intent.hasExtra(SyncEditorOffline.EXTRA_PARENT_HOWTO_ID)) {
	            setParentId(intent.getExtras().getLong(SyncEditorOffline.EXTRA_PARENT_HOWTO_ID));
	        }
	        super.onHandleIntent(intent);
	    }
	    
	
}
