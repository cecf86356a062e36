package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.OnlineHowtoListFragment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

/**
 * Server list of the current user's archived guides.
 */
public class ArchivedHowtoNavigation extends OnlineHowtoListFragment {
    /**
     * Return the default HowToSearch array to send to the server
     */
    @Override
    public HowToSearch getHowToSearch() {
        HowToSearch search = super.getHowToSearch();
        // Display only Archived status
        search.setPublicationStatus(HowTo.PublicationType.ARCHIVED.getValue());
        // A logged-in user must exist here, because getUser is dereferenced directly.
        search.setAuthorId(PeoplbrainUserSession.getInstance().getUser(getContext()).getId());

        return search;
    }

    /**
     * Return the generated query for the given request
     */
    @Override
    public HowToService.Find getSearchRequest() {
        // The session is attached without any user check, unlike the home and shared lists.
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

        // The page title is set after the base onCreate.
        setPageName(getString(R.string.peoplbrain_archived_guides));
    }
}
