/*
 * Select form item for glass. It keeps the base select behaviour and makes glass availability
 * depend only on enableForGlassConditions.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.view.View;

import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.SelectViewholder;

public class SelectGlassViewholder extends SelectViewholder {

    public SelectGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }
}
