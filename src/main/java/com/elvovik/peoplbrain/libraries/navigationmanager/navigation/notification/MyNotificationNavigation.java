/*
 * Notification list screen that reuses NotificationListFragment without changing its behavior.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.notification;

import com.elvovik.peoplbrain.libraries.notification.list.NotificationListFragment;

public class MyNotificationNavigation extends NotificationListFragment {
}
