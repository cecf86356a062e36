/*
 * Shared sync manager for the editor. Its startService override copies any extras of the given
 * intent into an explicit UploadMediaService intent and starts that service. EXTRA_PARENT_HOWTO
 * and EXTRA_PARENT_HOWTO_ID are the keys the save classes use for the guide object and its id.
 */
package com.elvovik.peoplbrain.editor.libraries.save;

import android.content.Context;
import android.content.Intent;

import com.elvovik.peoplbrain.offline.SyncOffline;

/**
 * Gestionnaire de synchronisation génériques de l'editeur
 */
public class SyncEditorOffline extends SyncOffline {
	
	public static final String EXTRA_PARENT_HOWTO = "com.elvovik.peoplbrain.editor.libraries.offline.howto";
	public static final String EXTRA_PARENT_HOWTO_ID = "com.elvovik.peoplbrain.editor.libraries.offline.howto.id";
	
	/**
	 * Created eagerly; SaveActivity sets the session client on this instance before starting
	 * uploads.
	 */
	private static final SyncEditorOffline instance = new SyncEditorOffline();
	
	/**
	 * Récupère l'instance
	 */
	public static SyncEditorOffline getInstance() {
		return instance;
	}
	   
    
    /**
     * Constructor
     */
    public SyncEditorOffline() {
    	super();
    }


	
	  // --- PUBLIC METHODS ---

    /**
     * Lance le service d'envoi des médias
     */
    @Override
    public void startService(Context context, Intent tasks) {
    	System.out.println("SyncEditorOffline : Start SyncService UploadMediaService");
    	final Intent intent = new Intent(context, UploadMediaService.class);
    	// With a null intent the service is started with no extras at all.
    	if (tasks != null) {
    		intent.putExtras(tasks);
    	}
    	context.startService(intent);
	}
}
