/*
 * Binds one attached file to a list row and downloads that file when its name is tapped. The
 * adapter calls updateView, which stores the file, fills the name, size and extension views, and
 * registers this holder as the click listener of the name view. onClick then hands the stored
 * file's path to startDownload. That method queues the download with the system DownloadManager,
 * or reports that no connection is available.
 */
package com.elvovik.peoplbrain.libraries.howto.view.attachedFiles;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.AttachedFile;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

public class AttachedFileItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by updateView and read by onClick to get the download path.
     */
    private AttachedFile attachedFile;

    public AttachedFileItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * When online, it builds a request for the URL and forwards the session's cookies as a cookie
     * header when a client and cookies exist. It keeps the system notification visible until
     * completion, enqueues the request if the download service is available, and shows a
     * downloading snackbar. When offline, it shows only the no-connection snackbar.
     */
    private void startDownload(String url) {
        if (UtilsOffline.isOnline(itemView.getContext())) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            PeoplbrainClientSession session = PeoplbrainClientSession.getInstance();
            if (session != null && session.getClient(itemView.getContext()) != null && session.getClient(itemView.getContext()).getCookies() != null) {
                request.addRequestHeader("cookie", session.getClient(itemView.getContext()).getCookies());
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            DownloadManager manager = (DownloadManager) itemView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                manager.enqueue(request);
            }

            if (itemView.getRootView() != null) {
                GlobalUtils.displayNeutralSnackBar(itemView.getRootView(), itemView.getContext(), itemView.getResources().getString(R.string.peoplbrain_file_downloading), Snackbar.LENGTH_LONG);
            }
        } else {
            GlobalUtils.displayNeutralSnackBar(itemView.getRootView(), itemView.getContext(), itemView.getResources().getString(R.string.no_connection_available), Snackbar.LENGTH_LONG);

        }
    }

    /**
     * Picks the largest power of the unit that does not exceed the byte count and prints the value
     * with two decimals and that power's prefix. Example with si false: 1536 bytes gives exp 1,
     * since log(1536)/log(1024) ≈ 1.06, so the prefix is K and the value is 1536/1024, printed as
     * "1.50 KB". Anything under the unit, such as 900, prints as "900 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            startDownload(attachedFile.getPath());
        }
    }

    public void updateView(AttachedFile activity) {
        this.attachedFile = activity;
        if (this.attachedFile != null) {
            TextView fileNameTextView = itemView.findViewById(R.id.attached_file_file_name);
            TextView sizeTextView = itemView.findViewById(R.id.attached_file_size);
            TextView typeTextView = itemView.findViewById(R.id.attached_file_type);
            if (fileNameTextView != null) {
                // Prefers the display name and falls back to the stored name when the display name
                // is null or empty.
                fileNameTextView.setText((attachedFile.getViewName() != null && !attachedFile.getViewName().isEmpty()) ? attachedFile.getViewName() : attachedFile.getName());
                fileNameTextView.setOnClickListener(this);
            }

            if (sizeTextView != null) {
                sizeTextView.setText(humanReadableByteCount(attachedFile.getSize(), false));
            }
            if (typeTextView != null) {
                // The extension is the text after the last dot. "report.final.pdf" shows ".pdf",
                // while a name with no dot shows the whole name with a dot in front.
                String[] datas = attachedFile.getName().split("\\.");
                if (datas != null) {
                    typeTextView.setText("." + datas[datas.length - 1]);
                }
            }
        }

    }
}
