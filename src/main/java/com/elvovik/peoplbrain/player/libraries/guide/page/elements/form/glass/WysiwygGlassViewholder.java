/*
 * Binds the form text block as its base class does, then labels the whole item with the no-overlay
 * voice command string; whether it counts as enabled on the glasses is left to the base class's
 * shared conditions.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.view.View;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.WysiwygViewholder;

/**
 * Glass variant of the form text block. It takes no answer, so the voice overlay gives it no
 * number.
 */
public class WysiwygGlassViewholder extends WysiwygViewholder {

    public WysiwygGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String resolution, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, resolution, page);
        // Set after the base binding, so this is the description left on the item once binding
        // ends.
        itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }
}
