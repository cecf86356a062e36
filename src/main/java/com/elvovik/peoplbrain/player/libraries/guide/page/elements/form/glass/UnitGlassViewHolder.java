/*
 * Glass variant of the unit form field: it counts as enabled on the glasses exactly when the base
 * class's enableForGlassConditions hold.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.view.View;

import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.UnitViewHolder;

public class UnitGlassViewHolder extends UnitViewHolder {

    public UnitGlassViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }
}
