/*
 * Notification list for the remote section, reusing NotificationListFragment with no overrides.
 */
package com.elvovik.peoplbrain.remote.fragment;

import com.elvovik.peoplbrain.libraries.notification.list.NotificationListFragment;

public class RemoteNotifications extends NotificationListFragment {
}
