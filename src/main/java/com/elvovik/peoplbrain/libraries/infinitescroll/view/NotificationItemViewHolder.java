/*
 * Binds a notification row with message text from NotificationUtils, the story's creation time and
 * the author's avatar cropped to a circle. A click unbolds the row, marks an unread notification
 * read both locally and through NotificationReadTask, then follows its link via
 * NotificationUtils.actionByLink. onClick uses the notification saved in updateView, so a click
 * before any bind does nothing.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.notification.NotificationReadTask;
import com.elvovik.peoplbrain.libraries.notification.NotificationUtils;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class NotificationItemViewHolder extends ItemViewHolder {

    private Notification notification;
    private String templateText = null;

    public NotificationItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void updateView(Object item) {
        notification = (Notification) item;
        bindNotification(notification);
    }

    private void bindNotification(final Notification item) {
        TextView text = itemView.findViewById(R.id.item_list_text);
        TextView date = itemView.findViewById(R.id.item_list_date);
        ImageView image = itemView.findViewById(R.id.item_list_preview);

        if (text != null) {
            text.setText(NotificationUtils.getNofiticationStringFromObject(itemView.getContext(), templateText, item));
            // Unread items show in bold. A null read flag is treated as onClick treats it, not
            // unread.
            text.setTypeface(Boolean.FALSE.equals(item.getRead()) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        if (date != null) {
            // Android's DateFormat renders year-month-day and a 24-hour time with seconds.
            date.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", item.getStory().getCreatedAt()));
        }
        if (image != null) {
            // An exception thrown while building the Glide request is logged to stderr instead of
            // failing the bind.
            try {
                Glide.with(image.getContext())
                        .load(item.getStory().getUser().getAvatar())
                        .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .into(image);
            } catch (Exception e) {
                System.err.println("Cannot print Glide : " + e.getMessage());
            }
        }
    }

    public static int getLayoutRes() {
        return R.layout.peoplbrain_libraries_notification_list_view_item;
    }

    @Override
    public void onClick(View v) {
        if (notification != null) {
            TextView text = itemView.findViewById(R.id.item_list_text);
            if (text != null) {
                // Unbolds at once, matching the read state set below, without waiting for the
                // server call.
                text.setTypeface(Typeface.DEFAULT);
            }
            // Only an explicit false triggers the update, so a notification with a null read flag
            // is never sent.
            if (notification.getRead() != null && !notification.getRead()) {
                notification.setRead(true);
                // The task is built from the current client and the user's session id, and runs
                // with this notification's id.
                NotificationReadTask notificationTask = new NotificationReadTask(PeoplbrainClientSession.getInstance().getClient(itemView.getContext()), PeoplbrainUserSession.getInstance().getUser(itemView.getContext()).getSessionId(), itemView.getContext());
                notificationTask.execute(notification.getId());
            }
            //Link
            NotificationUtils.actionByLink(itemView.getContext(), notification);
        }
    }

    /**
     * Returning false leaves long clicks unconsumed and skips the base selection toggle, so
     * notification rows are never selected.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
