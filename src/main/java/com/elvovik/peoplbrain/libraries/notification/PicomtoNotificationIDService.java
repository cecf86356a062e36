/*
 * Receives each new Firebase Cloud Messaging token and passes it to the rest of the app as a
 * NotificationDeviceChanged broadcast.
 */
package com.elvovik.peoplbrain.libraries.notification;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

public class PicomtoNotificationIDService extends FirebaseMessagingService {
    public static final String NOTIFICATION_DEVICE_ID_CHANGED ="NotificationDeviceChanged";

    @Override
    public void onNewToken(String token) {
        broadcastDeviceToken(token);
    }

    /**
     * Broadcasts the new device token to the rest of the app.
     */
    private void broadcastDeviceToken(String token){
        Intent intent = new Intent();
        intent.setAction(NOTIFICATION_DEVICE_ID_CHANGED);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ANDROID_TOKEN", token);
        sendBroadcast(intent);
    }

}
