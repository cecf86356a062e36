/*
 * Abstract operator how-to list built on the infinite-scroll fragment. executeTask fetches one
 * page of how-tos through the HowToService find request from getSearchRequest, and showResult
 * offers a retry snackbar when the load failed. Subclasses decide what tapping a how-to does
 * through onClick(HowTo), and they may narrow the search by overriding getQuery. View types tie
 * items to holders: HowTo maps to 3 and OperatorHowtoItemViewHolder, the empty type maps to the
 * empty holder, and everything else falls to the parent. The host activity must be an
 * OperatorParentActivity, which onAttach captures.
 */
package com.elvovik.peoplbrain.libraries.operator.howto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.InfiniteScrollFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.operator.OperatorParentActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * this class represents the fragment for operator list
 */
public abstract class OperatorHowtosListFragment extends InfiniteScrollFragment {
    /**
     * Set in onAttach. The cast there throws ClassCastException when the host is any other
     * activity type.
     */
    protected OperatorParentActivity parentActivity;

    /**
     * performed when user clicks on an howto
     *
     * @param howTo HowTo
     */
    public abstract void onClick(HowTo howTo);

    /**
     * A new, empty search for every request; no criteria are set here.
     */
    private HowToSearch createSearch() {
        return new HowToSearch();
    }

    @Override
    protected void showResult(PeoplbrainCollection collection) {
        // The message appears only when the collection is non-null and the last exception is a
        // PeoplbrainException. A successful load does nothing here.
        if (collection != null && getLastException() != null && getLastException() instanceof PeoplbrainException) {
            // display error message always in case of error
            if (parentActivity.findViewById(R.id.activity_content) != null && parentActivity != null) {
                // The indefinite duration keeps the snackbar on screen until it is dismissed, and
                // its action reloads the list through refreshList.
                GlobalUtils.displayNeutralSnackBarWithAction(parentActivity.findViewById(R.id.activity_content), parentActivity, getString(R.string.picomto_error_list_operator), getString(R.string.picomto_error_list_operator_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshList();
                    }
                }, Snackbar.LENGTH_INDEFINITE);
            }
        }
    }

    @Override
    protected void dismissItem(Object item) {

    }

    @Override
    public boolean actionModeEnabled() {
        return false;
    }

    @Override
    public PeoplbrainCollection<Object> executeTask() throws PeoplbrainException {
        PeoplbrainCollection response = new PeoplbrainCollection<>();
        // only execute the task if the activity is connected
        if (UtilsOffline.isOnline(getActivity())) {
            // The request from getSearchRequest also gets the callback context here, and the user
            // session is set on it once more.
            response = getSearchRequest().setCallbackParameterContext(getContext()).setUserSession(PeoplbrainUserSession.getInstance().getUser(this.getContext())).execute();
        } else {
            response.setResult(new ArrayList<>());
            response.setNbResults(0L);
        }
        return response;
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    public int getActionBarRes() {
        return R.menu.menu_operator;
    }

    @Override
    protected Class getDefaultObjectType() {
        return HowTo.class;
    }

    public PeoplbrainCollection<Object> getHowtos() {
        // Returns the adapter's current items. The cast means the list's adapter must be a
        // PeoplbrainListAdapter.
        return ((PeoplbrainListAdapter) getList().getAdapter()).getItems();
    }

    @Override
    public int getItemColumnCount(Class objectType) {
        // Only how-to rows use the list_columns resource as their column count; every other type,
        // and null, spans one column.
        if (objectType != null && objectType.equals(getDefaultObjectType())) {
            return getResources().getInteger(R.integer.list_columns);
        }
        return 1;
    }

    @Override
    public Class getItemViewHolder(int viewType) {
        // 3: how-to item, -1: empty item
        if (viewType == 3) {
            return OperatorHowtoItemViewHolder.class;
        } else if (viewType == VIEW_TYPE_EMPTY) {
            return OperatorHowtoItemEmptyViewHolder.class;
        }
        // Any other view type is resolved by the parent fragment.
        return super.getItemViewHolder(viewType);
    }

    @Override
    public Class getItemViewHolder(Class objectType) {
        // This lookup mirrors the view-type one for HowTo. Other classes fall through to the
        // parent; a null class would throw here.
        if (objectType.equals(HowTo.class)) {
            return OperatorHowtoItemViewHolder.class;
        }
        return super.getItemViewHolder(objectType);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.picomto_manufacturing_order_howto_list_view;
    }

    @Override
    public int getListRes() {
        return R.id.listView;
    }

    /**
     * Build the search to send to Peoplbrain
     *
     * @return find request
     */
    public HowToService.Find getSearchRequest() {
        // A new service is built on each call from the shared client session. Page, limit and
        // query are read from the current state on every call.
        HowToService service = new HowToService(PeoplbrainClientSession.getInstance().getClient(this.getContext()));
        // Page and page size come from the scroll state; getItemsPerPage is cast to int for the
        // limit. The query is whatever getQuery returns.
        return service.find().setSearch(createSearch()).setQuery(getQuery()).setPage(getPage()).setLimit((int) getItemsPerPage()).setUserSession(PeoplbrainUserSession.getInstance().getUser(this.getContext()));
    }

    @Override
    public int getViewType(Class objectType) {
        if (objectType.equals(HowTo.class)) {
            // Must stay equal to the 3 tested in getItemViewHolder(int) and onClick(View, int,
            // boolean).
            return 3;
        }
        return super.getViewType(objectType);
    }

    /**
     * Define the filter of the task.
     *
     * @return filter
     */
    protected String getQuery() {
        // The value is passed unchanged to setQuery on every request; subclasses override it to
        // restrict the results.
        return "*";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for showResult, which needs the activity's content view to host the snackbar.
        parentActivity = (OperatorParentActivity) context;
    }

    @Override
    public void onClick(View v, int position, boolean isLongClick) {
        // Long clicks and rows that are not how-tos are ignored. The position is used directly as
        // the index into the adapter's result list.
        if (!isLongClick && adapter.getItemViewType(position) == 3) {
            HowTo howTo = (HowTo) ((PeoplbrainListAdapter) getList().getAdapter()).getItems().getResult().get(position);
            if (howTo != null) {
                onClick(howTo);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            TextView textDescription = (TextView) rootView.findViewById(R.id.howto_list_text_description);
            if (textDescription != null) {
                // Hides the description text when the inflated layout contains one.
                textDescription.setVisibility(View.GONE);
            }
        }
        return rootView;
    }
}
