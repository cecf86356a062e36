package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.OnlineHowtoListFragment;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

/**
 * Server list of the current user's favorite guides.
 */
public class FavoritesHowtoNavigation extends OnlineHowtoListFragment {

    /**
     * Return the default HowToSearch array to send to the server
     */
    @Override
    public HowToSearch getHowToSearch() {
        // Without a logged-in user the base search is returned unchanged, so the list is not
        // narrowed to favorites.
        HowToSearch search = super.getHowToSearch();
        // look for connected user
        if (PeoplbrainUserSession.getInstance() != null && PeoplbrainUserSession.getInstance().getUser(getContext()) != null) {
            // Purge the default query to ONLY get HowTo from the favorite list
            search.setFavorites(PeoplbrainUserSession.getInstance().getUser(getContext()).getId());
        }

        return search;
    }

    @Override
    public HowToService.Find getSearchRequest() {
        // The session is attached with no user check, unlike getHowToSearch above.
        HowToService.Find query = super.getSearchRequest();
        // Add the current user session
        query.setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()));
        return query;
    }

    /**
     * Called when the fragment is created and initialized
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(getString(R.string.peoplbrain_favorites_guides));
    }
}
