package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.OnlineHowtoListFragment;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Lists search results for a query given through setQuery, and shows that query in the toolbar and
 * the search field.
 */
public class SearchHowtoNavigation extends OnlineHowtoListFragment {

    /**
     * Stays null until setQuery is called. getQuery returns this value instead of the base one.
     */
    private String searchQuery = null;

    /**
     * Called with the loaded collection
     */
    @Override
    protected void showResult(PeoplbrainCollection result) {
        // update toolbar text
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar_layout);
        // The toolbar title shows the query only when the app bar and its title view exist in the
        // host activity.
        if (appBarLayout != null) {
            TextView toolBarTitle = appBarLayout.findViewById(R.id.toolbar_collapsed_title);
            if (toolBarTitle != null) {
                toolBarTitle.setText(getQuery());
            }
        }
    }

    @Override
    public String getQuery() {
        return searchQuery;
    }

    /**
     * Must be set before the list loads and the menu is built, since both read the query through
     * getQuery.
     */
    public void setQuery(String query) {
        this.searchQuery = query;
    }

    /**
     * Return the generated query for the given request
     */
    @Override
    public HowToService.Find getSearchRequest() {
        HowToService.Find query = super.getSearchRequest();
        // The session is attached only when a user is logged in.
        PeoplbrainUserSession peoplbrainUser = PeoplbrainUserSession.getInstance();
        // look for connected user
        if (peoplbrainUser != null && peoplbrainUser.getUser(getContext()) != null) {
            // Add the current user session
            query.setUserSession(peoplbrainUser.getUser(getContext()));
        }
        return query;
    }

    /**
     * Called when the fragment is created and initialized
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(getString(R.string.peoplbrain_search_guides));
    }

    /**
     * Expand the search entry of the options menu with the current query
     * @param menu The options menu in which you place your items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            if (searchMenuItem != null) {
                // The action view is expanded first, so the search field is open when the query is
                // put in.
                searchMenuItem.expandActionView();
                SearchView searchView = (SearchView) searchMenuItem.getActionView();
                if (searchView != null) {
                    // false fills in the text without submitting it, so no new search starts.
                    // clearFocus keeps the field from taking focus.
                    searchView.setQuery(getQuery(), false);
                    searchView.clearFocus();
                }
            }
        }
    }
}
