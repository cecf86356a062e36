/*
 * Saves the single guide carried by each handled intent. It first broadcasts ACTION_START_SERVICE
 * with its own class. Online, it sends the guide through HowToService, drops local entries keyed
 * by the old id when the server returns a new id, and stores the returned guide in the offline
 * store. Offline, it stores the given guide locally instead. The online success and failure paths
 * and the offline path each end with a guide.changed local broadcast carrying RESULT_OK,
 * RESULT_CANCELED or SaveActivity.RESULT_OFFLINE_SAVED, the broadcast that SaveActivity waits for
 * before finishing.
 */
package com.elvovik.peoplbrain.editor.libraries.save;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

/**
 * Saves one guide per intent and reports the outcome as a
 * com.elvovik.peoplbrain.editor.guide.changed broadcast carrying EXTRA_SAVE_RESULT_CODE.
 */
public class SaveService extends IntentErrorHandlerService {

	public static final String SERVICE_NAME = "SaveService";

	public static final String EXTRA_HOWTO = "save.service.extra.howto";
	/**
	 * SaveActivity reads this key to pick its own result code.
	 */
	public static final String EXTRA_SAVE_RESULT_CODE = "RESULT";
	// Start
	public static final String ACTION_START_SERVICE = "ACTION.START.SERVICE";
	/**
	 * Holds getClass(), so SaveActivity's equality check against SaveService.class matches only
	 * for an instance of exactly this class.
	 */
	public static final String EXTRA_START_CLASS = "EXTRA.START.CLASS";

	/**
	 * ServiceBinder declares no methods, so binding gives clients no access to this service.
	 */
	private final IBinder binder = new ServiceBinder();
	  
	
	public SaveService() {
		super(SERVICE_NAME);
	}
	
	/**
	 * Lets a subclass run under another worker name.
	 */
	public SaveService(String name) {
		super(name);
	}
	
	private void broadcastServiceStarted() {
		Intent intent = new Intent();
        intent.setAction(ACTION_START_SERVICE);
        intent.putExtra(EXTRA_START_CLASS, getClass());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	
	/**
	 * Sauvegarde le guide en ligne, ou dans la base locale si le réseau n'est pas disponible
	 */
	private void saveHowTo(final Intent intent) {
		
    	System.out.println("SaveService : starting..." + this);
		// SaveActivity puts the guide under EXTRA_HOWTO when it starts this service.
		final HowTo howTo = (HowTo) intent.getSerializableExtra(EXTRA_HOWTO);
		HowToService service = new HowToService(PeoplbrainClientSession.getInstance().getClient(this));
		
		// ENREGISTREMENT EN LIGNE SI LE RESEAU EST DISPONIBLE
		if (UtilsOffline.isOnline(getApplicationContext())) {
		    	
		
			try {
				System.out.println("SaveActivity: Saving...");
				
				// The id is captured before the server call. If the server returns a different id,
				// say 12 becomes 345, the offline entries "HowTo/12_tmp" and "HowTo/12" are
				// removed, and the returned guide is then stored under the current user's id.
				long parentTag = howTo.getId();
				HowTo cHowTo = service.set(howTo).setUserSession(PeoplbrainUserSession.getInstance().getUser(this)).setCallbackParameterContext(this).execute();
				
				// DROP GUIDE TMP ET GUIDE NEW si besoin
				if (parentTag != cHowTo.getId()) {
					SyncOffline.getInstance().unset(this, HowTo.class.getSimpleName() + "/" + parentTag + "_tmp", PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());
					SyncOffline.getInstance().unset(this, HowTo.class.getSimpleName() + "/" + parentTag, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());
				}
					
				SyncOffline.getInstance().set(this, cHowTo, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());
					
		        // ALERT SUCCES
	            Intent intent1 = new Intent();
	            intent1.putExtra(EXTRA_SAVE_RESULT_CODE, Activity.RESULT_OK);
	            // On success the broadcast carries the guide returned by the server, not the one
	            // that was sent.
	            intent1.putExtra(SyncEditorOffline.EXTRA_PARENT_HOWTO, cHowTo);
	            intent1.setAction("com.elvovik.peoplbrain.editor.guide.changed");
	            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);

			} catch (PeoplbrainException e) {
				
				// Request exceptions only add an extra log line; all PeoplbrainException cases
				// then report RESULT_CANCELED with no guide attached.
				if (e instanceof PeoplbrainRequestException) {
					System.err.println("SaveActivity Error");
				}
				

				e.printStackTrace();
				System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
			
			    Intent intent1 = new Intent();
	            intent1.putExtra(EXTRA_SAVE_RESULT_CODE, Activity.RESULT_CANCELED);
	            intent1.setAction("com.elvovik.peoplbrain.editor.guide.changed");
	            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("ERROR : " + e.getMessage());
				
			    final Intent intent1 = new Intent();
	            intent1.putExtra(EXTRA_SAVE_RESULT_CODE, Activity.RESULT_CANCELED);
	            intent1.setAction("com.elvovik.peoplbrain.editor.guide.changed");
	            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
			}
		} else {
			/** ENREGISTREMENT DANS LA BASE LOCALE HORS LIGNE **/
	
            final Intent intent1 = new Intent();
            // Offline, the guide is stored as given, and the result carries that same guide with
            // RESULT_OFFLINE_SAVED.
            SyncOffline.getInstance().set(this, howTo, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());

            intent1.putExtra(EXTRA_SAVE_RESULT_CODE, SaveActivity.RESULT_OFFLINE_SAVED);
            intent1.putExtra(SyncEditorOffline.EXTRA_PARENT_HOWTO, howTo);
            intent1.setAction("com.elvovik.peoplbrain.editor.guide.changed");
            
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
    	
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
        return binder;
    }
	
	/**
	 * Gère la sauvegarde
	 */
	@Override
	protected void onHandleIntent(Intent intent) {	
		// Order: the base handler runs first, then the start notice, then the save, so
		// SaveActivity shows the saving state before the result arrives.
		super.onHandleIntent(intent);
		broadcastServiceStarted();
		saveHowTo(intent);
	}
	
	
    private class ServiceBinder extends Binder {
      
    }

}
