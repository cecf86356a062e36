package com.elvovik.peoplbrain.libraries.glass.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.GlassHowtoItemViewHolder;
import com.elvovik.peoplbrain.libraries.glass.GlassMainActivity;
import com.elvovik.peoplbrain.libraries.glass.GlassOperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.infinitescroll.InfiniteScrollFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.operator.howto.OperatorHowtoItemEmptyViewHolder;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Glass list of how-tos stored offline for the signed-in user. executeTask reads its pages from
 * SyncOffline. The scroller component moves the list by pages or to either end.
 */
public class HowtosGlassListFragment extends InfiniteScrollFragment implements ListScrollerListener {

    private ListScrollerComponent scroller;
    private GlassMainActivity activity;

    /**
     * Get the query to send to server
     *
     * @return the query.
     */
    private String getQuery() {
        // The query is always "*". Narrowing comes from the search built in createSearch.
        String query = "*";
        return query;
    }

    private HowToSearch createSearch() {
        HowToSearch search = new HowToSearch();
        // getUser must return a user here, or this throws NullPointerException. getOfflineHowtos
        // checks for null instead.
        search.setOfflines(PeoplbrainUserSession.getInstance().getUser(getContext()).getId());
        return search;
    }

    @Override
    protected void showResult(PeoplbrainCollection collection) {
        //If any exception come for list operator glass show retry snackbar
        if (collection != null) {
            // A retry snackbar appears only when a collection came back and the last load ended in
            // a PeoplbrainException. Its action calls refreshList.
            if (getLastException() != null && getLastException() instanceof PeoplbrainException) {
                if (activity.findViewById(R.id.activity_content) != null) {
                    if (activity != null) {
                        GlobalUtils.displayNeutralSnackBarWithAction(activity.findViewById(R.id.activity_content), activity,
                                getString(R.string.picomto_error_list_operator), getString(R.string.picomto_error_list_operator_retry),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        refreshList();
                                    }
                                }, Snackbar.LENGTH_INDEFINITE);
                    }
                }
            }
        }
    }

    @Override
    protected void dismissItem(Object item) {

    }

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
     * Returns null when no user is signed in. Otherwise it returns one page of that user's offline
     * how-tos, sized by getItemsPerPage.
     */
    protected PeoplbrainCollection<Object> getOfflineHowtos() {
        /*******
         * Offline sync
         *******/
        if (PeoplbrainUserSession.getInstance().getUser(getContext()) != null)
            return SyncOffline.getInstance().getOfflineHowtoPeoplbrainCollection(PeoplbrainUserSession.getInstance().getUser(getContext()).getId(),
                    getPage(), (int) getItemsPerPage());
        return null;
    }

    /**
     * Execute task with peoplbrain collection
     *
     * @return the result collection.
     */
    @Override
    public PeoplbrainCollection<Object> executeTask() {
        PeoplbrainCollection<Object> result = new PeoplbrainCollection<>();
        result.setResult(new ArrayList<>());
        result.setNbResults(0L);

        // The page comes only from the offline store, never from getSearchRequest.
        return getOfflineHowtos();
    }

    @Override
    protected void onLoadStart() {
    }

    /**
     * Get the default class for object.
     *
     * @return the object class.
     */
    @Override
    protected Class getDefaultObjectType() {
        return HowTo.class;
    }


    /**
     * Get all objects on adapter.
     *
     * @return the adapter items.
     */
    public PeoplbrainCollection<Object> getHowtos() {
        return ((PeoplbrainListAdapter) getList().getAdapter()).getItems();
    }

    /**
     * Get the item column count. This method must be used to define grid items.
     *
     * @param items the item class in the list.
     * @return the item column count.
     */
    @Override
    public int getItemColumnCount(Class items) {
        // Only HowTo items use the glass column count resource. Any other class, or null, gets one
        // full-width column.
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
        // 3 is the value getViewType returns for HowTo, and -1 maps to the empty-list holder. Both
        // methods and onClick must agree on these numbers.
        if (type == 3)
            return GlassHowtoItemViewHolder.class;
        else if (type == VIEW_TYPE_EMPTY)
            return OperatorHowtoItemEmptyViewHolder.class;
        else
            return super.getItemViewHolder(type);
    }

    /**
     * Get the view holder in accord with object class.
     *
     *  A default implementation has already defined. If you defined your new
     * class and do not override method, your return value is null.
     *
     * @param itemClass the item class to get view holder associate.
     * @return the view holder class.
     */
    @Override
    public Class getItemViewHolder(Class itemClass) {
        if (itemClass.equals(HowTo.class))
            return GlassHowtoItemViewHolder.class;
        return super.getItemViewHolder(itemClass);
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
     * Get the search Request in order to perform perform from server-side. MUST not return null.
     *
     * @return the search request.
     */
    public HowToService.Find getSearchRequest() {
        return new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()))
                .find()
                .setSearch(createSearch())
                .setQuery(getQuery())
                .setPage(getPage())
                .setLimit((int) getItemsPerPage())
                .setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()));
    }

    /**
     * Get the view type in accord with object class.
     *
     * @param itemClass the item class to get view type associate.
     * @return the view type associate.
     */
    @Override
    public int getViewType(Class itemClass) {
        // Must stay equal to the type checked in getItemViewHolder and onClick.
        if (itemClass.equals(HowTo.class))
            return 3;
        return super.getViewType(itemClass);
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
        GlassesHelper.showSearchHelp(context, 1);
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
