/*
 * Handles incoming Firebase data messages: it checks that each message targets the signed-in user,
 * parses the JSON "notification" payload, and acts on it in two stages. First,
 * handleOfflineNotification may fetch a how-to from the server and add, refresh or remove its
 * offline copy through SyncOffline, announcing each change with local broadcasts and starting a
 * download job. Then the message is shown either as a ringing, full-screen call notification with
 * accept and decline actions, or as an ordinary notification that opens the home activity named in
 * a string resource. The message "id" serves as the notification id and as the pending-intent
 * request code.
 */
package com.elvovik.peoplbrain.libraries.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.deserializer.PeoplbrainDateFormat;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.model.NotificationBody;
import com.elvovik.peoplbrain.model.Story;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.DownloaderJobService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.remote.CallActivity;
import com.elvovik.peoplbrain.service.HowToService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

public class PushNotificationService extends FirebaseMessagingService {
    /**
     * Once a channel with this id exists, the system keeps the importance and sound it was created
     * with, so later changes to those settings below take effect only under a new id.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "peoplbrain.notification.channel.id.new";
    public static final String NOTIFICATION_CALLING_REMOTE_CHANNEL_ID = "peoplbrain.notification.channel.id.calling.remote";

    /**
     * Extra key placed on the call intents; its value is the accept or decline constant, and it is
     * absent on the plain full-screen intent, so a receiver can tell the three launches apart.
     */
    public static final String NOTIFICATION_ACTION = "com.elvovik.peoplbrain.libraries.notification.ACTION";
    public static final String NOTIFICATION_ACTION_VALUE_ACCEPT = NOTIFICATION_ACTION + ".value.accept";
    public static final String NOTIFICATION_ACTION_VALUE_DECLINE = NOTIFICATION_ACTION + ".value.decline";

    /**
     * The three call PendingIntents need distinct request codes because PendingIntent matching
     * ignores extras; with one shared code and FLAG_UPDATE_CURRENT, accept and decline would
     * collapse into a single intent.
     */
    public static final int REQUEST_CODE_FULL_INTENT_SCREEN = 12;
    public static final int REQUEST_CODE_ACCEPT = 13;
    public static final int REQUEST_CODE_DECLINE = 14;

    /**
     * Tells in-app listeners, through a local-only broadcast, that the how-to with this id has
     * just been removed from offline storage.
     */
    private void sendRemoveOfflineBroadcast(Long howToId) {
        Intent intent = new Intent();
        intent.setAction("ACTION.HOWTO.REMOVE.OFFLINE");
        intent.putExtra("HowtoIntentService.Extra.object", howToId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Announces a queued offline download, carrying the how-to id, the fetched object and the task
     * id returned by createTask.
     */
    private void sendStartOfflineBroadcast(Long howToId, HowTo howTo, Long taskId) {
        Intent intent = new Intent();
        intent.setAction("com.elvovik.peoplbrain.start.howto.offline");
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.howto.id", howToId);
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.howto", howTo);
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.task.id", taskId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * On API 26 and later this creates a high-importance channel that uses the ringtone sound;
     * below that it does nothing, and the builder's own priority and sound apply instead.
     */
    private static void createCallingChannel(String id, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, "Picomto Notification", NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), audioAttributes);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Blocking server lookup of one how-to by id, run on the calling thread; it returns the first
     * result, or null when the request throws or comes back empty, so callers must handle null.
     */
    private HowTo fetchHowTo(long howToId) {
        HowToService howToService = new HowToService(PeoplbrainClientSession.getInstance().getClient(this));
        PeoplbrainCollection<HowTo> peoplbrainCollectionModel = null;
        try {
            HowToService.Get get = howToService.get();
            get.setUserSession(PeoplbrainUserSession.getInstance().getUser(this));
            get.setId(howToId);

            peoplbrainCollectionModel = get.execute();
        } catch (PeoplbrainRequestException e) {
            Log.e("PushNotification", "PeoplbrainRequestException Error");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("PushNotification", "Exception Error : " + e.getMessage());
            e.printStackTrace();
        }

        if (peoplbrainCollectionModel != null && peoplbrainCollectionModel.getResult() != null && peoplbrainCollectionModel.getResult().size() > 0) {
            return peoplbrainCollectionModel.getResult().get(0);
        }
        return null;
    }

    /**
     * An update is handled exactly like an add, so the how-to is fetched again and a new download
     * task is queued.
     */
    private void updateOfflineHowTo(Notification notification, User userSession) {
        addOfflineHowTo(notification, userSession);
    }

    /**
     * Static, so any Context can raise the call notification; all three intents target
     * CallActivity and carry the same id and notification extras.
     */
    public static void displayCallingNotification(Context context, Notification notification, Long id, String title, String message) {

        Intent fullScreenIntent;
        fullScreenIntent = new Intent(Intent.ACTION_MAIN, null);
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fullScreenIntent.setClass(context, CallActivity.class);
        // An id of 0 means the message had no "id" field (see the default in onMessageReceived),
        // so the id extra is left out.
        if (id != 0) {
            fullScreenIntent.putExtra("com.elvovik.peoplbrain.libraries.notification.ID", id);
        }
        fullScreenIntent.putExtra("com.elvovik.peoplbrain.libraries.notification.OBJECT", notification);

        Intent acceptIntent = new Intent(fullScreenIntent);
        acceptIntent.putExtra(NOTIFICATION_ACTION, NOTIFICATION_ACTION_VALUE_ACCEPT);

        Intent declineIntent = new Intent(fullScreenIntent);
        declineIntent.putExtra(NOTIFICATION_ACTION, NOTIFICATION_ACTION_VALUE_DECLINE);

        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_FULL_INTENT_SCREEN, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent acceptPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_ACCEPT, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent declinePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_DECLINE, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26+ the channel must exist before notify, or the system drops the notification.
        createCallingChannel(NOTIFICATION_CALLING_REMOTE_CHANNEL_ID, notificationManager);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CALLING_REMOTE_CHANNEL_ID);

        // Ongoing keeps the call from being swiped away; PRIORITY_MAX only matters below API 26,
        // where channels do not exist.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(android.app.Notification.PRIORITY_MAX);

        notificationBuilder.setContentIntent(fullScreenPendingIntent);
        // Passing true as the high-priority flag lets the system launch CallActivity at once on a
        // locked or idle device; a tap on the notification uses the same intent.
        notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name).setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                .setContentText(message)
                .setAutoCancel(true);

        notificationBuilder.addAction(new NotificationCompat.Action.Builder(
                        R.drawable.ic_call_black_24dp,
                        context.getString(R.string.picomto_remote_calling_accept),
                        acceptPendingIntent)
                .build());

        notificationBuilder.addAction(new NotificationCompat.Action.Builder(
                        R.drawable.ic_call_end_black_24dp,
                        context.getString(R.string.picomto_remote_calling_decline),
                        declinePendingIntent)
                .build());

        android.app.Notification callingNotification = notificationBuilder.build();
        // FLAG_INSISTENT is added to the flags the builder produced.
        callingNotification.flags |= android.app.Notification.FLAG_INSISTENT; // Keep ringing until the user reacts

        // The channel id is also used as a tag, so this call does not replace an untagged ordinary
        // notification that has the same numeric id. Integer.parseInt of the id's decimal text
        // yields the int, and an id outside int range throws NumberFormatException.
        notificationManager.notify(
                NOTIFICATION_CALLING_REMOTE_CHANNEL_ID,
                Integer.parseInt(id + ""),
                callingNotification
        );
    }

    /**
     * Null notifications are ignored. A published story marked UPDATE is refreshed; separately,
     * DELETE or ADD in the body triggers removal or download. The update check is independent of
     * the delete/add chain.
     */
    private void handleOfflineNotification(Notification notification, User userSession) {
        if (notification != null) {
            if (notification.getStory() != null && notification.getStory().getAction().equals(Story.Action.PUBLISHED.getValue()) && notification.getBody() != null && notification.getBody().getOffline() == NotificationBody.OfflineState.UPDATE.getValue()) {
                updateOfflineHowTo(notification, userSession);
            }
            if (notification.getBody() != null && notification.getBody().getOffline() == NotificationBody.OfflineState.DELETE.getValue()) {
                deleteOfflineHowTo(notification, userSession);
            } else if (notification.getBody() != null && notification.getBody().getOffline() == NotificationBody.OfflineState.ADD.getValue()) {
                addOfflineHowTo(notification, userSession);
            }
        }
    }

    /**
     * The server lookup only confirms the id; if it fails, the story's object id is used, so local
     * removal still happens while offline. For id 42, the offline entry "HowTo/42" and its
     * DOWNLOAD task for this user are removed, and then listeners are notified.
     */
    private void deleteOfflineHowTo(Notification notification, User userSession) {
        HowTo howTo = fetchHowTo(notification.getStory().getObjectId());
        Long howToId = howTo != null ? howTo.getId() : Long.valueOf(notification.getStory().getObjectId());
        if (howToId != null) {
            SyncOffline.getInstance().removeHowtoOffline(getApplicationContext(), HowTo.class.getSimpleName() + "/" + howToId, userSession.getId());
            SyncOffline.getInstance().deleteTask(howToId.toString(), OfflineDatabase.ActionType.DOWNLOAD.getValue() + "", HowTo.class.getSimpleName(), null, userSession.getId() + "");
            sendRemoveOfflineBroadcast(howToId);
        }
    }

    /**
     * Same extras as the start broadcast under an error action, so listeners can match the failure
     * to the queued task.
     */
    private void sendHowToErrorBroadcast(Long howToId, HowTo howTo, Long taskId) {
        Intent intent = new Intent();
        intent.setAction("com.elvovik.peoplbrain.notifhowto.error");
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.howto.id", howToId);
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.howto", howTo);
        intent.putExtra("com.elvovik.peoplbrain.howto.offline.task.id", taskId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Order matters: the offline record is stored, then a DOWNLOAD task is created and its id is
     * broadcast, the how-to is marked offlined, and only then is the downloader started. If the
     * fetch returns null, nothing is queued.
     */
    private void addOfflineHowTo(Notification notification, User userSession) {
        HowTo howTo = fetchHowTo(notification.getStory().getObjectId());
        if (howTo != null) {

            SyncOffline.getInstance().set(getBaseContext(), howTo, userSession.getId(), OfflineDatabase.ActionType.NONE.getValue(), 0, false);
            Long taskId = SyncOffline.getInstance().createTask(OfflineDatabase.ActionType.DOWNLOAD.getValue(), howTo.getId().toString(), howTo, userSession.getId(), 0);
            sendStartOfflineBroadcast(notification.getStory().getObjectId(), howTo, taskId);
            // The user id here comes from the session singleton rather than the userSession
            // argument used in the lines above.
            SyncOffline.getInstance().offlined(getApplicationContext(), howTo, PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getId());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.i(getClass().toString(), "Device VERSION SDK > M");
                    ComponentName serviceComponent = new ComponentName(getApplicationContext(), DownloaderJobService.class);
                    // A fixed job id of 0 means a new schedule replaces any pending job with that
                    // id; latency and deadline of 1 ms ask the system to run it almost
                    // immediately.
                    JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
                    builder.setMinimumLatency(1);
                    builder.setOverrideDeadline(1);
                    PersistableBundle extra = new PersistableBundle();
                    extra.putLong("com.elvovik.peoplbrain.offline.service.extra.user_id", userSession.getId());
                    builder.setExtras(extra);

                    JobScheduler jobScheduler = getApplicationContext().getSystemService(JobScheduler.class);
                    if (jobScheduler != null) {
                        Log.i(getClass().toString(), "JobScheduler != null so launch Job");
                        jobScheduler.schedule(builder.build());
                    }
                    Log.i(getClass().toString(), "Job has been launched");
                } else {
                    // Below API 26 the downloader runs as a started service; the intent carries
                    // the client session cookie and the user id.
                    Intent intent = new Intent();
                    PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);
                    intent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", userSession.getId());
                    SyncOffline.getInstance().startService(getApplicationContext(), intent);
                }
            } catch (IllegalStateException error) {
                sendHowToErrorBroadcast(notification.getStory().getObjectId(), howTo, taskId);
                Log.e("SyncOfflineService", error.getMessage());
                error.printStackTrace();
            }
        }
    }

    /**
     * False for a missing user or user id; Long.equals compares values, so a user_id of 57 matches
     * only a session user whose id is 57.
     */
    private boolean isSameUser(User user, Long userId) {
        return (user != null && user.getId() != null && user.getId().equals(userId));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // FirebaseMessagingService calls this on a background thread, which is why the blocking
        // fetch and image load below can run inline.
        if (getApplicationContext() == null) { return; }
        User user = null;
        // The session is stored as a Base64, Java-serialized PeoplbrainUserSession. Any decoding
        // failure leaves user null, and isSameUser then drops the message.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("USER_TAG", Context.MODE_PRIVATE);
        if (prefs != null) {
            String stringBase64 = prefs.getString("USER_OBJECT", null);
            if (stringBase64 != null) {
                try {
                    byte[] data = Base64.decode(stringBase64.getBytes(), Base64.DEFAULT);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    PeoplbrainUserSession userSession = (PeoplbrainUserSession)ois.readObject();
                    user = userSession.getUser(getApplicationContext());
                } catch(Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }

        // Only data messages with a "notification" key are processed.
        Map<String, String> data = remoteMessage.getData();

        if (data == null) { return; }
        if (!data.containsKey("notification")) { return; }

        // A missing user_id becomes 0. A non-numeric value throws NumberFormatException, which is
        // not caught here.
        if (!isSameUser(user, (data.containsKey("user_id") && data.get("user_id") != null ? Long.parseLong(data.get("user_id")) : 0))) {
            return;
        }

        // Defaults to 0 when absent. That 0 then becomes the notification id and request code, and
        // it suppresses the id extras.
        Long id = (data.get("id") != null ? Long.parseLong(data.get("id")) : 0);
        String message = data.get("message");
        // A message without text is dropped before any offline handling or display; the title may
        // be null.
        if (message == null) { return; }

        String title = data.get("title");
        String icon = data.get("icon");

        Bitmap bm = null;
        // submit(100, 100).get() blocks until a 100×100 bitmap is ready; any failure leaves bm
        // null, and the notification then shows no large icon.
        try {
            // Falls back to the app logo when no icon is sent
            bm = com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap().load(icon == null ? R.drawable.logo : icon).submit(100, 100).get();
        } catch (Exception e) {
            System.err.println("Cannot print Glide : " + e.getMessage());
        }

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = null;
        if (data.containsKey("notification")) {

            try {
                String notificationJsonArray = data.get("notification");
                // Snake-case JSON names map to camelCase properties (object_id to objectId); empty
                // arrays read as null objects, unknown fields are ignored, and dates use the
                // custom format. A parse failure leaves notification null, and it is then shown as
                // an ordinary notification.
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
                objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.setDateFormat(new PeoplbrainDateFormat());
                // A parametrized type built with no type arguments is simply the plain
                // Notification type.
                JavaType javaType = objectMapper.getTypeFactory().constructParametrizedType(Notification.class, Notification.class, new Class<?>[0]);
                notification = objectMapper.readValue(notificationJsonArray, javaType);
            } catch(Exception e) {
                System.out.println(e.getMessage());
            }
        }

        // Offline work, including its server fetch, finishes before anything is displayed.
        handleOfflineNotification(notification, user);

        // The remote-expert link becomes a call notification, hidden notifications are not shown,
        // and everything else, including an unparsed payload, takes the ordinary path.
        if (notification != null && notification.getLink() != null && notification.getLink().equals("view_user_remote_expert_private")) {

            displayCallingNotification(this, notification, id, title, message);
        } else if(notification == null || !notification.getHidden()) {

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the last setSound call counts, so the channel plays the default notification
            // sound with notification usage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        "Picomto Notification",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);

                notificationChannel.setSound(null, null);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                notificationChannel.setSound(notificationSound, audioAttributes);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000});
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The builder's sound is null because on API 26+ the channel's sound governs.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setLargeIcon(bm)
                    .setSound(null)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(title)
                    .setContentText(message);
            // The notification is posted once at once without a tap action, then reposted under
            // the same id after the home activity resolves; the repost replaces the first.
            android.app.Notification notif = notificationBuilder.build();

            notificationManager.notify(Integer.parseInt(id + ""), notif);

            Class<?> previousIntent = null;
            try {
                // The target activity's class name comes from a resource that the host app can
                // define; if the class is not found, the first notification stays without a
                // content intent.
                String className = getApplicationContext().getResources().getString(R.string.HOME_ACTIVITY_CLASS);
                previousIntent = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (previousIntent != null) {
                Intent intent = new Intent(getApplicationContext(), previousIntent);
                if (id != 0) {
                    intent.putExtra("com.elvovik.peoplbrain.libraries.notification.ID", id);
                }
                if (notification != null) {
                    intent.putExtra("com.elvovik.peoplbrain.libraries.notification.OBJECT", notification);
                }
                // NEW_TASK is required when starting an activity from a service context;
                // SINGLE_TOP lets an activity already on top receive the intent instead of a new
                // instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The request code follows the notification id, so with FLAG_UPDATE_CURRENT a new
                // message's extras replace only those behind a notification with the same id.
                PendingIntent pIntent = PendingIntent.getActivity(this.getApplicationContext(), Integer.parseInt(id + ""), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(pIntent);

                notificationBuilder.setAutoCancel(true);
                // Only-alert-once stops the repost with the same id from sounding or vibrating a
                // second time.
                notificationBuilder.setOnlyAlertOnce(true);

                android.app.Notification n = notificationBuilder.build();
                notificationManager.notify(Integer.parseInt(id + ""), n);
            }
        }
        // Logs every processed message's text to standard output, including hidden ones and those
        // shown as calls.
        System.out.println("GCM RECEIVE : "+message);
    }
}
