package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.OnlineHowtoListFragment;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

/**
 * Server list of guides authored by the current user.
 */
public class MyHowtoNavigation extends OnlineHowtoListFragment {

    /**
     * Return the default HowToSearch array to send to the server
     */
    @Override
    public HowToSearch getHowToSearch() {
        // The author filter is applied only with a logged-in user. Otherwise the base search is
        // returned unfiltered, listing more than the user's own guides.
        HowToSearch search = super.getHowToSearch();
        PeoplbrainUserSession peoplbrainUser = PeoplbrainUserSession.getInstance();

        // look for connected user
        if (peoplbrainUser != null && peoplbrainUser.getUser(getContext()) != null) {
            // Purge the default query to only retrieve the guides owned by the current user
            search.setAuthorId(peoplbrainUser.getUser(getContext()).getId());
        }

        return search;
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

        setPageName(getString(R.string.peoplbrain_my_guides));
    }
}
