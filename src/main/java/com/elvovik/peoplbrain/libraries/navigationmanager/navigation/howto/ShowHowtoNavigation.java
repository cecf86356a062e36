package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import com.elvovik.peoplbrain.libraries.howto.view.HowtoViewFragment;
import com.elvovik.peoplbrain.model.Page;

public class ShowHowtoNavigation extends HowtoViewFragment {
    /**
     * Return true if the existing behaviour to show a text page is overriden
     */
    @Override
    public boolean onTextPageClick(Page p) {
        // Returns false, so the base fragment's default text page handling applies.
        return false;
    }
}
