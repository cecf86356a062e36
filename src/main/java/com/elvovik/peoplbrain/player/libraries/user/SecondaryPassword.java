/*
 * Activity that asks the user for an FDA reason and/or secondary password through FdaActivity and
 * reports the outcome as its own result. When the secondary password setting is off it finishes at
 * once with RESULT_OK. Otherwise it launches FdaActivity; if that returns a
 * SecondaryPasswordObject, it starts UserIntentService to check it and waits for a local
 * broadcast: a password broadcast finishes with RESULT_OK, an error broadcast shows a message
 * whose button closes the activity. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.elvovik.peoplbrain.player.libraries.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

public class SecondaryPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * Boolean intent extras read on first creation; when absent both settings stay true.
     */
    public static final String ENABLE_FDA_REASON = "ENABLE_FDA_REASON";
    public static final String ENABLE_FDA_SECONDARY_PASSWORD = "ENABLE_FDA_SECONDARY_PASSWORD";

    // Request codes
    public static final int REQUEST_CODE_SECONDARY_PASSWORD_VALIDATE_FORM = 6943;
    public static final int REQUEST_CODE_SECONDARY_PASSWORD_EDIT_ANSWER = 6942;

    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressView;
    private Button positiveButton;
    private Button negativeButton;
    private SecondaryPasswordBroadcast broadcastReceiver;

    /**
     * Not kept across recreation, which is fine because they are used only when FdaActivity is
     * launched on first creation.
     */
    public boolean enableFdaReason = true;
    public boolean enableFdaSecondaryPassword = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the secondary password setting is off, this sets RESULT_OK and finishes, so the
        // caller sees success without any check, and onCreate stops there.
        exitIfFDANotNeeded();
        super.onCreate(savedInstanceState);
        // super.onCreate must still run before returning, since an activity that skips it throws;
        // the early return skips the layout, the receiver and the FdaActivity launch.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.picomto_check_secondary_password_activity);

        broadcastReceiver = new SecondaryPasswordBroadcast();
        bindViews();
        registerReceiver();

        // Launching only on first creation keeps a recreated activity from opening FdaActivity a
        // second time; the pending result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            if(getIntent().hasExtra(ENABLE_FDA_REASON)){
                enableFdaReason = getIntent().getBooleanExtra(ENABLE_FDA_REASON, true);
            }

            if(getIntent().hasExtra(ENABLE_FDA_SECONDARY_PASSWORD)){
                enableFdaSecondaryPassword = getIntent().getBooleanExtra(ENABLE_FDA_SECONDARY_PASSWORD, true);
            }
            launchFdaActivity(enableFdaReason, enableFdaSecondaryPassword);
        }
    }


    public void exitIfFDANotNeeded() {
        // Uses the application context so the global setting is read independently of this
        // activity's state.
        if(!GlobalUtils.isFdaSecondaryPasswordActivated(getApplicationContext())){
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe after an early finish: the receiver was never created then, and unregisterReceiver
        // skips a null receiver.
        unregisterReceiver();
    }

    private void bindViews() {
        titleView = (TextView) this.findViewById(R.id.title);
        messageView = (TextView) this.findViewById(R.id.message);
        progressView = (ProgressBar) this.findViewById(R.id.progressBar);
        positiveButton = (Button)this.findViewById(R.id.button_positive);
        negativeButton = (Button)this.findViewById(R.id.button_negative);
    }

    /**
     * Only the positive button shown by showMessage is wired here; finishing without setResult
     * gives the caller RESULT_CANCELED.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * Error layout: hides title, spinner and negative button, and shows the message with a
     * positive button that closes the activity.
     */
    private void showMessage(String message) {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(this);
        }

        if (negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Show the progress spinner
     */
    private void showProgress() {

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }

        if (positiveButton != null) {
            positiveButton.setVisibility(View.GONE);
        }

        if (negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setIndeterminate(true);
        }
    }


    private void requestPasswordCheck(SecondaryPasswordObject secondaryPasswordObject) {
        // Show a progress spinner and check the secondary password in the background.
        showProgress();

        // Start service
        Intent intent = new Intent(this, UserIntentService.class);

        // Sends the action name, session id and user id; with nobody signed in getUser gives the
        // placeholder, so id 0 and an empty session are sent. The password object is attached only
        // when present.
        intent.putExtra("extra.user.action", "ACTION.USER.CHECK.PASSWORD");
        intent.putExtra("extra.user.session", PeoplbrainUserSession.getInstance().getUser(this).getSessionId());
        intent.putExtra("extra.user.id", PeoplbrainUserSession.getInstance().getUser(this).getId());
        if(secondaryPasswordObject != null){
            intent.putExtra("extra.secondary.password.object", secondaryPasswordObject);
        }
        startService(intent);
    }


    private void registerReceiver() {

        if (broadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.USER.CHECK.PASSWORD");
            intentFilter.addAction("ACTION.USER.ERROR");
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    private void finishWithSuccess(){
        setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Inner (non-static) class so it can call this activity's result and message methods.
     */
    public class SecondaryPasswordBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.USER.CHECK.PASSWORD")) {
                    finishWithSuccess();
                }
                else if (intent.getAction().equals("ACTION.USER.ERROR")) {
                    // An error extra that is missing or not a PeoplbrainRequestException falls
                    // back to the generic error message.
                    if (intent.getExtras() != null && intent.getExtras().containsKey("EXTRA.USER.ERRORS")
                            && intent.getExtras().getSerializable("EXTRA.USER.ERRORS") instanceof PeoplbrainRequestException) {
                        showError((PeoplbrainRequestException) intent.getExtras().getSerializable("EXTRA.USER.ERRORS"));
                    } else {
                        showMessage(getString(R.string.picomto_check_secondary_password_message_error));
                    }
                }
            }
        }
    }

    private void showError(PeoplbrainRequestException exception){
        // A wrong secondary password and an expired token pad get their own messages, any other
        // code the generic one; a null exception or error shows nothing and leaves the spinner up.
        if(exception != null && exception.getPeoplbrainError() != null){
            String message = getString((exception.getPeoplbrainError().getCode() == PeoplbrainError.WRONG_SECONDARY_PASSWORD.getCode())?
                    R.string.picomto_fda_error_wrong_secondary_password :
                    (exception.getPeoplbrainError().getCode() == PeoplbrainError.TOKEN_PAD_EXPIRED.getCode())?
                            R.string.picomto_fda_error_token_pad_expired : R.string.picomto_check_secondary_password_message_error);

            showMessage(message);
        }
    }

    private void launchFdaActivity(Boolean withReason, Boolean withSecondaryPassword){
        Intent fdaIntent = new Intent();
        // Each flag needs both the caller's request and the global setting: withReason true while
        // the reason setting is off sends false.
        fdaIntent.putExtra("picomto.extra.reason", withReason && GlobalUtils.isFdaReasonActivated(this.getApplicationContext()));
        fdaIntent.putExtra("picomto.extra.secondary.password", withSecondaryPassword && GlobalUtils.isFdaSecondaryPasswordActivated(this.getApplicationContext()));
        FdaActivity.launchFdaActivity(this, fdaIntent, FdaActivity.REQUEST_CODE_CHECK_SECONDARY_PASSWORD);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // OK with a password object starts the server check and keeps the activity open for the
        // broadcast; OK without one passes FdaActivity's data on with RESULT_OK; any other result
        // code finishes with RESULT_CANCELED. OK with null data returns without finishing.
        if (requestCode == FdaActivity.REQUEST_CODE_CHECK_SECONDARY_PASSWORD) {
            if (resultCode == RESULT_OK){
                if (data == null){
                    return;
                }

                SecondaryPasswordObject secondaryPasswordObject = data.hasExtra("picomto.result.extra.secondary.password") ? (SecondaryPasswordObject) data.getSerializableExtra("picomto.result.extra.secondary.password") : null;
                if(secondaryPasswordObject != null){
                    requestPasswordCheck(secondaryPasswordObject);
                    return;
                }

                setResult(RESULT_OK, data);
            }
            else{
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
