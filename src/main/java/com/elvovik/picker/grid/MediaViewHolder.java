/*
 * Holds the views of one grid cell, looked up once by id when the holder is built. Optional views
 * such as the overlay, tick, detail button and number label stay null when the inflated layout
 * lacks them, which is why the adapter checks them. Clicks on the whole cell, and on the title
 * when it exists, report the holder's adapter position to one listener.
 */
package com.elvovik.picker.grid;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.picomto.R;

public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    final ImageView thumbnail;

    final TextView title;

    final View selectedOverlay;

    final ImageView tickImage;

    final ImageButton detailButton;

    final TextView numberGuide;

    private final OnItemClickListener listener;


    MediaViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);
        selectedOverlay = itemView.findViewById(R.id.selected_overlay);
        tickImage = itemView.findViewById(R.id.imageview_tick);
        detailButton = itemView.findViewById(R.id.button_detail);
        numberGuide =  itemView.findViewById(R.id.number_guide);
        this.listener = listener;
        // The holder itself handles both the cell's clicks and the title's clicks, so either tap
        // reaches the same listener call.
        itemView.setOnClickListener(this);
        if(title != null) {
            title.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current adapter position, and that value is passed on unchanged.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
