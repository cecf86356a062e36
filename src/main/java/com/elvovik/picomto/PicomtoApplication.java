/*
 * Runs a notification poll loop when isRealwear and isRemoteExpertActivated both pass.
 * launchFakeNotificationsListenerForRealwear starts it once. It schedules a one-shot timer task,
 * and that task posts callNotification to the UI thread of the last started activity.
 * callNotification fetches notifications on a new thread. When it finds an unread one whose link
 * is "view_user_remote_expert_private", it shows a calling notification and marks it read. It then
 * schedules the next poll. The current activity comes from the lifecycle callbacks, which are
 * registered when the loop starts.
 */
package com.elvovik.picomto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.notification.PushNotificationService;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.service.NotificationService;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("Registered")
public class PicomtoApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private Timer timer = null;
    /**
     * Set from onActivityStarted, and the shown callbacks never reset it, so it keeps the last
     * activity that started.
     */
    private Activity activity = null;
    /**
     * Ten seconds, used both as the delay between polls and as the age limit in
     * isNotificationExpired.
     */
    private Long periodSeconds = 10L;
    /**
     * Guards against a second loop, since both onCreate and SplashActivity call the start method.
     */
    private boolean listenerStarted = false;

    public Activity getActivity() {
        return activity;
    }


    /**
     * Recuperation de la periode du Timer
     */
    public long getPeriodTimer(){
        // Converts the period to milliseconds for Timer.schedule, so 10 becomes 10000.
        return periodSeconds * 1000;
    }

    /**
     * Lancement du timer a chaque tour de boucle
     * appel de la methode callNotification
     */
    public void launchTimers() {
        // One Timer thread is created lazily and reused for every later schedule.
        if(timer == null) {
            timer = new Timer();
        }

        // A one-shot schedule, not a repeating one. callNotification calls launchTimers again
        // when its request ends, so polls run one period after the previous one finishes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With no started activity, this tick only reschedules the next one.
                if(getActivity() != null) {
                    //On appelle les notificationsfor Realwear
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callNotification(getActivity());
                        }
                    });
                } else {
                    launchTimers();
                }
            }
        }, this.getPeriodTimer());
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    private void callNotification(final Context context) {
        Log.i("PicomtoApplication", "callNotification()");
        // The network request runs on its own thread, because callNotification itself is called on
        // the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Requests at most 7 notifications for the current user session, and execute()
                    // returns once the result is available.
                    PeoplbrainCollection<Notification> collection = (new NotificationService(PeoplbrainClientSession.getInstance().getClient(context))
                            .find()).setLimit(7).setUserSession(PeoplbrainUserSession.getInstance().getUser(context))
                            .setCallbackParameterContext(this).execute();

                    Log.i("PicomtoApplication", "success");
                    if (collection != null && collection.getResult() != null) {
                        // The loop stops at the first null or expired entry, so entries after it
                        // are not examined. It also stops after showing one call, so at most one
                        // calling notification appears per poll.
                        for (Notification notification: collection.getResult()) {
                            if (notification != null) {
                                if (!isNotificationExpired(notification)) {
                                    if (notification.getLink() != null && notification.getLink().equals("view_user_remote_expert_private") && notification.getRead() != null && !notification.getRead()) {
                                        // The caller's name comes from the notification body's
                                        // "from" parameter and fills the app's
                                        // calling-notification string.
                                        PushNotificationService.displayCallingNotification(context, notification, notification.getId(), getString(R.string.app_name), context.getString(R.string.picomto_notifications_someone_call_you, notification.getBody().getParams().getFrom()));

                                        // Marking the notification read makes the getRead() check
                                        // skip it on the next poll, so the same call is not shown
                                        // again.
                                        markNotificationAsRead(context, notification);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("PicomtoApplication", String.valueOf(e.getMessage()));

                }
                // Runs after both success and failure, so polling continues after a failed
                // request.
                launchTimers();
            }
        };
        thread.start();
    }

    private void markNotificationAsRead(Context context, Notification notification) throws PeoplbrainException {
        (new NotificationService(PeoplbrainClientSession.getInstance().getClient(context))
                                                 .read(notification.getId()))
                                 .setUserSession(PeoplbrainUserSession.getInstance()
                                                                          .getUser(context))
                                 .setCallbackParameterContext(this)
                                 .execute();
    }

    private boolean isNotificationExpired(Notification notification) {

        // Both values are in seconds, since the current time in milliseconds is divided by 1000.
        Long storyCreatedAt = notification.getStory().getCreatedAtTimestamp();
        Long timeCall = Calendar.getInstance().getTimeInMillis()/1000;
        Long remains = timeCall - storyCreatedAt;

        // Expired means older than one period. For example, created at 100 and now 105 gives 5 -
        // 10 = -5, which is not expired. Now 115 gives 15 - 10 = 5, which is expired.
        return (remains - periodSeconds) > 0;
    }

    public void launchFakeNotificationsListenerForRealwear() {
        if(GlassesHelper.isRealwear(this) && RemoteHelper.isRemoteExpertActivated(this) && !this.listenerStarted) {
            this.listenerStarted = true;
            this.launchTimers();
            // Activity tracking begins only with the loop, so until an activity starts, the timer
            // ticks just reschedule.
            PicomtoApplication.this.registerActivityLifecycleCallbacks(PicomtoApplication.this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.launchFakeNotificationsListenerForRealwear();
    }

    



    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
