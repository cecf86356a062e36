/*
 * Calendar form item for glass. It keeps the base calendar binding and only ties its glass
 * availability to the shared enableForGlassConditions check.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.view.View;

import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.CalendarViewHolder;

public class CalendarGlassViewHolder extends CalendarViewHolder {

	public CalendarGlassViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public boolean isEnableForGlass() {
		return enableForGlassConditions();
	}
}
