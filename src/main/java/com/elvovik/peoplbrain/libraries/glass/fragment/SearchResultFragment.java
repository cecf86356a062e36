package com.elvovik.peoplbrain.libraries.glass.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.GlassHowtoItemViewHolder;
import com.elvovik.peoplbrain.libraries.glass.GlassMainActivity;
import com.elvovik.peoplbrain.libraries.glass.GlassOperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.SearchHowtoNavigation;
import com.elvovik.peoplbrain.libraries.operator.howto.OperatorHowtoItemEmptyViewHolder;
import com.elvovik.peoplbrain.model.HowTo;

/**
 * Glass list of search results built on SearchHowtoNavigation. It shares view types, layout, click
 * handling and scroll commands with HowtosGlassListFragment.
 */
public class SearchResultFragment extends SearchHowtoNavigation implements ListScrollerListener {

    private ListScrollerComponent scroller;
    private GlassMainActivity activity;

    /**
     * Can action mode enable or not.
     *
     * @return true if use action mode and false if not.
     */
    @Override
    public boolean actionModeEnabled() {
        return false;
    }

    /**
     * Get the item column count. This method must be used to define grid items.
     *
     * @param items the item class in the list.
     * @return the item column count.
     */
    @Override
    public int getItemColumnCount(Class items) {
        // Only the default object type uses the glass column count resource. Any other class, or
        // null, gets one full-width column.
        if (items != null && items.equals(getDefaultObjectType()))
            return getResources().getInteger(R.integer.list_columns_glass);
        return 1;
    }

    /**
     * Get the height item decoration to be assigned in recycler view. Item decoration position must be
     * precise and is equals to last index in recycler view. If position is different or list is
     * null, we return 0.
     *
     * @return the height.
     */
    @Override
    public int getItemDecorationHeight() {
        int space = 0;
        if (list != null) {
            int index = list.getItemDecorationCount() - 1;
            RecyclerView.ItemDecoration decoration = list.getItemDecorationAt(index);
            // Reads the most recently added decoration and doubles its spacing, so a spacing of 8
            // gives 16. Any other decoration type gives 0.
            if (decoration != null && decoration instanceof PeoplbrainItemDecorator)
                space = ((PeoplbrainItemDecorator) decoration).getmSpaceHeight() * 2;
        }
        return space;
    }

    /**
     * Get the view holder in accord with view type. By default, we return an empty view holder.
     * Value returner is a class. This class mus extend from InfiniteHolder or your view holder
     * doesn't implement abstract method.
     *
     * @param type the view type.
     * @return the associate class view holder.
     */
    @Override
    public Class getItemViewHolder(int type) {
        // 3 is the HowTo view type checked again in onClick, and -1 maps to the empty-list holder.
        if (type == 3)
            return GlassHowtoItemViewHolder.class;
        else if (type == VIEW_TYPE_EMPTY)
            return OperatorHowtoItemEmptyViewHolder.class;
        else
            return super.getItemViewHolder(type);
    }

    /**
     * Get the layout res for fragment.
     *
     * @return the layout res id.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.picomto_libraries_glass_howto_list_view;
    }

    /**
     * Get the list res id.
     *
     * @return the list res id.
     */
    @Override
    public int getListRes() {
        return R.id.listView;
    }

    /**
     * Get the query to send to server
     *
     * @return the query.
     */
    @Override
    public String getQuery() {
        // The query the user submitted in the glass search.
        String query = super.getQuery();
        return query;
    }

    /**
     * This method is called when network state changed.
     *
     * @param offline true if network is offline and false if not.
     */
    @Override
    public void networkChanged(Boolean offline) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a GlassMainActivity, or this throws ClassCastException. onClick(HowTo)
        // reads the server from it.
        activity = (GlassMainActivity) context;
    }

    /**
     * Click on view method.
     *
     * @param view     the view to handle.
     * @param position the position on the list.
     * @param empty    true to specify that list is empty and false if not.
     */
    @Override
    public void onClick(View view, int position, boolean empty) {
        if (!empty) {
            // The position indexes the adapter's result list directly, so adapter positions must
            // line up with that list.
            int type = adapter.getItemViewType(position);
            if (type == 3) {
                HowTo operatorHowto = (HowTo) ((PeoplbrainListAdapter) getList().getAdapter()).getItems().getResult().get(position);
                if (operatorHowto != null)
                    onClick(operatorHowto);
            }
        }
    }

    /**
     * Click on TO and show details.
     *
     * @param to the how to.
     */
    public void onClick(HowTo to) {
        Intent intent = new Intent(getActivity(), GlassOperatorPlayerActivity.class);
        intent.putExtra("EXTRA_OPERATOR_HOWTO_OBJECT", to);
        intent.putExtra("EXTRA_OPERATOR_SERVER", activity.getServer());
        // SINGLE_TOP reuses the player if it is already on top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 3693);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Hide banner in list if exist.
        if (view != null) {
            // The offline banner from the shared layout is hidden on glass.
            TextView banner = (TextView) view.findViewById(R.id.offline_banner);
            if (banner != null)
                banner.setVisibility(View.GONE);

            // Get the scroller component and initialize it.
            scroller = (ListScrollerComponent) view.findViewById(R.id.scroll_component_list_howto);
            if (scroller != null)
                scroller.setScrollerComponentInterface(this);
        }

        return view;
    }

    @Override
    public void onScrollBottom() {
        // Scroll commands do nothing until the view is created and the list is bound.
        if (scroller != null && list != null)
            scroller.scrollToBottom(list);
    }

    @Override
    public void onScrollDown() {
        if (scroller != null && list != null)
            scroller.scrollPageDown(list);
    }

    @Override
    public void onScrollTop() {
        if (scroller != null && list != null)
            scroller.scrollToTop(list);
    }

    @Override
    public void onScrollUp() {
        if (scroller != null && list != null)
            scroller.scrollPageUp(list);
    }
}
