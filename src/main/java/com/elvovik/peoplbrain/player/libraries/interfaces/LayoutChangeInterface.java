package com.elvovik.peoplbrain.player.libraries.interfaces;

public interface LayoutChangeInterface {
	/**
	 * Called with the scale ratio, size, position and offset for the element named by tag.
	 */
	void onMeasureChanged(float ratio, float width, float height, float x, float y, float offsetX, float offsetY, String tag);
}
