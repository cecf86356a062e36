/*
 * Base view holder for one picker card. The constructor finds the card's text and logo views and
 * makes the holder the click listener for the whole card. A click hands the holder back to its
 * PickerAdapter, which chooses the action by the holder's concrete subclass.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;

/** ViewHolder for items that represent the media types available in the editor picker */
public abstract class MediaObjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private PickerAdapter adapter;
    private final TextView textView;
    private final ImageView logoView;

    protected MediaObjectViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        textView = itemView.findViewById(R.id.peoplbrain_editor_media_item_text);
        logoView = itemView.findViewById(R.id.peoplbrain_editor_media_item_logo);
    }

    private PickerAdapter getAdapter() {
        return adapter;
    }

    protected TextView getTextView() {
        return textView;
    }

    void setAdapter(PickerAdapter adapter) {
        this.adapter = adapter;
    }

    protected ImageView getLogoView() {
        return logoView;
    }

    @Override
    public void onClick(View view) {
        // The adapter is read without a null check, so setAdapter must have run before the first
        // click; PickerAdapter calls it right after creating each holder.
        getAdapter().launchPicker(this);
    }
}
