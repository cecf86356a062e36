/*
 * Comment list fragment for the glasses layout, scrolled through a ListScrollerComponent rather
 * than by touch. Once the base view exists, it finds the scroller component, the nested scroll
 * view and the recycler, then registers itself as the component's listener. The component calls
 * back the four scroll methods, and each one passes the stored views back to one of the
 * component's scroll helpers. A callback does nothing when a view it needs was not found in the
 * layout.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.glass.comments.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.fragments.ListCommentsFragment;
import com.elvovik.peoplbrain.editor.libraries.comment.glass.comments.GlassCommentRecyclerAdapter;
import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;

public class GlassListCommentsFragment extends ListCommentsFragment implements ListScrollerListener {

    /**
     * The three views below are set only in onCreateView; they stay null before then, or when the
     * layout lacks the id.
     */
    private ListScrollerComponent scrollerComponent;
    private NestedScrollView nestedScrollView;
    private RecyclerView listView;

    @Override
    protected int getLayoutResId() {
        return R.layout.picomto_glass_list_comments_fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new GlassCommentRecyclerAdapter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the view; the lookups and the listener registration run only
        // when a view came back.
        View view = super.onCreateView(inflater, container,savedInstanceState);
        if(view != null) {
            scrollerComponent = (ListScrollerComponent) view.findViewById(R.id.scroll_component_list);
            if(scrollerComponent != null) {
                scrollerComponent.setScrollerComponentInterface(this);
            }
            nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
            listView = (RecyclerView) view.findViewById(R.id.listView);
        }
        return view;
    }

    @Override
    public void onScrollBottom() {
        // Scrolling to the bottom moves the list right, since only the recycler is passed here;
        // the top callback mirrors this with scrollToLeft.
        if (scrollerComponent != null) {
            if (listView != null) {
                scrollerComponent.scrollToRight(listView);
            }
        }
    }

    @Override
    public void onScrollDown() {
        // Stepping down also needs the nested scroll view, because the step is applied to both the
        // list and its scrolling parent.
        if (scrollerComponent != null) {
            if (listView != null) {
                if (nestedScrollView != null) {
                    scrollerComponent.scrollNestedDown(listView, nestedScrollView);
                }
            }
        }
    }

    @Override
    public void onScrollTop() {
        if (scrollerComponent != null) {
            if (listView != null) {
                scrollerComponent.scrollToLeft(listView);
            }
        }
    }

    @Override
    public int getItemDecorationHeight() {
        // The list reports no extra height for item decorations.
        return 0;
    }

    @Override
    public void onScrollUp() {
        // Stepping up mirrors onScrollDown and needs all three views.
        if (scrollerComponent != null) {
            if (listView != null) {
                if (nestedScrollView != null) {
                    scrollerComponent.scrollNestedUp(listView, nestedScrollView);
                }
            }
        }
    }
}
