/*
 * Runs a publish request for a guide (HowTo) behind a progress screen and reports the outcome as
 * the activity result. The caller's extras are read in onCreate, or restored from saved state.
 * callService checks required fields locally and, when they pass and the device is online, starts
 * PublishService with those values. The service's broadcasts, filtered by getIntentFilter and
 * routed by onReceiveParent, update the message, store the published guide offline or set an error
 * result, and finish the activity. Binding to the same service in onStart lets the activity act on
 * an outcome whose broadcast it missed, by reading the service's stored status.
 */
package com.elvovik.peoplbrain.editor.libraries.publish;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.progress.ProgressActivity;
import com.elvovik.peoplbrain.editor.libraries.save.SaveErrorParcelable;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class PublishActivity extends ProgressActivity {

	/**
	 * Result extra holding the ArrayList of SaveErrorParcelable that refreshTexts builds when
	 * local checks fail.
	 */
	public final static String EXTRA_ERROR = "peoplbrain.publish.extra.ERRORS";
	public final static String EXTRA_PUBLISH_MESSAGE = "publish.activity.extra.message";
	public final static String EXTRA_PUBLISH_STATUS = "publish.activity.extra.status";
	public final static String EXTRA_PUBLISH_HOWTO = "publish.activity.extra.howto";
	public final static String EXTRA_PUBLISH_USER = "publish.activity.extra.user";
	public final static String EXTRA_PUBLISH_NEW_IN_THIS_REVISION = "publish.activity.extra.new.in.this.revision";

	public final static String EXTRA_PUBLISH_FDA_REASON = "publish.activity.extra.fda.reason";
	public final static String EXTRA_PUBLISH_FDA_SECONDARY_PASSWORD = "publish.activity.extra.fda.secondary.password";

	/**
	 * Field tags put on each SaveErrorParcelable so the caller can tell which part of the guide an
	 * error refers to.
	 */
	public static final String ERROR_FIELD_GUIDE_NAME = "GUIDE_NAME";
	public static final String ERROR_FIELD_INFORMATIONS = "INFORMATIONS";
	public static final String ERROR_FIELD_PAGE_NAME = "PAGE_NAME";

	/**
	 * Publish inputs copied from the launch intent or saved state; message and status default to
	 * empty strings when the caller gives no extra for them.
	 */
	private String message = "";
	private String status = "";
	private HowTo howto = null;
	private User user = null;
	private HashMap<String, String> newInRevision = null;

	/**
	 * Optional fda values; the secondary password is added to the service intent only when it is
	 * non-null.
	 */
	private String fdaReason = null;
	private SecondaryPasswordObject secondaryPassword = null;

	/**
	 * Service instance obtained through PublishBinder once the bind made in onStart connects.
	 */
	private PublishService publishService;

	/**
	 * Publishes only when refreshTexts finds no error. Otherwise the activity finishes at once,
	 * leaving the RESULT_CANCELED result and error list that refreshTexts set.
	 */
	@Override
	public void callService(Context context) {
		if (refreshTexts()) {
			startPublishService(PublishService.ACTION_PUBLISH);
		} else {
			finish();
		}
	}

	/**
	 * Each check on the guide's information is skipped when its shared preference flag (such as
	 * "empty_category") is true, so those preferences turn a field from required to optional. With
	 * no howto no check runs and the method returns true. Failures are put into the activity's own
	 * launch intent, which is then set as the result.
	 */
	private boolean refreshTexts() {
		ArrayList<SaveErrorParcelable> errors = new ArrayList<SaveErrorParcelable>();
		Intent i = getIntent();

		if (howto != null) {
			// The array is sized to the language list so toArray fills it in place; a null list
			// leaves it empty, and the name loop then does nothing.
			String[] langs = new String[howto.getLangs() != null ? howto.getLangs().size() : 0];
			if (howto.getLangs() != null)
				langs = howto.getLangs().toArray(langs);

			// Vérifie qu'il y a bien un type de document
			if (!PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "empty_documenttype") && howto.getDocumenttype() == null) {
				errors.add(new SaveErrorParcelable(getResources().getString(R.string.peoplbrain_editor_saved_error_empty_documenttype), null, -1, ERROR_FIELD_INFORMATIONS));
			}

			// Vérifie qu'il y a bien une difficulté
			if (!PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "empty_difficulty") && howto.getDifficulty() == null) {
				errors.add(new SaveErrorParcelable(getResources().getString(R.string.peoplbrain_editor_saved_error_empty_difficulty), null, -1, ERROR_FIELD_INFORMATIONS));
			}

			// Vérifie qu'il y a bien une valeur de complétion
			if (!PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "empty_completion") && howto.getCompletion() == null) {
				errors.add(new SaveErrorParcelable(getResources().getString(R.string.peoplbrain_editor_saved_error_empty_completion), null, -1, ERROR_FIELD_INFORMATIONS));
			}

			// Vérifie qu'il y a bien une catégorie
			if (!PeoplbrainSharedPreferences.getBoolean(getApplicationContext(), "empty_category") && howto.getCategory() == null) {
				errors.add(new SaveErrorParcelable(getResources().getString(R.string.peoplbrain_editor_saved_error_empty_category), null, -1, ERROR_FIELD_INFORMATIONS));
			}

			// Vérifie qu'il y a bien un nom du guide pour chaque langues
			for (String lang : langs) {
				// A name missing from the map, or made only of spaces, counts as empty. Example:
				// langs [fr, en] with names {fr: "Guide", en: "  "} gives one GUIDE_NAME error
				// tagged "en".
				if ((howto.getName() == null) || (howto.getName().get(lang) == null) || ((howto.getName().get(lang) != null) && howto.getName().get(lang).trim().isEmpty())) {
					errors.add(new SaveErrorParcelable(getResources().getString(R.string.peoplbrain_editor_saved_error_name_in_lang, getLanguageName(lang)), lang, -1, ERROR_FIELD_GUIDE_NAME));
				}
			}

			if (errors.size() > 0) {
				i.putExtra(EXTRA_ERROR, errors);
				setResult(RESULT_CANCELED, i);
			}

		}
		return errors.size() == 0;
	}

	private String getLanguageName(String iso) {
		return GlobalUtils.getLangueNameByIso(iso);
	}

	/**
	 * Starts the service only when UtilsOffline reports the device online; offline, nothing is
	 * started and the activity stays on its progress screen. The fda reason and secondary password
	 * go under literal keys rather than PublishService constants, so those strings must match what
	 * the service side reads.
	 */
	private void startPublishService(String action) {
		if (UtilsOffline.isOnline(this)) {
			Intent intent = new Intent(this, PublishService.class);
			intent.putExtra(PublishService.EXTRA_MESSAGE, this.message);
			intent.putExtra(PublishService.EXTRA_STATUS, this.status);
			intent.putExtra(PublishService.EXTRA_HOWTO_ID, this.howto.getId());
			intent.putExtra(PublishService.EXTRA_ACTION, action);
			intent.putExtra(PublishService.EXTRA_HOWTO_REVISION_ID, this.howto.getRevisionId());
			intent.putExtra(PublishService.EXTRA_NEW_IN_REVISION, this.newInRevision);
			intent.putExtra("extra.fda.reason", fdaReason);
			if (secondaryPassword != null) {
				intent.putExtra("extra.secondary.password.object", secondaryPassword);
			}
			this.startService(intent);
		}
	}

	@Override
	public void configureTexts() {
		setTitleText(getResources().getString(R.string.peoplbrain_publish_activity_title));
		setProgressMessageString(getString(R.string.peoplbrain_publish_activity_starting));
		// Indeterminate because the service only broadcasts launched, published or error, never a
		// progress amount.
		getProgressBar().setIndeterminate(true);
	}

	@Override
	public IntentFilter getIntentFilter() {
		// These are the three actions PublishService broadcasts, and onReceiveParent dispatches on
		// exactly these.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PublishService.ACTION_PUBLISH_LAUNCHED);
		intentFilter.addAction(PublishService.ACTION_PUBLISH_PUBLISHED);
		intentFilter.addAction(PublishService.ACTION_PUBLISH_ERROR);
		return intentFilter;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A fresh launch reads the caller's extras; a recreation reads the keys written in
		// onSaveInstanceState, so the two sets of key strings must stay in step.
		if (savedInstanceState == null) {
			// Retrieve message and status
			if ((getIntent().getExtras() != null)) {
				if (getIntent().hasExtra(EXTRA_PUBLISH_MESSAGE)) {
					this.message = getIntent().getStringExtra(EXTRA_PUBLISH_MESSAGE);
				}
				if (getIntent().hasExtra(EXTRA_PUBLISH_STATUS)) {
					this.status = getIntent().getStringExtra(EXTRA_PUBLISH_STATUS);
				}
				if (getIntent().hasExtra(EXTRA_PUBLISH_HOWTO)) {
					this.howto = (HowTo) getIntent().getSerializableExtra(EXTRA_PUBLISH_HOWTO);
				}
				if (getIntent().hasExtra(EXTRA_PUBLISH_USER)) {
					this.user = (User) getIntent().getSerializableExtra(EXTRA_PUBLISH_USER);
				}
				if (getIntent().hasExtra(EXTRA_PUBLISH_NEW_IN_THIS_REVISION)) {
					this.newInRevision = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_PUBLISH_NEW_IN_THIS_REVISION);
				}
				if (getIntent().hasExtra(EXTRA_PUBLISH_FDA_REASON)) {
					this.fdaReason = getIntent().getStringExtra(EXTRA_PUBLISH_FDA_REASON);
				}
				if (getIntent().hasExtra(EXTRA_PUBLISH_FDA_SECONDARY_PASSWORD)) {
					this.secondaryPassword = (SecondaryPasswordObject) getIntent().getSerializableExtra(EXTRA_PUBLISH_FDA_SECONDARY_PASSWORD);
				}
			}
		} else {
			// Retrieve current values
			if (savedInstanceState.containsKey("save.instance.message")) {
				this.message = savedInstanceState.getString("save.instance.message");
			}
			if (savedInstanceState.containsKey("save.instance.status")) {
				this.status = savedInstanceState.getString("save.instance.status");
			}
			if (savedInstanceState.containsKey("save.instance.howto")) {
				this.howto = (HowTo) savedInstanceState.getSerializable("save.instance.howto");
			}
			if (savedInstanceState.containsKey("save.instance.user")) {
				this.user = (User) savedInstanceState.getSerializable("save.instance.user");
			}
			if (savedInstanceState.containsKey("save.instance.new.in.this.revision")) {
				this.newInRevision = (HashMap<String, String>) savedInstanceState.getSerializable("save.instance.new.in.this.revision");
			}
			if (savedInstanceState.containsKey("save.instance.fda.reason")) {
				this.fdaReason = savedInstanceState.getString("save.instance.fda.reason");
			}
			if (savedInstanceState.containsKey("save.instance.fda.secondary.password")) {
				this.secondaryPassword = (SecondaryPasswordObject) savedInstanceState.getSerializable("save.instance.fda.secondary.password");
			}
		}
		// Runs after the fields are filled, so anything the base class calls during its own
		// onCreate already sees them.
		super.onCreate(savedInstanceState);
	}

	private void bindViews() {
		// Shown when the service reports that it has started handling the intent.
		messageView.setText(getString(R.string.peoplbrain_publish_activity_in_progress));
	}

	/**
	 * Sets a RESULT_CANCELED result whose content depends on the error type, then finishes in
	 * every case, even when no error extra is present. A PeoplbrainRequestException adds the
	 * server response's error code under "ERROR". Any other PeoplbrainException gives an empty
	 * result intent, and anything else gives a result with no data.
	 */
	private void onPublishErrorIntent(Intent intent) {
		if (null != intent && intent.hasExtra(PublishService.EXTRA_PUBLISH_ERRORS)) {

			if (intent.getSerializableExtra(PublishService.EXTRA_PUBLISH_ERRORS) != null && intent.getSerializableExtra(PublishService.EXTRA_PUBLISH_ERRORS) instanceof PeoplbrainException) {
				PeoplbrainException error = (PeoplbrainException) intent.getSerializableExtra(PublishService.EXTRA_PUBLISH_ERRORS);
				if(error instanceof PeoplbrainRequestException) {
					System.err.println("PublishActivity Error");
				}
				error.printStackTrace();
				System.err.println("PEOPLBRAIN ERROR : " + error.getMessage());

				Intent resultIntent = new Intent();
				if(error instanceof PeoplbrainRequestException) {
					resultIntent.putExtra("ERROR", ((PeoplbrainRequestException)error).getResponse().getErrorCode());
				}
				setResult(RESULT_CANCELED, resultIntent);
			} else {
				Exception e = (Exception) intent.getSerializableExtra(PublishService.EXTRA_PUBLISH_ERRORS);
				e.printStackTrace();
				System.out.println("ERROR : " + e.getMessage());

				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}

	/**
	 * Replaces the stored offline copy, then hands the published guide back both as a local
	 * broadcast and as the RESULT_OK result. Without the publish object extra nothing happens and
	 * the activity stays open.
	 */
	private void handlePublishedIntent(final Intent intent) {
		if (null != intent && intent.hasExtra(PublishService.EXTRA_PUBLISH_OBJECT)) {
			HowTo newHowTo = (HowTo) intent.getSerializableExtra(PublishService.EXTRA_PUBLISH_OBJECT);

			// When the published guide keeps the edited guide's id, this user's old offline entry
			// keyed "HowTo/<id>" (for example "HowTo/42") is removed before the new guide is
			// stored.
			if ((this.howto != null && this.howto.getId() != null && newHowTo != null && newHowTo.getId() != null && this.howto.getId().equals(newHowTo.getId()))) {
				SyncOffline.getInstance().unset(this, HowTo.class.getSimpleName() + "/" + this.howto.getId(), this.user.getId());
			}

			SyncOffline.getInstance().set(this, newHowTo, this.user.getId());

			final Intent result = new Intent();
			result.putExtra("com.elvovik.peoplbrain.editor.libraries.offline.howto", newHowTo);

			// Receivers registered for this action through LocalBroadcastManager get the new
			// guide; the broadcast stays inside this process.
			result.setAction("com.elvovik.peoplbrain.editor.guide.changed");
			LocalBroadcastManager.getInstance(this).sendBroadcast(result);

			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	public void onReceiveParent(Context context, Intent intent) {
		// A null action, or one outside the three filtered actions, is ignored.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(PublishService.ACTION_PUBLISH_LAUNCHED)) {
				bindViews();
			} else if (intent.getAction().equals(PublishService.ACTION_PUBLISH_PUBLISHED)) {
				handlePublishedIntent(intent);
			} else if (intent.getAction().equals(PublishService.ACTION_PUBLISH_ERROR)) {
				onPublishErrorIntent(intent);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Null fields are written too; they come back as null because onCreate only checks that
		// the key exists.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("save.instance.message", this.message);
		savedInstanceState.putString("save.instance.status", this.status);
		savedInstanceState.putSerializable("save.instance.howto", this.howto);
		savedInstanceState.putSerializable("save.instance.user", this.user);
		savedInstanceState.putSerializable("save.instance.new.in.this.revision", this.newInRevision);
		savedInstanceState.putString("save.instance.fda.reason", this.fdaReason);
		savedInstanceState.putSerializable("save.instance.fda.secondary.password", this.secondaryPassword);
	}

	private boolean bound = false;
	/**
	 * Reads the service's stored status on connect, so an outcome broadcast while this activity
	 * was stopped or being recreated is still acted on. A published status replays
	 * handlePublishedIntent with getNewHowto. An error status cancels without error details, which
	 * the service does not keep. The initial status 0 matches no case and changes nothing.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to PublishService, cast the IBinder and get
			// PublishService instance
			PublishService.PublishBinder binder = (PublishService.PublishBinder) service;
			publishService = binder.getInstance();
			final Intent result = new Intent();
			if (publishService.getServiceStatus() != null) {
				switch (publishService.getServiceStatus()) {
				case PublishService.SERVICE_LAUNCHED:
					// Reset message
					PublishActivity.this.getMessageView().setText(PublishActivity.this.getString(R.string.peoplbrain_publish_activity_in_progress));
					break;
				case PublishService.SERVICE_PUBLISHED:
					result.putExtra(PublishService.EXTRA_PUBLISH_OBJECT, publishService.getNewHowto());
					handlePublishedIntent(result);
					break;
				case PublishService.SERVICE_ERROR:
					setResult(RESULT_CANCELED);
					finish();
					break;
				}

			}
			// bound is also set when binding starts, so onStop unbinds even before a connection happened.
			bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The binding stays registered until onStop unbinds it.
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, PublishService.class);
		// BIND_AUTO_CREATE creates the service when it isn't running; a service created only by
		// this bind has handled no intent and reports status 0.
		bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}
}
