/*
 * Binds a row item to a list cell. Its label and icon are black when the row is enabled and a
 * dimmed color when not. Clicks on enabled rows go to the adapter with the holder's current
 * position.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.view;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.HowtoItemBottomSheetViewRecyclerAdapter;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.RowBottomSheetItem;

public class RowBottomSheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private HowtoItemBottomSheetViewRecyclerAdapter adapter;

    public RowBottomSheetViewHolder(View itemView, HowtoItemBottomSheetViewRecyclerAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * A null row leaves the cell exactly as it was last bound.
     */
    public void updateView(RowBottomSheetItem row) {

        if (row != null) {

            // Enabled rows take this holder as click listener and expose the name as content
            // description for accessibility; disabled rows are made non-clickable and
            // non-focusable.
            if (row.isEnable()) {
                this.itemView.setOnClickListener(this);
                this.itemView.setContentDescription(row.getName());
            } else {
                this.itemView.setClickable(false);
                this.itemView.setFocusable(false);
            }

            TextView textView = itemView.findViewById(R.id.textview);
            if (textView != null) {
                textView.setText(row.getName());
                // The same enabled flag picks both the text color here and the icon tint below, so
                // label and icon always match.
                textView.setTextColor(itemView.getResources().getColor(row.isEnable() ? android.R.color.black : R.color.peoplbrain_editor_detail_no_activated));
            }

            ImageView imageView = itemView.findViewById(R.id.imageview);
            if (imageView != null) {
                imageView.setImageResource(row.getIconId());
                // SRC_IN replaces the icon's own colors with the chosen one while keeping its
                // shape.
                imageView.setColorFilter(ContextCompat.getColor(itemView.getContext(), !row.isEnable() ? R.color.peoplbrain_editor_detail_no_activated : android.R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Forwards the click with false as third argument and whatever position getAdapterPosition
     * reports at click time.
     */
    @Override public void onClick(View v) {
        if (adapter != null) {
            adapter.onClick(v, getAdapterPosition(), false);
        }
    }
}
