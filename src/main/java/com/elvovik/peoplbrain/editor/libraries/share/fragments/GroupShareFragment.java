/*
 * Share page whose permissions the activity selects by type "GROUP".
 */
package com.elvovik.peoplbrain.editor.libraries.share.fragments;

public class GroupShareFragment extends ShareObjectFragment {

    @Override
    public String getType() {
        return "GROUP";
    }

}
