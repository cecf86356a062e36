/*
 * Builds the two-tab pager of the information editor, an informations page and an advanced page,
 * with a TabLayout bound to the ViewPager. The adapter is created in onCreate and filled in
 * onViewCreated, so onCreate must run before updatePage is called. Child fragments the child
 * fragment manager already holds, such as ones restored after a configuration change, are reused
 * rather than created again. updatePage then passes an update to each page the adapter holds.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced.AdvancedFragment;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.informations.InformationsFragment;
import com.elvovik.peoplbrain.player.libraries.utils.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class InfosAndParametersFragments extends Fragment {

    /**
     * Holds the pages in tab order. It is built on the child fragment manager, so the pages belong
     * to this fragment and not to the activity.
     */
    private ViewPagerAdapter pagerAdapter;

    public InfosAndParametersFragments() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.peoplbrain_editor_info_container_fragments, container, false);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * Check if informations and advanced fragments exists
         */
        InformationsFragment informationsFragment = null;
        AdvancedFragment advancedFragment = null;
        // Only one instance of each type is kept; if several match, the last one in the list wins.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment fragment : childFragments) {
                if (fragment instanceof AdvancedFragment) {
                    advancedFragment = (AdvancedFragment) fragment;
                } else if (fragment instanceof InformationsFragment) {
                    informationsFragment = (InformationsFragment) fragment;
                }
            }
        }

        // A page with no restored instance is created fresh here.
        if (advancedFragment == null) {
            advancedFragment = new AdvancedFragment();
        }
        if (informationsFragment == null) {
            informationsFragment = new InformationsFragment();
        }

        // Insertion order sets tab order: informations is the first tab, advanced the second.
        pagerAdapter.addFragment(informationsFragment, getResources().getString(R.string.peoplbrain_editor_info_information_tab));
        pagerAdapter.addFragment(advancedFragment, getResources().getString(R.string.peoplbrain_editor_info_advanced_tab));

        final ViewPager viewPager = view.findViewById(R.id.peoplbrain_editor_info_viewpager);
        viewPager.setAdapter(pagerAdapter);
        final TabLayout tabLayout = view.findViewById(R.id.peoplbrain_editor_info_tabs);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
        // selection and page swipes in step.
        tabLayout.setupWithViewPager(viewPager);

        updatePage();
    }

    public void updatePage() {
        // Pages are found by class in the adapter; a page the adapter does not hold gives null and
        // is skipped.
        InformationsFragment informationsFragment = (InformationsFragment) pagerAdapter.getItemByClassName(InformationsFragment.class);
        if (informationsFragment != null) {
            informationsFragment.updatePage();
        }

        AdvancedFragment advancedFragment = (AdvancedFragment) pagerAdapter.getItemByClassName(AdvancedFragment.class);
        if (advancedFragment != null) {
            advancedFragment.updatePage();
        }
    }
}
