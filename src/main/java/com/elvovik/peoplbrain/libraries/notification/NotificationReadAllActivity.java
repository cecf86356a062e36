/*
 * Progress screen that has NotificationIntentService run a read with id -1 and closes when the
 * service reports back. callService starts the service. The broadcasts matched by getIntentFilter
 * come back through onReceiveParent. A LAUNCHED broadcast for a read switches the progress bar to
 * indeterminate. READ finishes the screen with RESULT_OK and ERROR finishes it with
 * RESULT_CANCELED.
 */
package com.elvovik.peoplbrain.libraries.notification;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvovik.peoplbrain.editor.libraries.progress.ProgressActivity;
import com.elvovik.peoplbrain.libraries.R;

public class NotificationReadAllActivity extends ProgressActivity {

    @Override
    public void callService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.putExtra(NotificationIntentService.EXTRA_ACTION, NotificationIntentService.ACTION_READ);
        // The L suffix stores a long, matching the service's getLongExtra.
        intent.putExtra(NotificationIntentService.EXTRA_NOTIFICATION_ID, -1L);
        context.startService(intent);
    }


    @Override
    public void configureTexts() {
        setProgressMessageString(getString(R.string.peoplbrain_notification_reading_in_progress));
    }

    @Override
    public void onReceiveParent(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // LAUNCHED for any action other than a read leaves the progress bar as it is.
            if (intent.getAction().equals(NotificationIntentService.ACTION_NOTIFICATION_LAUNCHED)) {
                if(intent != null && intent.getExtras() != null
                        && intent.getExtras().containsKey(NotificationIntentService.EXTRA_ACTION)
                        && intent.getExtras().getString(NotificationIntentService.EXTRA_ACTION) != null
                        && intent.getExtras().getString(NotificationIntentService.EXTRA_ACTION).equals(NotificationIntentService.ACTION_READ)) {
                    if (this.getProgressBar() != null){
                        this.getProgressBar().setIndeterminate(true);
                    }
                }
            }
            else {
                // Only READ and ERROR reach setResult; any other action returns early and the
                // screen stays open.
                int resultCode = RESULT_CANCELED;
                if (intent.getAction().equals(NotificationIntentService.ACTION_NOTIFICATION_READ)) {
                    resultCode = RESULT_OK;
                } else if (!intent.getAction().equals(NotificationIntentService.ACTION_NOTIFICATION_ERROR))  {
                    return;
                }
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationIntentService.ACTION_NOTIFICATION_READ);
        intentFilter.addAction(NotificationIntentService.ACTION_NOTIFICATION_ERROR);
        intentFilter.addAction(NotificationIntentService.ACTION_NOTIFICATION_LAUNCHED);
        return intentFilter;
    }
}
