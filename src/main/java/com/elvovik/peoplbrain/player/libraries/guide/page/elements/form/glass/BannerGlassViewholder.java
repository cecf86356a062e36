/*
 * Adds voice-command labels to banner items on glass. After the base binding, an item editable on
 * glass gets a numbered question description and a click that calls performClick. Any other item
 * gets a no-overlay description and no click listener.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.view.View;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.BannerViewHolder;

public class BannerGlassViewholder extends BannerViewHolder {
    public BannerGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String labelsLanguage, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, labelsLanguage, page);
        // getAdapterPosition is zero-based, so the first item is labelled 1. A holder with no
        // position (-1) would be labelled 0.
        int position = getAdapterPosition() + 1;
        if (isEditableOnGlass(peoplbrainPlayerView, page)) {
            itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_question, position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
        } else {
            itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
            // Holders are recycled, so the listener must be cleared here. Otherwise a listener
            // from an earlier editable binding would stay attached.
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }
}
