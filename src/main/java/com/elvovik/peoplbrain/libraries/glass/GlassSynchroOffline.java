package com.elvovik.peoplbrain.libraries.glass;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.player.libraries.offline.synchronization.SyncOfflineService;

/**
 * Dialog-style screen that starts the offline sync service once and stays open until that service
 * broadcasts its finish, then closes with RESULT_OK. A click that onClick sees as the negative
 * button closes it with RESULT_CANCELED instead.
 */
public class GlassSynchroOffline extends AppCompatActivity implements View.OnClickListener {
	private String progressTitle = null;
	private String progressText = null;
	private String alertTitle = null;
	private String alertText = null;
	private String duplicateText = null;
	private String cancelText = null;
	private boolean syncRunning = false;

	private TextView titleView, messageView;
	private ProgressBar progressBar;
	private Button positiveButton, negativeButton;

	private SynchroOfflineReceiver syncReceiver;

	/**
	 * Register to several broadcast message with ACTION.
	 */
	private void registerSyncReceiver() {
		// Does nothing while syncReceiver is null, so onCreate must create the receiver before
		// calling this. Only broadcasts sent through the same LocalBroadcastManager reach it.
		if (syncReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION.CURRENT.ELEMENT");
			filter.addAction("ACTION.START.SERVICE");
			filter.addAction("ACTION.FINISH.SERVICE");
			filter.addAction("ACTION.DROP.PROGRESS");
			filter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");
			LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
		}
	}

	/**
	 * Check if service still running or not.
	 *
	 * @param serviceClass the service class.
	 * @return true if the service still running and false if not.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the fully qualified class name. Integer.MAX_VALUE removes the cap on returned
		// entries. From Android 8 onward this lists only the caller's own services.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			if (serviceClass.getName().equals(service.service.getClassName()))
				return true;
		return false;
	}

	/**
	 * Bind all views.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title_synchro_offline);
		messageView = (TextView) findViewById(R.id.message_synchro_offline);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_synchro_offline);
		positiveButton = (Button) findViewById(R.id.button_positive_synchro_offline);
		negativeButton = (Button) findViewById(R.id.button_negative_synchro_offline);
	}

	/**
	 * Set the progress title.
	 *
	 * @param progressTitle the progress title.
	 */
	private void setProgressTitle(String progressTitle) {
		this.progressTitle = progressTitle;
	}

	/**
	 * Load all strings.
	 */
	private void loadStrings() {
		setProgressTitle(getResources().getString(R.string.picomto_synchronize_progress_dialog_title));
		setProgressText(getString(R.string.picomto_synchronize_progress_dialog_text));
		setAlertTitle(getResources().getString(R.string.picomto_synchronize_alert_dialog_title));
		setAlertText(getResources().getString(R.string.picomto_synchronize_alert_dialog_text));
		setDuplicateText(getString(R.string.picomto_synchronize_alert_dialog_duplicate));
		setCancelText(getString(R.string.picomto_synchronize_alert_dialog_cancel));
	}

	/**
	 * Set the alert title.
	 *
	 * @param alertTitle the alert title.
	 */
	private void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}

	/**
	 * Update views with strings.
	 */
	private void updateViews() {
		// Update title
		if (titleView != null) {
			// A null string hides the view with GONE so it takes no layout space.
			if (getProgressTitle() != null) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(getProgressTitle());
			} else
				titleView.setVisibility(View.GONE);
		}

		// Update message
		if (messageView != null) {
			if (getProgressText() != null) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(getProgressText());
			} else
				messageView.setVisibility(View.GONE);
		}

		// Update positive button
		if (positiveButton != null)
			positiveButton.setVisibility(View.GONE);

		// Update negative button
		if (negativeButton != null)
			negativeButton.setVisibility(View.GONE);

		// Update progress view
		if (progressBar != null) {
			// Both buttons stay hidden and the bar is indeterminate, so the user sees only a
			// spinner until the finish broadcast arrives.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
		}
	}

	/**
	 * Set the alert text.
	 *
	 * @param alertText the alert text.
	 */
	private void setAlertText(String alertText) {
		this.alertText = alertText;
	}

	/**
	 * Finish the synchronization.
	 */
	private void finishSync() {
		// The result is set before finish() so the caller receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
		syncRunning = false;
	}

	/**
	 * Set the duplicate text.
	 *
	 * @param duplicateText the duplicate text.
	 */
	private void setDuplicateText(String duplicateText) {
		this.duplicateText = duplicateText;
	}

	/**
	 * Get the progress title.
	 *
	 * @return the progress title.
	 */
	private String getProgressTitle() {
		return progressTitle;
	}

	/**
	 * Set the cancel text for button.
	 *
	 * @param cancelText the cancel text.
	 */
	private void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	/**
	 * Get the progress text.
	 *
	 * @return the progress text.
	 */
	private String getProgressText() {
		return progressText;
	}

	/**
	 * Set the progress text.
	 *
	 * @param progressText the progress text.
	 */
	private void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	/**
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) {
		if (v == negativeButton) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picomto_offline_sync_layout);
		// Touching outside does not dismiss, so the screen ends only on the finish broadcast or a
		// cancel click.
		setFinishOnTouchOutside(false);

		// Bind views.
		bindViews();

		setTitle("");

		// Prepare receiver.
		syncReceiver = new SynchroOfflineReceiver();
		// Registered before the service is started, so a fast finish broadcast is not missed.
		registerSyncReceiver();

		// Load strings.
		loadStrings();

		// Check current state
		// by default, we assume that the sync is not running.
		if (savedInstanceState != null && savedInstanceState.containsKey("state"))
			syncRunning = savedInstanceState.getBoolean("state");

		// if the service is not alive, we can launch the sync.
		if (!isServiceRunning(SyncOfflineService.class)) {
			// A sync starts whenever the service is not already alive, even if a running sync was
			// saved before recreation, since that sync has ended without this screen seeing it.
			// Otherwise the screen just shows the spinner again and waits for the finish broadcast.
			updateViews();
			// Set before starting, so onSaveInstanceState stores true.
			syncRunning = true;
			SyncOfflineService.startNewSyncOffline(getApplicationContext());
		} else {
			updateViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it LocalBroadcastManager keeps a
		// reference to the destroyed activity.
		if (syncReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key "state" must match the one read back in onCreate.
		super.onSaveInstanceState(outState);
		// Save current synchronisation state in order to recreate.
		outState.putBoolean("state", syncRunning);
	}

	/**
	 * BroadcastReceiver overriding to dispatch sync offline message.
	 *
	 */
	public class SynchroOfflineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no action are ignored.
			if (intent == null || intent.getAction() == null)
				return;
			else {
				if (intent.getAction().equals("ACTION.START.SERVICE")) {
					if (intent.getExtras() != null && intent.getExtras().containsKey("picomto.synchro.offline.additional.info")) {
						if (intent.hasExtra("EXTRA.START.CLASS")) {
							intent.getSerializableExtra("EXTRA.START.CLASS")
									.equals(SyncOfflineService.class);
						}
					}
				} else if (intent.getAction().equals("ACTION.FINISH.SERVICE")) {
					// Closes only when the finish broadcast carries the additional-info extra and
					// names SyncOfflineService as its class. Finish broadcasts for other services
					// leave the screen open.
					if (intent.getExtras() != null && intent.getExtras().containsKey("picomto.synchro.offline.additional.info")) {
						if (intent.hasExtra("EXTRA.FINISH.CLASS")
								&& intent.getSerializableExtra("EXTRA.FINISH.CLASS").equals(SyncOfflineService.class)) {
							finishSync();
						}
					}
				}
			}
		}
	}
}
