/*
 * Shows a progress dialog with an optional title, an optional message and a progress bar, and
 * passes local broadcasts on to a subclass. onCreate inflates the layout, binds the views and lets
 * the subclass set its texts through configureTexts. It then shows or hides each text view and
 * registers a receiver using the subclass's IntentFilter. On first creation only, it starts the
 * work through callService. Each broadcast reaches onReceiveParent, and the receiver is
 * unregistered in onDestroy.
 */
package com.elvovik.peoplbrain.editor.libraries.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.player.R;

public abstract class ProgressActivity extends Activity {

    protected TextView messageView;
    private ProgressBar progressBar;
    private TextView titleView;
    private String titleText = null;
    private String messageText = null;

    private ProgressReceiver receiver;

    /**
     * A null text hides its view with GONE so it takes no layout space. Any non-null text, even an
     * empty one, makes the view visible.
     */
    private void refreshTexts() {
        if (titleView != null) {
            if (getTitleText() != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getTitleText());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        if (messageView != null) {
            if (getMessageText() != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getMessageText());
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * Goes through LocalBroadcastManager, so the receiver only gets broadcasts sent through that
     * same manager inside this app process.
     */
    private void registerProgressReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, getIntentFilter());
        }
    }

    private void unregisterProgressReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Returns the IntentFilter of the BroadCastReceiver
     */
    public abstract IntentFilter getIntentFilter();

    private String getTitleText() {
        return titleText;
    }

    private String getMessageText() {
        return messageText;
    }

    protected TextView getMessageView() {
        return messageView;
    }

    /**
     * Only stores the value. It reaches the view when refreshTexts runs, which happens once in
     * onCreate right after configureTexts.
     */
    protected void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * Like setTitleText, this only stores the text; the message view shows it only if it is set
     * before refreshTexts runs in onCreate.
     */
    public void setProgressMessageString(String messageString) {
        this.messageText = messageString;
    }

    public abstract void callService(Context context);

    /**
     * Called after {@link #bindViews() bindViews} has been called
     */
    public abstract void configureTexts();

    /**
     * Called when there is a broadcast receive on ProgressReceiver
     */
    public abstract void onReceiveParent(Context context, Intent intent);

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getProgressBarTitle() {
        return titleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, or findViewById returns null and refreshTexts
        // skips both texts.
        setContentView(com.elvovik.peoplbrain.player.R.layout.peoplbrain_progress_dialog);
        setFinishOnTouchOutside(false);

        bindViews();
        // Subclass texts must be stored before refreshTexts, which decides from them whether each
        // view is visible.
        configureTexts();
        refreshTexts();

        // Created before registering, because registerProgressReceiver does nothing while the
        // field is null.
        receiver = new ProgressReceiver();

        registerProgressReceiver();

        // A non-null bundle means the activity is being recreated, for example after rotation, so
        // the service is not called a second time.
        if (savedInstanceState == null) {
            callService(this);
        }
    }

    @SuppressLint("Instantiatable")
    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveParent(context,intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterProgressReceiver();
    }
}
