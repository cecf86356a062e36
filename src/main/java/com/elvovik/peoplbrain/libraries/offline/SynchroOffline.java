/*
 * Dialog-style activity that asks to start an offline synchronization through SyncOfflineService
 * and then reflects its state. One layout serves three states: alert, progress and success.
 * showAlertView, showProgressView and showSuccessView each reset the same title, message, two
 * buttons and progress bar. onCreate chooses the first state from whether the service is running
 * and from the saved syncRunning flag. A local receiver switches to success when a finish
 * broadcast names SyncOfflineService. Neither button stops the service; the negative button only
 * finishes the activity.
 */
package com.elvovik.peoplbrain.libraries.offline;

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

public class SynchroOffline extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Set by initViews. Every show method null-checks each view, so a layout lacking one of these
     * ids only skips that part of the update.
     */
    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private SynchroOfflineReceiver receiver;
    /**
     * These stay null until loadDialogStrings runs. A null title or message hides its view, and a
     * null duplicateMessage hides both alert buttons.
     */
    private String progressTitle=null;
    private String progressMessage=null;
    private String alertTitle=null;
    private String alertMessage=null;
    private String duplicateMessage=null;
    private String cancelText=null;
    /**
     * Saved in onSaveInstanceState so a recreated activity knows a sync was started; if the
     * service is no longer running by then, the success view is shown instead.
     */
    private boolean syncRunning=false;


    /**RECEIVER MANAGEMENT**/
    private void registerSyncReceiver()
    {
       // Registers for five local actions; onReceive only acts on the start and finish actions.
       if(receiver!=null)
       {
           IntentFilter intentFilter= new IntentFilter();
           intentFilter.addAction("ACTION.CURRENT.ELEMENT");
           intentFilter.addAction("ACTION.START.SERVICE");
           intentFilter.addAction("ACTION.FINISH.SERVICE");
           intentFilter.addAction("ACTION.DROP.PROGRESS");
           intentFilter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");
           LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter);
       }
    }

    /**TEXTVIEW UTILS**/
    private void setProgressTitle(String title)
    {
        this.progressTitle=title;
    }
    private void setProgressMessage(String message)
    {
        this.progressMessage=message;
    }
    private void setAlertTitle(String title)
    {
        this.alertTitle=title;
    }
    private void setAlertMessage(String message)
    {
        this.alertMessage=message;
    }
    private void setDuplicateMessage(String text)
    {
        this.duplicateMessage=text;
    }
    private void setCancelText(String text)
    {
        this.cancelText=text;
    }


    /**GETTERS**/
    private String getProgressTitle()
    {
        return progressTitle;
    }
    private String getProgressMessage()
    {
        return progressMessage;
    }
    private String getAlertTitle()
    {
        return alertTitle;
    }
    private String getAlertMessage()
    {
        return alertMessage;
    }
    private String getDuplicateMessage()
    {
        return duplicateMessage;
    }
    private String getCancelText()
    {
        return cancelText;
    }

    /**UI MANAGEMENT**/
    private void loadDialogStrings()
    {
        // getString and getResources().getString give the same text here. This must run before any
        // show method, since those read these fields; onCreate calls it before choosing a view.
        setProgressTitle(getResources().getString(R.string.picomto_synchronize_progress_dialog_title));
        setProgressMessage(getString(R.string.picomto_synchronize_progress_dialog_text));
        setAlertTitle(getResources().getString(R.string.picomto_synchronize_alert_dialog_title));
        setAlertMessage(getResources().getString(R.string.picomto_synchronize_alert_dialog_text));
        setDuplicateMessage(getString(R.string.picomto_synchronize_alert_dialog_duplicate));
        setCancelText(getString(R.string.picomto_synchronize_alert_dialog_cancel));
    }
    private void showSuccessView()
    {
        // Unlike the other views, the message visibility depends on whether the alert message
        // loaded, but the text shown is the fixed success string.
        if(titleView!=null)
        {
            if(getAlertTitle()!=null)
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getAlertTitle());
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }
        }
        if(messageView!=null)
        {
            if(getAlertMessage()!=null)
            {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.picomto_synchronize_success));
            }
            else
            {
                messageView.setVisibility(View.GONE);
            }
        }
        if(positiveButton!=null)
        {
            positiveButton.setVisibility(View.GONE);
        }
        if(negativeButton!=null)
        {
            // In the success state the negative button reads as quit and routes to onClick, which
            // finishes the activity.
            negativeButton.setText(getString(R.string.picomto_quit));
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(this);
        }
        if(progressBar!=null)
        {
            progressBar.setVisibility(View.GONE);
        }
        // Clearing the flag means a later recreation with the service stopped shows the alert view
        // again, not success.
        syncRunning=false;
    }
    private void showProgressView()
    {
        if(titleView!=null)
        {
            if(getProgressTitle()!=null)
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getProgressTitle());
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }
        }
        if(messageView!=null)
        {
            if(getProgressMessage()!=null)
            {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getProgressMessage());
            }
            else
            {
                messageView.setVisibility(View.GONE);
            }
        }
        if(positiveButton!=null)
        {
            positiveButton.setVisibility(View.GONE);
        }
        if(negativeButton!=null)
        {
            // setOnClickListener replaces any earlier listener, so the activity's onClick no
            // longer handles this button until another view sets it back.
            negativeButton.setText(getString(R.string.picomto_synchronize_continue_background));
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    finish();
                }
            });
        }
        if(progressBar!=null)
        {
            progressBar.setVisibility(View.VISIBLE);
            // Indeterminate because nothing here tracks a count of synchronized elements.
            progressBar.setIndeterminate(true);
        }
    }
    private void showAlertView()
    {
        if(titleView!=null)
        {
            if(getAlertTitle()!=null)
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getAlertTitle());
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }
        }
        if(messageView!=null)
        {
            if(getAlertMessage()!=null)
            {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getAlertMessage());
            }
            else
            {
                messageView.setVisibility(View.GONE);
            }
        }
        if(positiveButton!=null)
        {
            // Both alert buttons depend on duplicateMessage: with it loaded, positive starts a
            // sync and negative cancels; without it, the alert has no buttons.
            if(getDuplicateMessage()!=null)
            {
                positiveButton.setText(getDuplicateMessage());
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(SynchroOffline.this);
            }
            else
            {
                positiveButton.setVisibility(View.GONE);
            }
        }
        if(negativeButton!=null)
        {
            if(getDuplicateMessage()!=null)
            {
                negativeButton.setText(getCancelText());
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(SynchroOffline.this);
            }
            else
            {
                negativeButton.setVisibility(View.GONE);
            }
        }
        if(progressBar!=null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }
    private void initViews()
    {
        // Must run after setContentView; before that, findViewById returns null and every view
        // stays hidden from the show methods.
        this.titleView= (TextView) findViewById(R.id.title_synchro_offline);
        this.messageView= (TextView) findViewById(R.id.message_synchro_offline);
        this.progressBar= (ProgressBar)findViewById(R.id.progressBar_synchro_offline);
        this.positiveButton= (Button) findViewById(R.id.button_positive_synchro_offline);
        this.negativeButton= (Button) findViewById(R.id.button_negative_synchro_offline);
    }

    //POSITIVE BUTTON STARTS A NEW SYNCHRONIZATION, NEGATIVE BUTTON CLOSES THE SCREEN
    @Override
    public void onClick(View view)
    {
        // The flag is set after switching views and before starting the service. If the activity
        // is recreated after the service has stopped, onCreate then shows success.
        if(view==positiveButton)
        {
            showProgressView();
            syncRunning=true;
            SyncOfflineService.startNewSyncOffline(getApplicationContext());
        }
        else if(view== negativeButton)
        {
            finish();
        }
    }


    //RESTORE THE CURRENT STATE AND INIT PROCESS WHEN REPLACING ACTIVITY(BACKGROUND)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picomto_offline_sync_layout);
        // Stops a touch outside the dialog window from closing it, so the user must use a button.
        setFinishOnTouchOutside(false);
        initViews();
        setTitle("");
        this.receiver=new SynchroOfflineReceiver();
        registerSyncReceiver();
        loadDialogStrings();

        // The saved flag is restored before the state decision below, which depends on it.
        if(savedInstanceState!=null && savedInstanceState.containsKey("state"))
        {
            syncRunning=savedInstanceState.getBoolean("state");
        }
        // A live service means a sync is in progress; a saved flag without one means it finished.
        if(isServiceRunning(SyncOfflineService.class))
        {
            // Example: if the service is running, show progress. If it is not running and the flag
            // was saved as true, the sync ended while away, so show success. If neither, show the
            // alert.
            showProgressView();
        }
        else if(syncRunning)
        {
            showSuccessView();
        }
        else
        {
            showAlertView();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(receiver!=null)
        {
            // Same receiver instance as registered in onCreate; the null check covers a destroy
            // before it was created.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved under "state", the key that onCreate reads back with containsKey.
        super.onSaveInstanceState(outState);
        //RETURNS THE CURRENT STATE TO RESTORE AFTER REPLACING THE ACTIVITY
        outState.putBoolean("state",syncRunning);
    }

    /**
     * This method checks if the system is already running a service
     *
     * @param serviceClass
     *            this is the service class to check if it is running
     * @return true if a local service is already running
     */
    private boolean isServiceRunning(Class<?> serviceClass)
    {
        // Matches by fully qualified class name. Integer.MAX_VALUE puts no cap on the list size.
        // Since Android 8.0 getRunningServices returns only the app's own services, which covers
        // SyncOfflineService.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }




    /**************************************************************************/
    /**BROADCAST RECEIVER MANAGEMENT**/
    /**************************************************************************/
    public class SynchroOfflineReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Inner class, so it calls the activity's show methods directly.
            if ((intent != null) && (intent.getAction() != null))
            {
                // Both branches require an extras bundle carrying the additional-info key;
                // broadcasts without it are ignored.
                if((intent.getAction().equals("ACTION.START.SERVICE")) && (intent.getExtras()!=null)
                        && (intent.getExtras().containsKey("picomto.synchro.offline.additional.info")))
                {
                    if(intent.hasExtra("EXTRA.START.CLASS"))
                    {
                        //CHECK THE CLASS THAT HAS BEEN STARTED
                        if((intent.getSerializableExtra("EXTRA.START.CLASS")
                                .equals(SyncOfflineService.class)))
                        {
                            //NOTHING TO DO WHEN THE SERVICE STARTS
                        }
                    }
                }
                else if((intent.getAction().equals("ACTION.FINISH.SERVICE"))
                        && (intent.getExtras()!=null) && (intent.getExtras().containsKey("picomto.synchro.offline.additional.info")))
                {
                    // Only a finish broadcast whose class extra equals SyncOfflineService.class
                    // switches to success, which also clears syncRunning.
                    if(intent.hasExtra("EXTRA.FINISH.CLASS"))
                    {
                        //CHECK THE CLASS THAT HAS FINISHED
                        if((intent.getSerializableExtra("EXTRA.FINISH.CLASS")
                                .equals(SyncOfflineService.class)))
                        {
                            //SHOW SUCCESS MESSAGE
                            showSuccessView();
                        }
                    }
                }
            }
        }
    }
}
