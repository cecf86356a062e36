/*
 * Lists the current user's locally stored guides. The inherited list fragment calls executeTask
 * for its data, and this override answers with the collection that SyncOffline keeps under the
 * "HowTo/" path for the session user's id, instead of building a server search. onCreate only
 * gives the screen its own page name.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.HowtoListFragment;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

public class MyLocalHowtoNavigation extends HowtoListFragment {

    /**
     * Return the local HowTo collection of the current user
     */
    @Override
    public PeoplbrainCollection<Object> executeTask() {
        // The session user's id is read with no null check, so a user must be logged in when this
        // runs.
        return SyncOffline.getInstance().getLocalPeoplbrainCollection("HowTo/", PeoplbrainUserSession.getInstance().getUser(getContext()).getId());
    }

    /**
     * Called when the fragment is created and initialized
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(getString(R.string.peoplbrain_my_local_guides));
    }
}
