/*
 * Share page whose permissions the activity selects by type "IP".
 */
package com.elvovik.peoplbrain.editor.libraries.share.fragments;

public class IpShareFragment extends ShareObjectFragment {

    @Override
    public String getType() {
        return "IP";
    }

}
