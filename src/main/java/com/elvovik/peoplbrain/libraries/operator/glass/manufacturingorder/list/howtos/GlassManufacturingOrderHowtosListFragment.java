/*
 * Glasses version of the manufacturing order howto list: it uses a glasses layout, shows HowTo
 * items with GlassHowtoItemViewHolder under view type 3, and names
 * GlassManufacturingOrderCycleActivity as its cycle activity. onCreateView finds the
 * ListScrollerComponent and registers this fragment as its listener; the four scroll callbacks
 * then pass the RecyclerView list to the component to page up or down or jump to either end.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.howtos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.GlassHowtoItemViewHolder;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.cycle.GlassManufacturingOrderCycleActivity;
import com.elvovik.peoplbrain.libraries.operator.howto.OperatorHowtoItemEmptyViewHolder;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.ManufacturingOrderHowtosListFragment;
import com.elvovik.peoplbrain.model.HowTo;

public class GlassManufacturingOrderHowtosListFragment extends ManufacturingOrderHowtosListFragment implements ListScrollerListener {

    /**
     * Stays null until onCreateView finds it, or for good if the layout lacks the scroller; every
     * scroll callback checks it.
     */
    private ListScrollerComponent listScroller;

    @Override
    protected Class getCycleActivityClass() {
        return GlassManufacturingOrderCycleActivity.class;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.picomto_glass_manufacturing_order_howto_list_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A null view from the parent skips the lookup and leaves listScroller null.
        if(view != null) {
            listScroller = (ListScrollerComponent) view.findViewById(R.id.scroll_component_list_howto);
            if (listScroller != null) {
                listScroller.setScrollerComponentInterface(this);
            }
        }

        return view;
    }

    @Override
    public int getItemDecorationHeight() {
        if(list != null) {
            RecyclerView.ItemDecoration itemDecoration = list.getItemDecorationAt(list.getItemDecorationCount() - 1);

            if(itemDecoration != null && itemDecoration instanceof PeoplbrainItemDecorator) {
                // Twice the last decorator's space height, so a height of 8 gives 16; any other
                // kind of last decoration yields 0.
                return ((PeoplbrainItemDecorator) itemDecoration).getmSpaceHeight() * 2;
            }
        }

        return 0;
    }

    @Override
    public Class getItemViewHolder(int viewType) {
        // Type 3 is the number getViewType gives HowTo, so both methods must change together.
        if (viewType == 3) {
            return GlassHowtoItemViewHolder.class;
        } else if (viewType == VIEW_TYPE_EMPTY) {
            return OperatorHowtoItemEmptyViewHolder.class;
        }
        else {
            return super.getItemViewHolder(viewType);
        }
    }

    @Override
    public int getViewType(Class clazz) {
        // equals matches only HowTo itself, so subclasses fall through to the parent's view type.
        if (clazz.equals(HowTo.class)) {
            return 3;
        }

        return super.getViewType(clazz);
    }

    @Override
    public Class getItemViewHolder(Class clazz) {
        // Returns the same holder as view type 3, keeping lookup by class and by view type in
        // step.
        if (clazz.equals(HowTo.class)) {
            return GlassHowtoItemViewHolder.class;
        }

        return super.getItemViewHolder(clazz);
    }

    @Override
    public void onScrollUp() {
        // Does nothing before onCreateView sets listScroller or while list is null; the other
        // three callbacks use the same guard.
        if(listScroller != null && list != null) {
            listScroller.scrollPageUp(list);
        }
    }

    @Override
    public void onScrollDown() {
        if(listScroller != null && list != null) {
            listScroller.scrollPageDown(list);
        }
    }

    @Override
    public void onScrollTop() {
        if(listScroller != null && list != null) {
            listScroller.scrollToTop(list);
        }
    }

    @Override
    public void onScrollBottom() {
        if(listScroller != null && list != null) {
            listScroller.scrollToBottom(list);
        }
    }
}
