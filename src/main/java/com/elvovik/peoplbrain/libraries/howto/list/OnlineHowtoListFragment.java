/*
 * Supplies the howto list with results fetched from the back end. When the device is online, the
 * search request built by the parent gets faceting and any current search filter, and then runs
 * with the activity as callback context. The filter menu item is made visible once the parent has
 * built the menu.
 */
package com.elvovik.peoplbrain.libraries.howto.list;

import android.view.Menu;
import android.view.MenuInflater;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.search.HowtoSearchFilter;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.service.HowToService;

/**
 * A custom {@link HowtoListFragment} for online operations (to get from the
 * back end howtos and their counts)
 */
public class OnlineHowtoListFragment extends HowtoListFragment {

	@SuppressWarnings("unchecked")
	@Override
	public PeoplbrainCollection<Object> executeTask()
			throws PeoplbrainException {
		PeoplbrainCollection<Object> howtos = new PeoplbrainCollection<Object>();

		// Offline, the empty collection created above is returned unchanged, so callers get zero
		// results instead of an exception.
		if (UtilsOffline.isOnline(getActivity())) {
			howtos = (PeoplbrainCollection<Object>) (PeoplbrainCollection) getSearchRequest()
					.setCallbackParameterContext(getActivity())
					.execute();

		}
		return howtos;
	}

	@Override
	public HowToService.Find getSearchRequest() {
		HowToService.Find request = super.getSearchRequest();
		request.setFacet(true);
		request.setFacetField(HowtoSearchFilter.HOWTO_SEARCH_FACET_FIELD);
		if (howToSearch != null)
			request.setSearch(howToSearch);
		return request;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater menuInflater){
		super.onCreateOptionsMenu(menu, menuInflater);
		// search filter only available when online
		if(menu != null && menu.findItem(R.id.action_filter)!= null)
		{
			menu.findItem(R.id.action_filter).setVisible(true);
		}
	}
}
