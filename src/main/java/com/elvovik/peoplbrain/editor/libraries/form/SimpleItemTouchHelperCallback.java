/*
 * Adds swipe-to-delete to a RecyclerView whose adapter implements ItemTouchHelperAdapter. In a
 * linear list, items swipe sideways: onChildDraw fades the row and paints a red band with a trash
 * icon behind it, and onSwiped passes the position to onItemDismiss. In a grid, items can only be
 * dragged left or right, and because onMove returns false a drag never reorders anything.
 * clearView restores full opacity when the gesture ends.
 */
package com.elvovik.peoplbrain.editor.libraries.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	private final ItemTouchHelperAdapter adapter;
	private final Context context;

	/**
	 * Swipe callback that dismisses items through the adapter and draws a red
	 * background with a trash icon while an item is swiped.
	 */
	public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, Context context) {
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		viewHolder.itemView.setAlpha(1.0f);
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Grid layouts get drag-only flags with no swipe; every other layout manager gets
		// swipe-only flags.
		return recyclerView.getLayoutManager() instanceof GridLayoutManager ? makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return true;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// Swipes are drawn here instead of by super, so the translation is applied by hand. All
		// other states use the default drawing.
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Opacity falls linearly with distance; for example, dX of -150 on a 600 px row gives
			// 0.75, and a full-width swipe gives 0.
			float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);

			// Draw delete icon
			Paint paint = new Paint();
			paint.setColor(Color.RED);

			// The icon drawable is copied into a new bitmap at its intrinsic size on every frame
			// drawn during the swipe.
			Drawable trashIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? context.getDrawable(R.drawable.ic_delete_sweep_white)
					: context.getResources().getDrawable(R.drawable.ic_delete_sweep_white);

			Bitmap bitmapIcon = null;
			Canvas canvas = new Canvas();

			if (trashIcon != null) {
				bitmapIcon = Bitmap.createBitmap(trashIcon.getIntrinsicWidth(), trashIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				canvas.setBitmap(bitmapIcon);
				trashIcon.setBounds(0, 0, trashIcon.getIntrinsicWidth(), trashIcon.getIntrinsicHeight());
				trashIcon.draw(canvas);
			}

			if (bitmapIcon != null) {
				float top = 0;
				float left = 0;

				// A right swipe fills from the row's left edge to dX and places the icon a
				// resource margin in from the left. A left swipe fills the uncovered band at the
				// right end. The top value centres the icon vertically using integer division; for
				// example, a 120 px row and a 48 px icon give 36.
				if (dX > 0) {
					top = viewHolder.itemView.getHeight() / 2 - bitmapIcon.getHeight() / 2;

					c.drawRect(viewHolder.itemView.getLeft(),
						viewHolder.itemView.getTop(),
						dX,
						viewHolder.itemView.getBottom(),
						paint);

					left = context.getResources().getInteger(R.integer.peoplbrain_editor_share_delete_permission_margin_icon_trash);
				} else if (dX < 0) {
					top = viewHolder.itemView.getHeight() / 2 - bitmapIcon.getHeight() / 2;
					float w = bitmapIcon.getWidth();

					c.drawRect(viewHolder.itemView.getRight() + dX,
						viewHolder.itemView.getTop(),
						viewHolder.itemView.getRight(),
						viewHolder.itemView.getBottom(),
						paint);

					// Puts the icon's right edge the margin inside the row's right edge.
					left = viewHolder.itemView.getRight() - w - context.getResources().getInteger(R.integer.peoplbrain_editor_share_delete_permission_margin_icon_trash);
				} else {
					// With no sideways offset, nothing is drawn behind the row.
					return;
				}

				c.drawBitmap(bitmapIcon, left, viewHolder.itemView.getTop() + top, null);
			}

			return;
		}

		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
		// Passes the swiped row's position as the adapter currently sees it.
		adapter.onItemDismiss(viewHolder.getAdapterPosition());
	}
}
