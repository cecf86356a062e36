/*
 * Radio form item for glass. It keeps the base radio behaviour and makes glass availability depend
 * only on enableForGlassConditions.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.view.View;

import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.RadioViewholder;

public class RadioGlassViewholder extends RadioViewholder {

    public RadioGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }
}
