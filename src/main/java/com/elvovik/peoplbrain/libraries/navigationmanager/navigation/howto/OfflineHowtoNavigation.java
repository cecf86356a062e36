/*
 * Lists offline guides by overriding executeTask to hand the list fragment the inherited
 * getOfflineCollection result, with its own page name set in onCreate.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.HowtoListFragment;

public class OfflineHowtoNavigation extends HowtoListFragment {

    /**
     * Return the offline HowTo collection
     */
    @Override
    public PeoplbrainCollection<Object> executeTask() {
        // No network request is built here; the list shows whatever getOfflineCollection returns.
        return getOfflineCollection();
    }

    /**
     * Called when the fragment is created and initialized
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(getString(R.string.peoplbrain_offline_guides));
    }
}
