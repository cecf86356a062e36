package com.elvovik.peoplbrain.libraries.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.AuthQrCode;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.user.UserIntentService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper activity to display the QRCode online
 *
 */
public class AuthQRCodeActivity extends AppCompatActivity {

    private static long EXPIRATION_DURATION_MS = 5 * 60 * 1000; // 5 minutes

    // The Textview which displays the countdown
    private TextView timerView;
    // The Timer scheduler
    private Timer timer = null;

    // The broadcastReceiver of the activity
    private UserBroadcast userBroadcast;

    // The AuthQrCode representing the callback informations
    private AuthQrCode authQrCode;

    /**
     * Return the remaining time formatted as minutes and seconds
     * @return a "mm:ss" formatted string
     */
    private String formatRemaining(Long remainingTime) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(remainingTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime)),
                TimeUnit.MILLISECONDS.toSeconds(remainingTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime))
        );
    }

    /**
     * Show the timer value in view
     */
    private void updateTimer() {
        // check if a QRCode is present
        if (authQrCode != null) {
            long nowMillis = Calendar.getInstance().getTime().getTime();
            long generatedMillis = authQrCode.getGeneratedAt();
            long remainingTime = Math.max(0, EXPIRATION_DURATION_MS - (nowMillis - generatedMillis));
            showRemainingTime(remainingTime);
            if (remainingTime == 0 && timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Show the remaining time before QRCode expire
     * @param remainingTime the remaining
     */
    private void showRemainingTime(long remainingTime) {

        timerView = (TextView) findViewById(R.id.timer_expiration);
        if (timerView != null) {
            timerView.setVisibility(View.VISIBLE);
            timerView.setText(timerView.getResources().getString(R.string.picomto_auth_qrcode_timer, formatRemaining(remainingTime)));
        }
    }

    /**
     * Called when the generation fails, the error is currently ignored
     * @param intent the callback intent
     */
    private void handleError(Intent intent) {
    }

    /**
     * Shows the QRCode image in view
     * @param authQrCode the authQrCode from which I will get path
     */
    private void showQrCode(AuthQrCode authQrCode) {
        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.imageview_generated_qrcode);
        if (imageView != null && authQrCode != null) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(imageView.getContext())
                    .load(authQrCode.getPath())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(imageView);
        }
    }

    /**
     * Handle the generation of the QRCode
     * @param intent the callback intent
     */
    private void handleGenerated(Intent intent) {
        // Check if every condition if respected to load the page
        if (intent != null &&
                intent.getExtras() != null &&
                intent.hasExtra("EXTRA.USER.OBJECT") &&
                intent.getSerializableExtra("EXTRA.USER.OBJECT") instanceof AuthQrCode) {
            // Retrieve the AuthQrCode in the intent bundle
            authQrCode = (AuthQrCode)intent.getSerializableExtra("EXTRA.USER.OBJECT");
            if (authQrCode != null) {
                // This is the timestamp of qrcode generation
                authQrCode.setGeneratedAt(Calendar.getInstance().getTimeInMillis());
                showQrCode(authQrCode);
                launchTimers();
            }
        }
    }

    /**
     * Calls the user service with the given action
     */
    public void callService(String action) {
        Intent intent = new Intent(this, UserIntentService.class);
        intent.putExtra("extra.user.session", PeoplbrainUserSession.getInstance().getUser(this).getSessionId());
        intent.putExtra("extra.user.action", action);
        startService(intent);
    }

    /**
     * Launch timer to countdown the remaining time before expiration
     */
    public void launchTimers() {
        // If timer is null, we can schedule the first run after creation
        if (timer == null && authQrCode != null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateTimer();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_auth_qrcode_activity);

        if (savedInstanceState != null && savedInstanceState.containsKey(AUTH_QRCODE)) {
            authQrCode =  (AuthQrCode) savedInstanceState.getSerializable(AUTH_QRCODE);
        }

        // Initialize broadcastReceiver
        userBroadcast = new UserBroadcast();
        // Register the broadcastReceiver
        registerBroadcast();

        timerView = (TextView) findViewById(R.id.timer_expiration);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.picomto_auth_qrcode_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Prepare the generate button
        AppCompatButton nextButton = (AppCompatButton)findViewById(R.id.generate_new_qrcode);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callService("action.generate");
                }
            });
        }

        // If it's just refreshing, we don't want to send default generate action
        if (savedInstanceState == null) {
            callService("action.generate");
        }

        launchTimers();

        if (authQrCode != null) {
            showQrCode(authQrCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handle back arrow press
     * @param item the menu item
     * @return the result of call back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private static final String AUTH_QRCODE = "AUTH_QRCODE";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (authQrCode != null) {
            outState.putSerializable(AUTH_QRCODE, authQrCode);
        }
    }

    /**
     * The broadcastReceiver class to call the UI update on user callback action
     */
    public class UserBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.USER.GENERATE")) {
                    handleGenerated(intent);
                } else if (intent.getAction().equals("ACTION.USER.ERROR")) {
                    handleError(intent);
                }
            }
        }
    }

    /**
     * Register the user broadcast receiver
     */
    public void registerBroadcast() {
        if (userBroadcast != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.USER.GENERATE");
            intentFilter.addAction("ACTION.USER.ERROR");
            LocalBroadcastManager.getInstance(this).registerReceiver(userBroadcast, intentFilter);
        }
    }

    /**
     * Unregister the user broadcast receiver
     */
    public void unRegisterBroadcast() {
        if (userBroadcast != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userBroadcast);
        }
    }
}
