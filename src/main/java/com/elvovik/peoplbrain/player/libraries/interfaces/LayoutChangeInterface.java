package com.elvovik.peoplbrain.player.libraries.interfaces;

public interface LayoutChangeInterface {
	/**
	 * Called with the layout's x and y offsets, box height and width, scale ratio, text size, navbar
	 * size and resolution.
	 */
	void onMeasureChanged(float xDec, float yDec, float newH, float newW, float ratio, float textSize, float navbarSize, String resolution);
}
