/*
 * Glass variant of the order list. It plugs the glass item and header holders, the glass how-tos
 * activity and a glass layout into the parent fragment, and drives scrolling from a
 * ListScrollerComponent. After the parent inflates the view, onCreateView finds the scroller and
 * the nested scroll view and registers this fragment as the scroller's listener. The four scroll
 * callbacks then forward to the scroller together with the inherited recyclerView, and they do
 * nothing until both the scroller and the list exist.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.howtos.GlassManufacturingOrderHowtosActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListFragment;

/**
 * this class represents the fragment for operator list
 */
public class GlassManufacturingOrderListFragment extends ManufacturingOrderListFragment implements ListScrollerListener {

    /**
     * Found in onCreateView. It stays null if the layout has no scroll_component_list_howto view,
     * and then every scroll callback is a no-op.
     */
    private ListScrollerComponent scrollerComponent;

    /**
     * Only passed to the nested up and down scrolls. The callbacks check the scroller and the list
     * for null, but not this view.
     */
    private NestedScrollView nestedScrollView;

    @Override
    protected Class getItemViewHolderClass() {
        return GlassManufacturingOrderViewHolder.class;
    }

    @Override
    protected Class getHeaderViewHolderClass() {
        return GlassHeaderItemManufacturingOrderViewHolder.class;
    }

    @Override
    protected Class getHowtosActivityClass() {
        return GlassManufacturingOrderHowtosActivity.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.picomto_glass_manufacturing_order_layout;
    }

    @Override
    public int getItemDecorationHeight() {
        // Reads the most recently added decoration on the list. If it is a
        // PeoplbrainItemDecorator, the height is twice its space height (a space of 8 gives 16);
        // otherwise the result is 0.
        if (recyclerView != null) {
            RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(recyclerView.getItemDecorationCount() - 1);
            if (itemDecoration != null && itemDecoration instanceof PeoplbrainItemDecorator) {
                return ((PeoplbrainItemDecorator) itemDecoration).getmSpaceHeight() * 2;
            }
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            scrollerComponent = (ListScrollerComponent) rootView.findViewById(R.id.scroll_component_list_howto);
            if (scrollerComponent != null) {
                // This registration is what routes onScrollTop, onScrollBottom, onScrollUp and
                // onScrollDown to this fragment.
                scrollerComponent.setScrollerComponentInterface(this);
            }
            nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_view);
        }
        return rootView;
    }

    @Override
    public void onScrollBottom() {
        // A bottom event scrolls the list to the right, and a top event scrolls it to the left. Up
        // and down events instead move the nested scroll view.
        if (scrollerComponent != null && recyclerView != null) {
            scrollerComponent.scrollToRight(recyclerView);
        }
    }

    @Override
    public void onScrollDown() {
        if (scrollerComponent != null && recyclerView != null) {
            scrollerComponent.scrollNestedDown(recyclerView, nestedScrollView);
        }
    }

    @Override
    public void onScrollTop() {
        if (scrollerComponent != null && recyclerView != null) {
            scrollerComponent.scrollToLeft(recyclerView);
        }
    }

    @Override
    public void onScrollUp() {
        if (scrollerComponent != null && recyclerView != null) {
            scrollerComponent.scrollNestedUp(recyclerView, nestedScrollView);
        }
    }
}
