/*
 * Text row for a failed or empty lookup. The title comes from the constructor, and the subtitle
 * from the bound item's toString, or the error_txt string when the item is null.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;

public class NotFoundItemViewHolder extends TextItemViewHolder {

    private final String title;

    public NotFoundItemViewHolder(View view, String title) {
        super(view);
        this.title = title;
    }

    @Override
    public void updateView(Object item) {
        TextView titleText = itemView.findViewById(R.id.text_title);
        if (titleText != null) {
            titleText.setText(title);
        }
        TextView text = itemView.findViewById(R.id.text_subtitle);
        if (text != null) {
            text.setText(item != null ? item.toString() : itemView.getResources().getString(R.string.error_txt));
        }
    }
}
