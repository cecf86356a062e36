/*
 * Binds a list of media items to grid cells. Each cell gets its title as rendered HTML, a Glide
 * thumbnail loaded from the item's file path, and its selection state. The RecyclerView callbacks
 * onCreateViewHolder and onBindViewHolder pass straight to newViewHolder and bindViewHolder. Row
 * clicks go to the listener handed to every holder. Selection is kept by the superclass, keyed by
 * adapter position, and read back during binding. A detail button, when the layout has one, opens
 * either DetailActivity or an external video player.
 */
package com.elvovik.picker.grid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.picker.DetailActivity;
import com.elvovik.picker.PickerActivity;
import com.elvovik.picker.model.MediaItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

/**
 * The superclass is used without a type argument, so the RecyclerView callbacks take plain
 * RecyclerView.ViewHolder and cast it to MediaViewHolder.
 */
public class MediaAdapter extends SelectableAdapter {

    /**
     * The caller's list is stored by reference, not copied, so clearItems also empties the list
     * the caller passed in.
     */
    private final List<MediaItem> items;
    private final Context context;
    private final MediaViewHolder.OnItemClickListener listener;
    /**
     * The item layout resource inflated for every cell, so one adapter class can serve layouts
     * that include different subsets of the holder's views.
     */
    private final int layoutId;

    public MediaAdapter(Context context, List<MediaItem> items, MediaViewHolder.OnItemClickListener listener,
                        int layoutId) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.layoutId = layoutId;
    }

    public MediaViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflates whatever layout id was given to the constructor. The holder then looks up its
        // views by id, and any view the layout lacks is null.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        return new MediaViewHolder(view, listener);
    }

    public void clearItems() {
        items.clear();
        // A full refresh is needed because every row is removed at once.
        notifyDataSetChanged();
    }

    @Override
    public void toggleSelection(int position) {
        super.toggleSelection(position);
    }

    /**
     * Any exception while binding is caught and printed, so a failing item leaves its row partly
     * bound instead of crashing the list.
     */
    public void bindViewHolder(final MediaViewHolder holder, final int position) {
        try {
            final MediaItem item = items.get(position);
            // The single-argument Html.fromHtml is deprecated from API 24 (N), so the legacy flag
            // gives the same rendering there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.title.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.title.setText(Html.fromHtml(item.getTitle()));
            }
            // The item's path is a local file path, which is turned into a file Uri for Glide to
            // load and center-crop into the thumbnail.
            Uri uri = Uri.fromFile(new File(item.getPath()));
            Glide.with(context)
                    .load(uri)
                    .apply(new RequestOptions()
                    .centerCrop())
                    .into(holder.thumbnail);

            if (holder.numberGuide != null) {
                // Shows the zero-based adapter position, so the first cell reads "0".
                holder.numberGuide.setText(position + "");
            }
            if (holder.tickImage != null) {
                boolean isSelected = isSelected(position);
                // INVISIBLE rather than GONE keeps the tick's space in the layout, so cells don't
                // shift when the selection changes.
                holder.tickImage.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            }
            if (holder.selectedOverlay != null) {
                boolean isSelected = isSelected(position);
                holder.selectedOverlay.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            }
            if (holder.detailButton != null) {
                // A new listener is set on each bind, capturing this bind's item and holder, so a
                // recycled cell always opens the item it currently shows.
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before Lollipop, non-image items are opened in an external video player
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                                && item.getType() != PickerActivity.MEDIA_TYPE_IMAGE) {
                            Uri videoUri = Uri.parse("file:///" + item.getPath());
                            Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                            intent.setDataAndType(videoUri, "video/*");
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("extra.path.item", item);
                            // The context must be an Activity, because the shared-element
                            // transition from the thumbnail uses the thumbnail's transition name.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.thumbnail,
                                    ViewCompat.getTransitionName(holder.thumbnail));
                            ActivityCompat.startActivity(context, intent, options.toBundle());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedPositions(List list) {
        super.setSelectedPositions(list);
    }

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public List<Integer> getSelectedPositions() {
        return super.getSelectedPositions();
    }

    @Override
    public int getSelectedCount() {
        return super.getSelectedCount();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null ? items.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MediaViewHolder instances.
        bindViewHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
