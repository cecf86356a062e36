package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.OnlineHowtoListFragment;
import com.elvovik.peoplbrain.libraries.howto.search.HowtoSearchFilter;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

import java.util.ArrayList;

/**
 * Lists shared guides in all statuses whose last revision is reviewed or verified.
 */
public class PublishingHowtoNavigation extends OnlineHowtoListFragment {

    /**
     * Return the default HowToSearch array to send to the server
     */
    @Override
    public HowToSearch getDefaultHowtoSearch() {
        // Override the default query to display all statuses
        HowToSearch searchQuery = new HowToSearch();

        searchQuery.setAllStatus("yes");

        searchQuery.setShared(true);
        // REVIEWED and VERIFIED are filled in only when the list is null or empty, so any list the
        // constructor already sets is kept.
        if (searchQuery.getLastRevisionPublicationStatus() == null || searchQuery.getLastRevisionPublicationStatus().size() == 0) {
            ArrayList<String> values = new ArrayList<>();
            values.add(HowTo.PublicationType.REVIEWED.getValue());
            values.add(HowTo.PublicationType.VERIFIED.getValue());
            searchQuery.setLastRevisionPublicationStatus(values);
        }

        return searchQuery;
    }

    /**
     * Return the HowToSearch array to send to the server
     */
    @Override
    public HowToSearch getHowToSearch() {
        // The same three settings are reapplied on top of the base search, so they hold whatever
        // search the base returns. An existing non-empty revision status list is kept as is.
        HowToSearch search = super.getHowToSearch();
        search.setAllStatus("yes");

        search.setShared(true);
        if (search.getLastRevisionPublicationStatus() == null || search.getLastRevisionPublicationStatus().size() == 0) {
            ArrayList<String> values = new ArrayList<>();
            values.add(HowTo.PublicationType.REVIEWED.getValue());
            values.add(HowTo.PublicationType.VERIFIED.getValue());

            search.setLastRevisionPublicationStatus(values);
        }


        return search;
    }

    /**
     * Return the generated query for the given request
     */
    @Override
    public HowToService.Find getSearchRequest() {
        // Default search query
        HowToService.Find query = super.getSearchRequest();

        // Set the facet query
        query.setFacet(true);
        // Publishing uses its own facet field, distinct from the home list's.
        query.setFacetField(HowtoSearchFilter.HOWTO_SEARCH_FACET_FIELD_PUBLISHING);

        // if howToSearch != null, we have filters to apply
        if (howToSearch != null) {
            query.setSearch(howToSearch);
        }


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

        setPageName(getString(R.string.peoplbrain_publishing_guides));
    }
}
