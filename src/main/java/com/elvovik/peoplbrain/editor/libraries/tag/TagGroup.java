/*
 * Lays out one clickable TextView per tag in rows that wrap when the next label would pass the
 * usable width, with a gap of 4dp between labels and between rows. setTags rebuilds the children;
 * onMeasure and onLayout then walk the children in the same order with the same wrap test, so the
 * measured height matches where the labels are placed. Each label's click handler reads the
 * listener field at tap time, so the listener may be set before or after the tags.
 */
package com.elvovik.peoplbrain.editor.libraries.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows tags as labels that flow left to right and wrap onto new rows. Tapping a label reports its
 * text to the OnTagClickListener.
 */
public class TagGroup extends ViewGroup {

    /**
     * Receives the text of a tapped tag.
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    private OnTagClickListener onTagClickListener;
    /**
     * Gap in pixels between labels and between rows, also used as each label's vertical padding
     * and, doubled, its horizontal padding; 4dp is 8 px on a density-2 screen.
     */
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Replaces the shown tags with the given ones, in order.
     */
    public void setTags(String... tags) {
        // Clearing first makes each call a full replacement; a null array leaves the group empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int padding = spacing * 2;
        for (final String tag : tags) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setPadding(padding, spacing, padding, spacing);
            tagView.setBackgroundResource(android.R.drawable.btn_default_small);
            // The handler captures this label's own tag text and checks the listener only when
            // tapped, so taps before a listener is set do nothing.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag);
                    }
                }
            });
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Usable row width inside the padding; rows wrap against this value.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so every label stays on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // rowWidth already includes the gap after the last label, so the test counts the gap
            // before the new one: with maxWidth 100 and spacing 8, a 50 px label gives rowWidth
            // 58, and 58 + 50 = 108 > 100 wraps the second one. rowWidth > 0 keeps a label wider
            // than the row on its own row instead of leaving an empty row before it.
            if (!unbounded && rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                height += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // The trailing gap is subtracted so the widest row reports only its labels and inner
            // gaps.
            usedWidth = Math.max(usedWidth, rowWidth - spacing);
        }
        // The last row is never closed inside the loop, so its height is added here; with no
        // children only the padding remains.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in the group's own coordinates, matching maxWidth in onMeasure when the
        // group got the width it was offered.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            // x > getPaddingLeft() means the row already holds a label, mirroring rowWidth > 0 in
            // onMeasure so that a label too wide for any row is still placed.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
