/*
 * Full-screen incoming-call screen built from a notification. onCreate reads the notification
 * object, its id and an optional action from the intent extras. If the action is accept or
 * decline, it immediately cancels the notification and either opens WaitingRoomActivity or
 * finishes. Otherwise it shows over the lock screen, pulses three circles in a staggered loop and
 * lets the accept and decline buttons do the same two things.
 */
package com.elvovik.peoplbrain.remote;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.notification.NotificationUtils;
import com.elvovik.peoplbrain.model.Notification;

public class CallActivity extends AppCompatActivity {

    private ImageView firstCircleView;
    private ImageView secondCircleView;
    private ImageView thirdCircleView;
    private TextView messageView;
    private Button acceptButton;
    private Button declineButton;

    private Animation firstAnimation;
    private Animation secondAnimation;
    private Animation thirdAnimation;
    /**
     * Stays 0 when the id extra is missing; cancelNotification casts it to int, keeping only the
     * low 32 bits.
     */
    private long notificationId = 0;
    private Notification notification = null;
    /**
     * Non-null only when the activity was started from a notification action rather than by the
     * notification itself.
     */
    private String action = null;

    /** BIND
     ****************************************************************************************
     */

    private void bindViews() {
        this.firstCircleView = findViewById(R.id.imageView_circle1);
        this.secondCircleView = findViewById(R.id.imageView_circle2);
        this.thirdCircleView = findViewById(R.id.imageView_circle3);

        // Each circle gets its own Animation instance from the same resource, because start
        // offsets are set per instance; one shared instance would give all three circles the same
        // offset.
        firstAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_and_fade);
        secondAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_and_fade);
        thirdAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_and_fade);

        this.messageView = findViewById(R.id.message_calling_event);

        this.declineButton = findViewById(R.id.decline_call);
        this.acceptButton = findViewById(R.id.accept_call);
    }

    private void startAnimations() {
        // The circles start 0, 800 and 1600 ms apart, so the rings ripple outward one after
        // another.
        secondAnimation.setStartOffset(800);
        thirdAnimation.setStartOffset(1600);


        firstCircleView.startAnimation(firstAnimation);
        secondCircleView.startAnimation(secondAnimation);
        thirdCircleView.startAnimation(thirdAnimation);

        // The second circle's animation drives the loop: each time it ends, all three restart with
        // the same 0, 800 and 1600 ms offsets. The first and third animations have no listener of
        // their own.
        secondAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                firstCircleView.startAnimation(firstAnimation);
                secondCircleView.startAnimation(secondAnimation);
                thirdCircleView.startAnimation(thirdAnimation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
    });
    }

    private void bindListeners() {
        if (messageView != null && this.notification != null) {
            // The message is set only when a notification object was passed in; otherwise the
            // layout's own text stays.
            messageView.setText(NotificationUtils.getNofiticationStringFromObject(this, null,
                    notification));
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the notification first stops the call alert from lingering after
                    // the screen closes.
                    cancelNotification();
                    startWaitingRoom();
                    finish();
                }
            });
        }
        if (declineButton != null) {
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelNotification();
                    finish();
                }
            });
        }
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancel with a tag removes only a notification posted under the same tag and id, so
            // both must match the posting code.
            manager.cancel("peoplbrain.notification.channel.id.calling.remote", (int) notificationId);
        }
    }


    /** OVERRIDES
     ****************************************************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is read only if present, so missing ones leave the field defaults of null, 0
        // and null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.notification.OBJECT")) {
                this.notification = (Notification) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.notification.OBJECT");
            }
            if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.notification.ID")) {
                this.notificationId = getIntent().getLongExtra("com.elvovik.peoplbrain.libraries.notification.ID", 0);
            }
            if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.notification.ACTION")) {
                this.action = getIntent().getStringExtra("com.elvovik.peoplbrain.libraries.notification.ACTION");
            }
        }

        // handleAction may call finish, but onCreate keeps running afterwards, so the layout is
        // still set and animations still start until the activity is destroyed.
        handleAction();

        setContentView(R.layout.picomto_remote_calling_activity);
        // These window flags wake the screen, show the activity above the lock screen and keep the
        // display on while the call screen is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        // On O_MR1 and later, the activity methods give the same lock-screen and screen-on
        // behaviour as the flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        }

        bindViews();
        startAnimations();
        bindListeners();
    }

    private void handleAction() {
        if (action != null) {
            // The notification is cancelled for any action value, including values matching
            // neither branch.
            cancelNotification();

            if (action.equals("com.elvovik.peoplbrain.libraries.notification.ACTION.value.accept")) {
                // The accept path goes through startWaitingRoom, which reads the caller from the
                // notification, so that extra must be present.
                startWaitingRoom();
                finish();
            } else if (action.equals("com.elvovik.peoplbrain.libraries.notification.ACTION.value.decline")) {
                finish();
            }
        }
    }

    private void startWaitingRoom() {
        Intent intentHangout = new Intent(this, WaitingRoomActivity.class);
        // CLEAR_TOP reuses an existing WaitingRoomActivity in the task, closing any activities
        // above it.
        intentHangout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CallObject callObject = new CallObject();
        callObject.setAnonymous(false);
        // The caller's name comes from the notification's body params and becomes the room owner
        // name.
        callObject.setOwnername(notification.getBody().getParams().getFrom());
        callObject.setCustomUrl(false);
        // The call object marks the call as a private, non-anonymous, non-custom-URL call that
        // connects straight away.
        callObject.setForceConnect(true);
        callObject.setType("private");
        intentHangout.putExtra("picomto.extra.call.object", callObject);
        startActivity(intentHangout);
    }
}
