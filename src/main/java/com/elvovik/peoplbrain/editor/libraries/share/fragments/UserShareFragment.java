package com.elvovik.peoplbrain.editor.libraries.share.fragments;

/**
 * Share page whose permissions the activity selects by type "USER".
 */
public class UserShareFragment extends ShareObjectFragment {

    @Override
    public String getType() {
        return "USER";
    }

}
