/*
 * Compound download-status indicator with an icon, a determinate progress bar and an indeterminate
 * spinner. Only the two-argument constructor used for XML inflation creates these children.
 * update(state, current, max) shows at most one of them for each state code. When built with the
 * other constructors, the child fields stay null, so update changes nothing except hiding the
 * whole layout for STATE_DELETED.
 */
package com.elvovik.peoplbrain.libraries.howto.view.ressources;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elvovik.peoplbrain.libraries.R;

public class DownloaderLayout extends RelativeLayout {


    /**
     * State codes understood by update; any other value falls to default and leaves every view
     * unchanged.
     */
    public static final int STATE_AVAILABLE_OFFLINE = 1;
    public static final int STATE_DELETED = 5;
    public static final int STATE_DOWNLOAD_FINISH_AND_SUCCESS = 3;
    public static final int STATE_DOWNLOAD_IN_PROGRESS = 2;
    public static final int STATE_DOWNLOAD_WAITING = 4;
    public static final int STATE_ERROR_OCCURED = 99;
    private RelativeLayout container = null;
    private ImageView imageView = null;
    private ProgressBar progressBar = null;
    private ProgressBar infiniteProgressBar = null;

    /**
     * Inflates nothing, so the icon and both bars stay null.
     */
    public DownloaderLayout(Context context) {
        super(context);
    }

    public DownloaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this layout itself, so container is this view
        // and the lookups search the children just added to it.
        container = (RelativeLayout) inflater.inflate(R.layout.picomto_downloader_layout, this, true);
        progressBar = container.findViewById(R.id.picomto_downloader_progress_bar);
        infiniteProgressBar = container.findViewById(R.id.picomto_downloader_progress_bar_infinite);
        imageView = container.findViewById(R.id.picomto_downloader_image);
    }

    public DownloaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * current and max are used only by STATE_DOWNLOAD_IN_PROGRESS and ignored for every other
     * state.
     */
    public void update(int state, int current, int max) {
        switch (state) {

            // Shows the download icon and hides both bars.
            case STATE_AVAILABLE_OFFLINE:
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_download_24dp);
                    imageView.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (infiniteProgressBar != null) {
                    infiniteProgressBar.setVisibility(View.GONE);
                }
                break;

            // Hides every child and the layout itself; no other state sets this view back to
            // VISIBLE, so it stays hidden until a caller changes its visibility.
            case STATE_DELETED:

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
                if (infiniteProgressBar != null) {
                    infiniteProgressBar.setVisibility(View.GONE);
                }

                this.setVisibility(View.GONE);
                break;

            // The check icon gets a black SRC_ATOP tint. Later states do not clear it, so icons
            // shown afterwards on the same view keep that tint.
            case STATE_DOWNLOAD_FINISH_AND_SUCCESS:
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_check_circle_black_24dp);
                    imageView.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    imageView.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (infiniteProgressBar != null) {
                    infiniteProgressBar.setVisibility(View.GONE);
                }
                break;

            // Shows the determinate bar at current out of max, for example 30 of 120 fills a
            // quarter, and hides the icon and spinner.
            case STATE_DOWNLOAD_IN_PROGRESS:
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(current);
                    progressBar.setMax(max);
                }
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
                if (infiniteProgressBar != null) {
                    infiniteProgressBar.setVisibility(View.GONE);
                }
                break;

            // While waiting, only the indeterminate spinner is visible.
            case STATE_DOWNLOAD_WAITING:
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
                if (infiniteProgressBar != null) {
                    infiniteProgressBar.setVisibility(View.VISIBLE);
                }
                break;

            // Shows the warning icon and hides both bars.
            case STATE_ERROR_OCCURED:
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_warning_24dp);
                    imageView.setVisibility(View.VISIBLE);
                }
                if (infiniteProgressBar != null) {
                    infiniteProgressBar.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                break;

            // Unknown codes are ignored and leave the current display in place.
            default:
                break;
        }
    }
}
