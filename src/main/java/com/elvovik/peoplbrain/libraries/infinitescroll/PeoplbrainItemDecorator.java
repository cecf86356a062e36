/*
 * Adds the same pixel gap, fixed at construction, on all four sides of every list item; a gap of
 * zero leaves items flush against each other.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PeoplbrainItemDecorator extends RecyclerView.ItemDecoration {

	protected final int spaceHeight;

	public PeoplbrainItemDecorator(int spaceHeight) {
		this.spaceHeight = spaceHeight;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

		outRect.left = spaceHeight;
		outRect.right = spaceHeight;
		outRect.top = spaceHeight;
		outRect.bottom = spaceHeight;
	
	}

	public int getmSpaceHeight() {
		return spaceHeight;
	}
}
