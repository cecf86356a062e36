/*
 * Binds one HowTo item into a picker card row. The name text comes from the item's localized name
 * map, using the adapter's current language. The preview is loaded through Glide from a URL built
 * for the "mini" size. Rows are recycled, so each call rewrites both views instead of building on
 * what an earlier item left.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.howtoPicker.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters.BasePickerListAdapter;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.views.BaseItemViewHolder;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class HowtoPickerViewHolder extends BaseItemViewHolder {
    /**
     * Kept so the language code is read again on every bind, so a language change on the adapter
     * shows up at the next rebind.
     */
    private final BasePickerListAdapter adapter;

    public HowtoPickerViewHolder(View itemView, BasePickerListAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
    }

    public static int getLayoutRes() {
        return R.layout.peoplbrain_editor_base_picker_item_card;
    }

    @Override
    public void updateView(Object object) {
        // An object that is not a HowTo throws ClassCastException here; a null passes the cast and
        // skips all binding.
        HowTo howTo = (HowTo) object;

        if (itemView != null && howTo != null) {
            TextView name = (TextView) itemView.findViewById(R.id.item_list_name);
            ImageView preview = (ImageView) itemView.findViewById(R.id.item_list_preview);

            if (name != null) {
                // The name is shown only when a non-empty entry exists for the adapter's language;
                // any gap in that chain falls back to the shared no-name styling.
                if (adapter.getLang() != null && howTo.getName() != null && howTo.getName().containsKey(adapter.getLang()) && howTo.getName().get(adapter.getLang()) != null && !howTo.getName().get(adapter.getLang()).isEmpty()) {
                    name.setText(howTo.getName().get(adapter.getLang()));
                } else {
                    GlobalUtils.setStyleNoName(itemView.getContext(), name);
                }
            }

            if (howTo.getPreview() != null && preview != null) {
                Glide.with(preview.getContext())
                        .load(ScreenUtils.getAvailableElementUrl(preview.getContext(), "mini", howTo.getPreview()))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop())
                        .into(preview);
            } else if (preview != null) {
                // Clearing cancels any Glide load still pending for this recycled view, so an
                // earlier item's image cannot arrive after reuse; the drawable is then emptied.
                Glide.with(preview.getContext()).clear(preview);
                preview.setImageDrawable(null);
            }
        }
    }
}
