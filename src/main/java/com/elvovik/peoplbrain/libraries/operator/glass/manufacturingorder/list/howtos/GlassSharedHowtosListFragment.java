/*
 * Glasses version of the shared howto list, built like the manufacturing order howto list: HowTo
 * items get view type 3 and GlassHowtoItemViewHolder, a ListScrollerComponent found in
 * onCreateView takes page and end scroll requests, and swipe refresh is turned on. A tap opens
 * GlassOperatorPlayerActivity for the howto, and the options menu gets no items.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.howtos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.GlassHowtoItemViewHolder;
import com.elvovik.peoplbrain.libraries.glass.GlassOperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.libraries.operator.howto.OperatorHowtoItemEmptyViewHolder;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.SharedHowtosListFragment;
import com.elvovik.peoplbrain.model.HowTo;

public class GlassSharedHowtosListFragment extends SharedHowtosListFragment implements ListScrollerListener {

    /**
     * Set in onCreateView; null until then or if the layout has no scroller, and each scroll
     * callback checks it.
     */
    private ListScrollerComponent listScroller;

    @Override
    public int getLayoutRes() {
        return R.layout.picomto_glass_manufacturing_order_howto_list_view;
    }

    @Override
    public int getViewType(Class clazz) {
        if (clazz.equals(HowTo.class)) {
            return 3;
        }

        return super.getViewType(clazz);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(view != null) {
            listScroller = (ListScrollerComponent) view.findViewById(R.id.scroll_component_list_howto);
            if (listScroller != null) {
                listScroller.setScrollerComponentInterface(this);
            }
        }

        // Runs even when the view is null, so the parent's onCreateView must already have set
        // swipeRefreshLayout.
        swipeRefreshLayout.setEnabled(true);

        return view;
    }

    @Override
    public int getItemDecorationHeight() {
        if(list != null) {
            RecyclerView.ItemDecoration itemDecoration = list.getItemDecorationAt(list.getItemDecorationCount() - 1);

            // Twice the space height of the last decorator, so 8 gives 16; with any other kind of
            // last decoration the result is 0.
            if(itemDecoration != null && itemDecoration instanceof PeoplbrainItemDecorator) {
                return ((PeoplbrainItemDecorator) itemDecoration).getmSpaceHeight() * 2;
            }
        }

        return 0;
    }

    @Override
    public Class getItemViewHolder(Class clazz) {
        if (clazz.equals(HowTo.class)) {
            return GlassHowtoItemViewHolder.class;
        }

        return super.getItemViewHolder(clazz);
    }

    @Override
    public Class getItemViewHolder(int viewType) {
        // 3 must match the number getViewType returns for HowTo, or HowTo rows would go to the
        // parent's holder.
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
    public void onScrollUp() {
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

    @Override
    public void onClick(HowTo howTo) {
        // The tapped howto and the server travel as extras under fixed keys, which the player must
        // read with the same names.
        Intent intent = new Intent(getActivity(), GlassOperatorPlayerActivity.class);
        intent.putExtra("EXTRA_OPERATOR_HOWTO_OBJECT", howTo);
        // parentActivity is used without a check, so it must be set before any tap arrives.
        intent.putExtra("EXTRA_OPERATOR_SERVER", parentActivity.getServer());
        // With SINGLE_TOP, a player already at the top of the task receives this intent instead of
        // a second one being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The player's result comes back through onActivityResult under request code 3693.
        startActivityForResult(intent, 3693);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }
}
