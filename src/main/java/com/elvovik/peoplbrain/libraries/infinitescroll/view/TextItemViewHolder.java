/*
 * Row holder that fills a title and subtitle from a TextType item, skipping either TextView the
 * layout lacks.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll.view;

import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.infinitescroll.types.TextType;

public class TextItemViewHolder extends ItemViewHolder {

    /**
     * No adapter is kept, so the inherited click handler does nothing and long clicks are reported
     * as handled.
     */
    public TextItemViewHolder(View view) {
        this(view, null);
    }

    public TextItemViewHolder(View view, PeoplbrainListAdapter adapter) {
        super(view, adapter);
    }

    /**
     * Casts item to TextType, so any other type throws ClassCastException.
     */
    @Override
    public void updateView(Object item) {
        TextView title = itemView.findViewById(R.id.text_title);
        if (title != null) {
            title.setText(((TextType)item).getTitle());
        }
        TextView subtitle = itemView.findViewById(R.id.text_subtitle);
        if (subtitle != null) {
            subtitle.setText(((TextType)item).getSubtitle());
        }
    }

    public static int getLayoutRes() {
        return R.layout.peoplbrain_libraries_list_text_view;
    }
}
