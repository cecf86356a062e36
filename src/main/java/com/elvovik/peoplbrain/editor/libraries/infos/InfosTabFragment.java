/*
 * Hosts the information tab: it inflates a layout with a preview child fragment and an
 * info/parameters child fragment, and passes refresh and update calls on to them. Each forwarding
 * method looks the child up again by its id in the child fragment manager, so no child references
 * are held. It skips the call when the child is missing or this fragment is not added. update runs
 * once from onViewCreated, so both children match the current data as soon as the view exists.
 */
package com.elvovik.peoplbrain.editor.libraries.infos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.InfosAndParametersFragments;
import com.elvovik.peoplbrain.editor.libraries.infos.preview.InfosPreviewFragment;

public class InfosTabFragment extends Fragment {

    public InfosTabFragment() {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.peoplbrain_editor_information_params, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        update();
    }

    public void refresh() {
        InfosPreviewFragment infosPreviewFragment = (InfosPreviewFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_infos_preview);
        // refresh reaches only the preview; the info/parameters child is not touched here.
        if (infosPreviewFragment != null && isAdded()) {
            infosPreviewFragment.refresh();
        }
    }

    public void update() {
        InfosPreviewFragment infosPreviewFragment = (InfosPreviewFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_infos_preview);
        if (infosPreviewFragment != null && isAdded()) {
            infosPreviewFragment.update();
        }
        InfosAndParametersFragments fragment = (InfosAndParametersFragments) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_info_params);
        if (fragment != null && isAdded()) {
            fragment.updatePage();
        }
    }

    public void updatePeoplbrainPlayerView() {
        InfosPreviewFragment infosPreviewFragment = (InfosPreviewFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_infos_preview);
        // Player view updates go only to the preview child.
        if (infosPreviewFragment != null && isAdded()) {
            infosPreviewFragment.updatePeoplbrainPlayerView();
        }
    }

    public InfosAndParametersFragments getInformationsTabFragment() {
        InfosAndParametersFragments fragment = (InfosAndParametersFragments) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_info_params);
        // Returns null when the child is not found or this fragment is not added, so callers must
        // check the result.
        if (fragment != null && isAdded()) {
            return fragment;
        } else {
            return null;
        }
    }

}
