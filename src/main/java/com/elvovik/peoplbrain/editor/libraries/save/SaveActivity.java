/*
 * Dialog-style activity that drives a guide save in three stages. In onStart it binds
 * AddMediaService and waits until adding media is finished. It then binds UploadMediaService for
 * the guide's id and starts it if it is idle. Once uploads are done and an updated guide has
 * arrived, it starts SaveService with that guide. Progress and results come back as local
 * broadcasts, and three receivers turn them into message text and progress-bar updates. The flags
 * mediaAllAdded, mediaAllUploaded, uploadStarted and saveStarted gate the stage changes, so one
 * activity instance starts SaveService at most once. When the save result arrives, the activity
 * returns it as its result and finishes.
 */
package com.elvovik.peoplbrain.editor.libraries.save;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.offline.AddMediaService;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;

import java.util.HashMap;

public class SaveActivity extends Activity {


	/**
	 * Result code that SaveService sends when it stores the guide locally for lack of network; it
	 * is passed on unchanged as this activity's result code.
	 */
	public static final int RESULT_OFFLINE_SAVED = 14515;
	
	public static final String EXTRA_SAVE_HOWTO = "save.activity.extra.howto";
	public static final String EXTRA_SAVE_USER = "save.activity.extra.user";
	public static final String EXTRA_SAVE_MESSAGE = "save.activity.extra.message";
	public static final String EXTRA_SAVE_STATUS = "save.activity.extra.status";
	
	/**
	 * The map read under this key is passed back unchanged in the result intent.
	 */
	public static final String EXTRA_SAVE_NEW_IN_THIS_REVISION = "save.activity.extra.new.in.this.version";
	
	private TextView titleView;
	private TextView messageView;
	private ProgressBar progressBar;

	
	/**
	 * howTo, user, message, status and newInThisVersion come from the launch intent or from the
	 * saved bundle. They are written back in onSaveInstanceState, and message, status and
	 * newInThisVersion are also copied into the result intent.
	 */
	private HowTo howTo;
	private User user;
	private String message = null;
	private String status = null;
	private HashMap<String, String> newInThisVersion;
		
	private UploadMediaService uploadService;
	private AddMediaService addMediaService;
	
	private ServiceConnection uploadConnection;
	private ServiceConnection addMediaConnection;
	
	/**
	 * These hold the return value of bindService; onStop unbinds a connection only when its flag
	 * is true.
	 */
	private boolean uploadBound = false;
	private boolean addMediaBound = false;

	/**
	 * Stage flags: saveStarted prevents a second SaveService start. mediaAllAdded is set on entry
	 * to the upload stage. mediaAllUploaded is set when UploadMediaService reports it has
	 * finished. uploadStarted records that this activity started the upload service itself.
	 */
	private boolean saveStarted = false;
	private boolean mediaAllAdded = false;
	private boolean mediaAllUploaded = false;
	private boolean uploadStarted = false;

	private MediaProgressUploadReceiver progressReceiver;
	private SaveServiceReceiver saveServiceReceiver;
	private MediaReceiver mediaReceiver;
	
	/**
	 * Lance la sauvegarde du guide via le service
	 */
	private void startSave() {

		System.out.println("SAVEACTIVITY: D\u00e9marrage de la sauvegarde");

		
		// The flag is set before startService so that the callers, which both check !saveStarted,
		// cannot trigger a second save.
		saveStarted = true;
		Intent intent = new Intent(SaveActivity.this, SaveService.class);
		// At this point howTo is the guide from the latest guide.updated broadcast if one arrived,
		// otherwise the one from the launch intent or the saved state.
		intent.putExtra(SaveService.EXTRA_HOWTO, howTo);
		startService(intent);
	}
	
	/**
	 * A value of 100 or more switches the bar to indeterminate and shows the "update progress"
	 * text; lower values show a determinate bar. For example, 42 sets the bar at 42.
	 */
	private void updateProgress(int progress) {
        if (progress >= 100) {
            progressBar.setIndeterminate(true);
            messageView.setText(getString(R.string.peoplbrain_save_activity_update_progress));
        } else {
            progressBar.setProgress(progress);
            progressBar.setIndeterminate(false);
        }
    }
	
	/**
	 * current is zero-based and shown one-based: current 2 with nbMedia 5 displays "3/5".
	 */
	private void updateMediaProgress(int current, int nbMedia) {
		System.out.println("SaveActivity: UpdateMedia : " + (current + 1) + "/" + nbMedia);
		messageView.setText(getString(R.string.peoplbrain_save_activity_update_add_media, current + 1, nbMedia));
	}
    
	/**
	 * Entry to the upload stage. It marks all media as added and only binds the upload service;
	 * the service is started in onServiceConnected when it reports no work in progress. It reads
	 * howTo and user, so both must be non-null here.
	 */
	private void bindUploadService() {
		System.out.println("SAVEACTIVITY: Tous les m\u00e9dias ont \u00e9t\u00e9 ajout\u00e9s");

		
		mediaAllAdded = true;
		
		Intent intent = new Intent(SaveActivity.this, UploadMediaService.class);
		intent.putExtra(SyncEditorOffline.EXTRA_PARENT_HOWTO_ID, howTo.getId());
		intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", user.getId());
		uploadBound = bindService(intent, uploadConnection, Context.BIND_AUTO_CREATE);
	}
    
	/**
	 * Same zero-based to one-based display as updateMediaProgress, using the upload message
	 * string.
	 */
	private void updateUploadProgress(int current, int nbMedia) {
		System.out.println("SAVEACTIVITY: ChangedUpload : " + (current + 1) + "/" + nbMedia);
		messageView.setText(getString(R.string.peoplbrain_save_activity_update_changed_upload, current + 1, nbMedia));
	}
    
    /**
     * The save is started here only if this activity started the upload itself. Otherwise the
     * guide.updated broadcast starts it later, which is why mediaAllUploaded is recorded for that
     * path.
     */
    private void onUploadComplete() {
    	System.out.println("SAVEACTIVITY: Tous les m\u00e9dias ont \u00e9t\u00e9 upload\u00e9s");

    	
    	if (mediaAllAdded && uploadStarted && ! saveStarted) {
    		startSave();
    	}
    	
    	mediaAllUploaded = true;
    }
    
    /**
     * Enregistrement des broadcast receivers
     */
    private void registerReceivers() {
    	// All three receivers are created in onCreate before this call, so each null check passes
    	// there.
    	if (progressReceiver != null) {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("ACTION.CURRENT.ELEMENT");
	        filter.addAction("ACTION.FINISH.SERVICE");
			filter.addAction("ACTION.DROP.PROGRESS");
	        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);
    	}
        
        if (saveServiceReceiver != null) {
	        IntentFilter filter = new IntentFilter();
	        // Besides the save result and the start notice, this receiver takes guide.updated,
	        // which carries a replacement guide under SyncEditorOffline.EXTRA_PARENT_HOWTO.
	        filter.addAction(SaveService.ACTION_START_SERVICE);
			filter.addAction("com.elvovik.peoplbrain.editor.guide.changed");
			filter.addAction("com.elvovik.peoplbrain.editor.guide.updated");
	        LocalBroadcastManager.getInstance(this).registerReceiver(saveServiceReceiver, filter);
        }
        
        if (mediaReceiver != null) {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("ACTION.MEDIA.UPLOADED");
	        filter.addAction("ACTION.MEDIA.FINISHED");
	        filter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");
	        LocalBroadcastManager.getInstance(this).registerReceiver(mediaReceiver, filter);	
        }
    }
    
    /**
     * Libère les ressources des broadcast receivers
     */
    private void unregisterReceivers() {
    	// Pairs with registration in onCreate; the receivers stay registered while the activity is
    	// stopped and are removed only in onDestroy.
    	if (progressReceiver != null) {
    		LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);	
    	}
        
        if (saveServiceReceiver != null) {
		    LocalBroadcastManager.getInstance(this).unregisterReceiver(saveServiceReceiver);
        }
        
        if (mediaReceiver != null) {
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaReceiver);
        }
    }
	
    private void findViews() {
    	// The view ids come from the player module's R class, while the layout and strings come
    	// from the editor's R.
    	titleView = (TextView) findViewById(com.elvovik.peoplbrain.player.R.id.title);
    	messageView = (TextView) findViewById(com.elvovik.peoplbrain.player.R.id.message);
    	progressBar = (ProgressBar) findViewById(com.elvovik.peoplbrain.player.R.id.progressbar);
    }
    
    private void showInitialState() {
    	if (titleView != null) {
    		titleView.setVisibility(View.VISIBLE);
    		titleView.setText(getResources().getString(R.string.peoplbrain_editor_activity_save_title));
    	}
    	if (messageView != null) {
    		messageView.setVisibility(View.VISIBLE);
    		messageView.setText(getString(R.string.peoplbrain_save_activity_starting));
    	}

    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.peoplbrain_progress_dialog);

        // A touch outside the dialog-style window does not finish the activity, so the save flow
        // cannot be dismissed that way.
        setFinishOnTouchOutside(false);
        
        findViews();
        showInitialState();
        
        saveServiceReceiver = new SaveServiceReceiver();
        progressReceiver = new MediaProgressUploadReceiver();
        mediaReceiver = new MediaReceiver();

        // On a fresh launch the data comes from the intent. On recreation it comes from the bundle
        // keys written in onSaveInstanceState. howTo is read without a presence check, while the
        // other fields keep their defaults when absent.
        if (savedInstanceState == null) {
        	if (getIntent() != null && getIntent().getExtras() != null) {
        		howTo = (HowTo) getIntent().getSerializableExtra(EXTRA_SAVE_HOWTO);
        		if (getIntent().hasExtra(EXTRA_SAVE_USER)) {
        			user = (User) getIntent().getSerializableExtra(EXTRA_SAVE_USER);
        		}
        		if (getIntent().hasExtra(EXTRA_SAVE_MESSAGE)) {
        			message = getIntent().getStringExtra(EXTRA_SAVE_MESSAGE);
        		}
        		if (getIntent().hasExtra(EXTRA_SAVE_STATUS)) {
        			status = getIntent().getStringExtra(EXTRA_SAVE_STATUS);
        		}
        		if (getIntent().hasExtra(EXTRA_SAVE_NEW_IN_THIS_REVISION)) {
        			newInThisVersion = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_SAVE_NEW_IN_THIS_REVISION);
        		}
        	}
        } else {
        	if (savedInstanceState.containsKey("save.activity.save.instance.status")) {
        		status = savedInstanceState.getString("save.activity.save.instance.status");
        	}
        	if (savedInstanceState.containsKey("save.activity.save.instance.message")) {
        		message = savedInstanceState.getString("save.activity.save.instance.message");
        	}
        	if (savedInstanceState.containsKey("save.activity.save.instance.howto")) {
        		howTo = (HowTo) savedInstanceState.getSerializable("save.activity.save.instance.howto");
        	}
        	if (savedInstanceState.containsKey("save.activity.save.instance.user")) {
            	user = (User) savedInstanceState.getSerializable("save.activity.save.instance.user");
        	}
        	if (savedInstanceState.containsKey("save.activity.save.instance.new.in.this.version")) {
        		newInThisVersion = (HashMap<String, String>) savedInstanceState.getSerializable("save.activity.save.instance.new.in.this.version");
        	}

        }
        
        // Receivers are registered before the connections are built. Both connections are created
        // in onCreate, so they exist before onStart binds.
        registerReceivers();

    	// On connect: when the service reports a current task of 0 or more and a count above 0, it
    	// is already working, so only its progress is shown (current 0 of 3 shows "1/3").
    	// Otherwise this activity marks uploadStarted and starts it with the guide id.
    	uploadConnection = new ServiceConnection() {
    		
    	@Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            
        	SyncEditorOffline.getInstance().setClient(PeoplbrainClientSession.getInstance().getClient(getApplicationContext()));

            UploadMediaService.SaveBinder binder = (UploadMediaService.SaveBinder) service;
            uploadService = binder.getInstance();
            uploadBound = true;
            if (uploadService.getCurrentTasks() >= 0 && uploadService.getNbTasks() > 0) {
            	updateUploadProgress(uploadService.getCurrentTasks(), uploadService.getNbTasks());
            } else {
            	uploadStarted = true;
            	Intent intent = new Intent(getApplicationContext(), UploadMediaService.class);
            	intent.putExtra(SyncEditorOffline.EXTRA_PARENT_HOWTO_ID, howTo.getId());
            	startService(intent);
            } 
    	}

    	@Override
        public void onServiceDisconnected(ComponentName arg0) {
    		// The binding stays registered until onStop unbinds it.
        }
	    };
    	
    	// On connect: a current media of 0 or more with a count above 0 means media are still
    	// being added, so progress is shown and the activity waits for ACTION.MEDIA.FINISHED.
    	// Otherwise it moves straight to the upload stage.
    	addMediaConnection = new ServiceConnection() {
    		
        	@Override
            public void onServiceConnected(ComponentName className,
                    IBinder service) {
                // We've bound to the service, cast the IBinder and get the service instance
                
                AddMediaService.AddMediaBinder binder = (AddMediaService.AddMediaBinder) service;
                addMediaService = binder.getInstance();
                addMediaBound = true;
                if (addMediaService.getCurrentMedia() >= 0 && addMediaService.getMediaCount() > 0) {
                	updateMediaProgress(addMediaService.getCurrentMedia(), addMediaService.getMediaCount());
                } else {
                	bindUploadService();
                } 
        	}

        	@Override
            public void onServiceDisconnected(ComponentName arg0) {
        		// The binding stays registered until onStop unbinds it.
            }
    	    };

        
	}

		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers are removed only after super.onDestroy, so broadcasts are still handled up to
		// that point.
		unregisterReceivers();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-null fields are saved; the keys match the ones read back in onCreate.
		super.onSaveInstanceState(outState);
		if (message != null) {
			outState.putString("save.activity.save.instance.message", message);
		}
		if (newInThisVersion != null) {
			outState.putSerializable("save.activity.save.instance.new.in.this.version", newInThisVersion);
		}
		if (status != null) {
			outState.putString("save.activity.save.instance.status", status);
		}
		if (howTo != null) {
			outState.putSerializable("save.activity.save.instance.howto", howTo);
		}
		if (user != null) {
			outState.putSerializable("save.activity.save.instance.user", user);
		}
	}
	

	@Override
	protected void onStart() {
		System.out.println("SaveActivity: Starting...");
		super.onStart();
		
		// Binding happens on every onStart, so after a stop and restart the add-media check runs
		// again; BIND_AUTO_CREATE creates the service if it is not running.
		Intent intent = new Intent(SaveActivity.this, AddMediaService.class);
		addMediaBound = bindService(intent, addMediaConnection, Context.BIND_AUTO_CREATE);
		
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		
		System.out.println("SaveActivity: STOP");

		
		// Unbinding is done only when bindService succeeded. Any exception thrown by
		// unbindService is printed and otherwise ignored.
		if (uploadBound && uploadConnection != null) {
			try {
				unbindService(uploadConnection);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (addMediaBound && addMediaConnection != null) {
			try {
				unbindService(addMediaConnection);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @SuppressLint("Instantiatable") 
    public class SaveServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // The received broadcast itself becomes the result data, with message,
                // newInThisVersion and status added. Its code extra becomes the result code,
                // defaulting to RESULT_CANCELED. On success or an offline save, it also carries
                // the guide under SyncEditorOffline.EXTRA_PARENT_HOWTO.
                if (intent.getAction().equals("com.elvovik.peoplbrain.editor.guide.changed") && intent.hasExtra(SaveService.EXTRA_SAVE_RESULT_CODE)) {
                	
                	System.out.println("SAVEACTIVITY: SAVED !");
                	
                	if (message != null) {
                		intent.putExtra(EXTRA_SAVE_MESSAGE, message);
                	}
                	if (newInThisVersion != null) {
                    	intent.putExtra(EXTRA_SAVE_NEW_IN_THIS_REVISION, newInThisVersion);
                	}
                	if (status != null) {
                		intent.putExtra(EXTRA_SAVE_STATUS, status);            		
                	}

                	SaveActivity.this.setResult(intent.getIntExtra(SaveService.EXTRA_SAVE_RESULT_CODE, RESULT_CANCELED), intent);
					finish();	
                } else if (intent.getAction().equals(SaveService.ACTION_START_SERVICE) && intent.getSerializableExtra(SaveService.EXTRA_START_CLASS).equals(SaveService.class)) {
                    messageView.setText(getString(R.string.peoplbrain_save_activity_save));
                    progressBar.setIndeterminate(true);
                } else if (intent.getAction().equals("com.elvovik.peoplbrain.editor.guide.updated")) {
                	System.out.println("SAVEACTIVITY: Le guide a chang\u00e9");

                	// The updated guide replaces howTo before any save, so SaveService receives
                	// it. The save starts only if both media stages are done and none has started
                	// yet.
                	howTo = (HowTo) intent.getSerializableExtra(SyncEditorOffline.EXTRA_PARENT_HOWTO);
                	if (mediaAllAdded && mediaAllUploaded && ! saveStarted) {
                		startSave();
                	}
                }
            }
        }
    }
   
    
    /**
     * Handles add-media progress and completion from AddMediaService.
     */
    public class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.MEDIA.UPLOADED")) {
                
                	int current = intent.getIntExtra("EXTRA.MEDIA.CURRENT", 0);
                	// When the count extra is missing, it falls back to the current index.
                	int nb = intent.getIntExtra("EXTRA.MEDIA.COUNT", current);
                	updateMediaProgress(current, nb);
                	
                } else if (intent.getAction().equals("ACTION.MEDIA.FINISHED")) {
                	
                	// Completion of media adding leads to the upload stage.
                	bindUploadService();
                }
            }
        }
    }
	
	
    @SuppressLint("Instantiatable") 
    public class MediaProgressUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.CURRENT.ELEMENT")) {
                
                	// Same pattern as the media receiver: the count falls back to the current
                	// index.
                	int current = intent.getIntExtra("ACTION.CURRENT.ELEMENT.TASK", 0);
                	int taskcount = intent.getIntExtra("ACTION.TASKS.COUNT", current);
                	updateUploadProgress(current, taskcount);
                	
                } else if (intent.getAction().equals("ACTION.FINISH.SERVICE") && intent.getSerializableExtra("EXTRA.FINISH.CLASS").equals(UploadMediaService.class)) {
                	onUploadComplete();
                } else if (intent.getAction().equals("ACTION.DROP.PROGRESS")) {
					// The progress arrives as a long and is cast to int; 100 or more switches the
					// bar to indeterminate.
					int progress = (int) intent.getLongExtra("com.elvovik.peoplbrain.offline.upload.progress", 0L);

					updateProgress(progress);
				}
            }
        }
    }
   
}
