/*
 * Performs a publish request for each handled intent and announces its progress through local
 * broadcasts. onHandleIntent first broadcasts launched. Then processIntent copies the intent's
 * extras into fields, builds a HowToService from the client session and, for ACTION_PUBLISH, runs
 * doPublish. doPublish broadcasts published with the returned guide, or error with the exception.
 * Each broadcast also records a status code and the published guide is kept in newHowto, so an
 * activity bound through PublishBinder can read the last outcome.
 */
package com.elvovik.peoplbrain.editor.libraries.publish;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.IntentErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

import java.util.HashMap;

public class PublishService extends IntentErrorHandlerService {

	public static final String SERVICE_NAME = "PublishService";

	public static final String EXTRA_MESSAGE = "extra.publish.message";
	public static final String EXTRA_STATUS = "extra.publish.status";
	public static final String EXTRA_HOWTO_ID = "extra.publish.howto.id";
	public static final String EXTRA_HOWTO_REVISION_ID = "extra.publish.howto.revision.id";
	public static final String EXTRA_ACTION = "extra.publish.action";
	public static final String EXTRA_NEW_IN_REVISION = "extra.publish.new.in.this.revision";

	/**
	 * Extras of the outgoing broadcasts; EXTRA_PUBLISH_ERRORS carries the exception object itself,
	 * serialized into the intent.
	 */
	public static final String EXTRA_PUBLISH_OBJECT = "PublishService.Extra.PUBLISH.OBJECT";
	public static final String EXTRA_PUBLISH_ERRORS = "PublishService.Extra.PUBLISH_ERRORS";

	public static final String ACTION_PUBLISH_LAUNCHED = "ACTION.PUBLISH.LAUNCHED";
	public static final String ACTION_PUBLISH_PUBLISHED = "ACTION.PUBLISH.PUBLISHED";
	public static final String ACTION_PUBLISH_ERROR = "ACTION.PUBLISH.ERROR";

	public static final String ACTION_PUBLISH = "action.publish";

	/**
	 * The fields keep their values across intents, so an intent lacking an extra reuses the value
	 * left by an earlier one.
	 */
	private String message = null;
	private String status = null;
	private Long howtoId = null;
	private Long revisionId = null;
	private HowTo newHowto = null;

	private HashMap<String, String> newInRevision = null;
	private HowToService howToService;

	private final IBinder binder = new PublishBinder();

	/**
	 * Values of serviceStatus, which starts at 0, a value matching none of them, until the first
	 * intent is handled.
	 */
	public static final int SERVICE_LAUNCHED = 1;
	public static final int SERVICE_PUBLISHED = 2;
	public static final int SERVICE_ERROR = 3;

	private Integer serviceStatus = 0;

	/**
	 * Returns the service itself; the activity casts the IBinder back to this class, which only
	 * works for a bind within the same process.
	 */
	public class PublishBinder extends Binder {

		public PublishService getInstance() {
			return PublishService.this;
		}

	}

	public PublishService() {
		super(SERVICE_NAME);
	}

	public PublishService(String name) {
		super(name);
	}

	/**
	 * Optional parts are set only when non-null; getReason and getSecondaryPasswordObject come
	 * from IntentErrorHandlerService. newHowto is stored before broadcastPublished, so a bound
	 * client calling getNewHowto after seeing the new status gets the same guide. Both catch
	 * branches end in broadcastError and differ only in the log stream.
	 */
	private void doPublish() {
		try {
			com.elvovik.peoplbrain.service.HowToService.Publish publish = this.howToService.publish(this.howtoId, this.revisionId, this.status, this.message);
			if (newInRevision != null) {
				publish.setNewInRevision(this.newInRevision);
			}
			if (getReason() != null) {
				publish.setFdaReason(getReason());
			}
			if (getSecondaryPasswordObject() != null) {
				publish.setFdaSecondaryPassword(getSecondaryPasswordObject());
			}

			newHowto = (HowTo) publish.setUserSession(PeoplbrainUserSession.getInstance().getUser(this)).setCallbackParameterContext(this).execute();
			broadcastPublished(newHowto);
		} catch (PeoplbrainException e) {
			e.printStackTrace();
			System.err.println("PEOPLBRAIN ERROR : " + e.getMessage());
			broadcastError(e);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ERROR : " + e.getMessage());
			broadcastError(e);
		}

	}

	@SuppressWarnings("unchecked")
	private void processIntent(Intent intent) {
		System.out.println("PublishService : starting..." + this);
		if ((intent != null) && (intent.getExtras() != null)) {
			if (intent.getExtras().containsKey(EXTRA_MESSAGE)) {
				this.message = intent.getExtras().getString(EXTRA_MESSAGE);
			}
			// getLong yields a primitive, so howtoId and revisionId become non-null once their
			// extras are present.
			if (intent.getExtras().containsKey(EXTRA_HOWTO_ID)) {
				this.howtoId = intent.getExtras().getLong(EXTRA_HOWTO_ID);
			}
			if (intent.getExtras().containsKey(EXTRA_HOWTO_REVISION_ID)) {
				this.revisionId = intent.getExtras().getLong(EXTRA_HOWTO_REVISION_ID);
			}
			if (intent.getExtras().containsKey(EXTRA_STATUS)) {
				this.status = intent.getExtras().getString(EXTRA_STATUS);
			}

			if (intent.getExtras().containsKey(EXTRA_NEW_IN_REVISION)) {
				this.newInRevision = (HashMap<String, String>) intent.getExtras().getSerializable(EXTRA_NEW_IN_REVISION);
			}

			// Built before the action is checked, from the client of the shared session.
			howToService = new HowToService(PeoplbrainClientSession.getInstance().getClient(this));
			// Only ACTION_PUBLISH reaches doPublish. A null, missing or unknown action returns
			// without a further broadcast, leaving the status at SERVICE_LAUNCHED.
			if (intent.getExtras().containsKey(EXTRA_ACTION)) {
				String action = intent.getExtras().getString(EXTRA_ACTION);
				if (action == null)
					return;
				String actionString = null;
				switch (action) {
				case ACTION_PUBLISH:
					actionString = ACTION_PUBLISH;
					break;
				default:
					break;
				}

				if (actionString == null)
					return;
				switch (actionString) {
				case ACTION_PUBLISH:
					Log.i(SERVICE_NAME, actionString);
					doPublish();
					break;
				}
			}

		}
	}

	private void broadcastPublished(HowTo newHowto) {
		// Each broadcast method sets the status before sending, so a bound client that queries
		// after receiving the broadcast sees the matching code.
		setServiceStatus(SERVICE_PUBLISHED);
		Intent intent = new Intent();
		intent.setAction(ACTION_PUBLISH_PUBLISHED);
		intent.putExtra(EXTRA_PUBLISH_OBJECT, newHowto);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastError(Exception e) {
		setServiceStatus(SERVICE_ERROR);
		Intent intent = new Intent();
		intent.setAction(ACTION_PUBLISH_ERROR);
		intent.putExtra(EXTRA_PUBLISH_ERRORS, e);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	private void setServiceStatus(int serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	private void broadcastLaunched() {
		setServiceStatus(SERVICE_LAUNCHED);
		Intent intent = new Intent();
		intent.setAction(ACTION_PUBLISH_LAUNCHED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public HowTo getNewHowto() {
		return newHowto;
	}

	public Integer getServiceStatus() {
		return serviceStatus;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		// The launched broadcast goes out before any extra is read, even for an intent that ends
		// up doing nothing.
		broadcastLaunched();
		processIntent(intent);
	}

}
