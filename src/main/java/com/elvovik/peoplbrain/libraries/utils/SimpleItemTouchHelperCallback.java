/*
 * Lets RecyclerView items be swiped away and draws the swipe feedback. getMovementFlags chooses
 * gestures by layout manager: grids allow left and right dragging but no swipe, while other
 * layouts allow start and end swiping but no drag. A completed swipe reports the item's adapter
 * position to ItemTouchHelperAdapter.onItemDismiss, and onMove returns false, so a drag never
 * reorders anything. During a swipe, onChildDraw fades and shifts the row and paints a red band
 * with a trash icon on the uncovered side; clearView then restores full opacity.
 */
package com.elvovik.peoplbrain.libraries.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private final Context context;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag, but only grid layouts get drag flags.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grids get horizontal drag and no swipe flags, so onSwiped is not reached there.
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

            return makeMovementFlags(dragFlags, 0);
        } else {
            final int dragFlags = 0;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Reporting no move means the adapter is never told about drags.
        return false;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter receives whatever this returns, which can be RecyclerView.NO_POSITION (-1)
        // when the position is no longer known.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // onChildDraw lowered the alpha during the swipe, so it is reset when the swipe ends or is
        // cancelled.
        super.clearView(recyclerView, viewHolder);

        // Fully visible
        viewHolder.itemView.setAlpha(1.0f);
    }

    /**
     * While swiping, fades the item and draws a red background with a trash icon
     * on the uncovered side.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Other action states, such as drag, use the default drawing.
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            // Get RecyclerView item from the ViewHolder
            View itemView = viewHolder.itemView;

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

            // Alpha falls linearly with distance: a row 400 wide at dX -100 gets 1 - 100/400 =
            // 0.75, and reaches 0 at the full width.
            float scale = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(scale);
            // Set by hand because the default drawing in super is skipped for swipes.
            viewHolder.itemView.setTranslationX(dX);

            Paint p = new Paint();

            p.setColor(Color.RED);

            Bitmap bitmap;
            Drawable icon = null;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Context.getDrawable(int) needs Lollipop; older versions use the Resources
                    // call instead.
                    icon = this.context.getDrawable(R.drawable.ic_delete_sweep_white);
                } else {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_delete_sweep_white);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            // The icon is drawn into a bitmap of its intrinsic size on each frame, then that
            // bitmap is drawn onto c.
            Canvas mCanvas = new Canvas();

            if (icon != null) {
                bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                mCanvas.setBitmap(bitmap);

                icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight());
                icon.draw(mCanvas);

                if (bitmap != null) {
                    if (dX > 0) {
                        // Vertical offset that centres the icon, using integer division: row
                        // height 100 and icon 24 give 50 - 12 = 38 below the row top.
                        float height = (float) (viewHolder.itemView.getHeight() / 2 - bitmap.getHeight() / 2);

                        // Rightward swipe: the band runs from the row's left edge to x = dX, and
                        // the icon sits one margin from the canvas's left.
                        c.drawRect((float) viewHolder.itemView.getLeft(), (float) viewHolder.itemView.getTop(), dX, (float) viewHolder.itemView.getBottom(), p);
                        c.drawBitmap(bitmap, (float) this.context.getResources().getInteger(R.integer.peoplbrain_editor_share_delete_permission_margin_icon_trash), (float) viewHolder.itemView.getTop() + height, null);
                    } else if (dX < 0) {
                        float height = (float) (itemView.getHeight() / 2 - bitmap.getHeight() / 2);
                        float width = (float) bitmap.getWidth();

                        // Leftward swipe: the band covers the last |dX| pixels, so right 400 and
                        // dX -100 give 300 to 400; the icon ends one margin before the right edge.
                        c.drawRect((float) viewHolder.itemView.getRight() + dX, (float) viewHolder.itemView.getTop(), (float) viewHolder.itemView.getRight(), (float) viewHolder.itemView.getBottom(), p);
                        c.drawBitmap(bitmap, (float) viewHolder.itemView.getRight() - width - (float) this.context.getResources().getInteger(R.integer.peoplbrain_editor_share_delete_permission_margin_icon_trash), (float) viewHolder.itemView.getTop() + height, null);
                    }
                }
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
