/*
 * Hosts the editor's steps and infos tabs, plus an optional publish tab, in a ViewPager backed by
 * a ViewPagerAdapter. The editor activity reaches the tabs through this fragment to refresh,
 * update or select them. onCreate creates the adapter, and init() fills it and attaches it to the
 * pager, which needs the inflated view. onCreateOptionsMenu then binds the activity's TabLayout to
 * that pager. When the pager settles, the fragment hides the keyboard and may show a showcase for
 * the publish or infos tab. refresh() schedules delayed player-view updates through two Handlers
 * that onDetach clears.
 */
package com.elvovik.peoplbrain.editor.libraries;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.infos.InfosTabFragment;
import com.elvovik.peoplbrain.editor.libraries.publish.PublishTabFragment;
import com.elvovik.peoplbrain.editor.libraries.steps.StepsTabFragment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.player.libraries.utils.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class PeoplbrainEditorFragment extends Fragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {


    /**
     * Created in onCreate; every tab lookup goes through it, so those lookups fail with a
     * NullPointerException if made before onCreate.
     */
    private ViewPagerAdapter adapter;
    /**
     * Each handler holds at most one pending delayed update for its tab; refresh() replaces it and
     * onDetach clears it.
     */
    private Handler stepsHandler;
    private Handler infosHandler;

    /**
     * Returns null unless both this fragment and the infos tab are attached, so callers must check
     * for null.
     */
    public InfosTabFragment getInfosTabFragment() {
        InfosTabFragment infosTabFragment = (InfosTabFragment) adapter.getItemByClassName(InfosTabFragment.class);
        if (infosTabFragment != null && isAdded() && infosTabFragment.isAdded()) {
            return infosTabFragment;
        } else {
            return null;
        }
    }

    /**
     * Reads the TabLayout from the activity's view hierarchy, not this fragment's, and falls back
     * to 0 when the activity or the tabs are absent.
     */
    public int getSelectedTabPosition() {
        if (getActivity() != null) {
            TabLayout tabs = getActivity().findViewById(R.id.peoplbrain_editor_activity_tabs);
            if (tabs != null) {
                return tabs.getSelectedTabPosition();
            }
        }
        return 0;
    }

    public StepsTabFragment getStepsTabFragment() {
        StepsTabFragment stepsTabFragment = (StepsTabFragment) adapter.getItemByClassName(StepsTabFragment.class);
        if (stepsTabFragment != null && isAdded() && stepsTabFragment.isAdded()) {
            return stepsTabFragment;
        } else {
            return null;
        }
    }

    /**
     * Verified is checked before reviewed, on either the current status or the last revision's
     * status. So a how-to that is REVIEWED but whose last revision is VERIFIED gets the validate
     * title. Any other status keeps the publish title.
     */
    public String getTitlePublishFragment() {
        String result = getResources().getString(R.string.peoplbrain_editor_publish_tab);

        if (getActivity() instanceof PeoplbrainEditorActivity && ((PeoplbrainEditorActivity) getActivity()).getHowto() != null) {
            if (((PeoplbrainEditorActivity) getActivity()).getHowto().getPublicationStatus().equals(HowTo.PublicationType.VERIFIED.getValue())
                    || (((PeoplbrainEditorActivity) getActivity()).getHowto().getLastRevisionPublicationStatus() != null
                    && ((PeoplbrainEditorActivity) getActivity()).getHowto().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.VERIFIED.getValue()))) {
                result = getResources().getString(R.string.peoplbrain_editor_validate_tab);
            } else if (((PeoplbrainEditorActivity) getActivity()).getHowto().getPublicationStatus().equals(HowTo.PublicationType.REVIEWED.getValue())
                    || (((PeoplbrainEditorActivity) getActivity()).getHowto().getLastRevisionPublicationStatus() != null
                        && ((PeoplbrainEditorActivity) getActivity()).getHowto().getLastRevisionPublicationStatus().equals(HowTo.PublicationType.REVIEWED.getValue()))) {
                result = getResources().getString(R.string.peoplbrain_editor_verify_tab);
            }
        }

        return result;
    }

    /**
     * The order in which tabs are added fixes their positions: steps 0, infos 1, and publish 2
     * when it is present. Reusing fragments held by the child manager keeps the adapter on those
     * instances instead of creating second copies.
     */
    @SuppressLint("RestrictedApi")
    public void init() {
        StepsTabFragment stepsTabFragment = null;
        PublishTabFragment publishTabFragment = null;
        InfosTabFragment infosTabFragment = null;

        List<Fragment> fragments = getChildFragmentManager().getFragments();

        // Reuse the tab fragments restored by the fragment manager
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof StepsTabFragment)
                    stepsTabFragment = (StepsTabFragment) fragment;
                else if (fragment instanceof InfosTabFragment)
                    infosTabFragment = (InfosTabFragment) fragment;
                else if (fragment instanceof PublishTabFragment)
                    publishTabFragment = (PublishTabFragment) fragment;
            }
        }

        stepsTabFragment = (stepsTabFragment == null) ? new StepsTabFragment(): stepsTabFragment;
        infosTabFragment = (infosTabFragment == null) ? new InfosTabFragment() : infosTabFragment;

        adapter.addFragment(stepsTabFragment, getResources().getString(R.string.peoplbrain_editor_steps_tab));
        adapter.addFragment(infosTabFragment, getResources().getString(R.string.peoplbrain_editor_infos_params_tab));

        // The publish tab exists only when the "publish_tab" preference is true. Its title
        // reflects the how-to status at this moment, and updateData changes it later.
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "publish_tab")) {
            publishTabFragment = (publishTabFragment == null) ? new PublishTabFragment() : publishTabFragment;
            adapter.addFragment(publishTabFragment, getTitlePublishFragment());
        }

        View view = getView();
        if (view != null) {

            // When getView() is null, the adapter is filled but never attached to a pager.
            ViewPager viewPager = view.findViewById(R.id.peoplbrain_editor_viewpager);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            // With at most three tabs, a limit of 3 keeps every tab fragment alive, so the isAdded
            // checks in refresh and updateData can find tabs that are not on screen.
            viewPager.setOffscreenPageLimit(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the child fragment manager, so tab fragments are children of this fragment; that is
        // why init() can find restored tabs through getChildFragmentManager().
        adapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The tabs are wired here because the TabLayout belongs to the activity. This only happens
        // once the pager has an adapter, that is, after init().
        View view = getView();
        if (view != null && getActivity() != null) {
            ViewPager viewPager = view.findViewById(R.id.peoplbrain_editor_viewpager);
            if (viewPager != null && viewPager.getAdapter() != null) {
                TabLayout tabs = getActivity().findViewById((R.id.peoplbrain_editor_activity_tabs));
                if (tabs != null) {
                    // Removing the listener before adding it stops repeated menu creation from
                    // registering this fragment more than once.
                    tabs.removeOnTabSelectedListener(this);
                    tabs.addOnTabSelectedListener(this);
                    tabs.setupWithViewPager(viewPager);
                    tabs.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called, which is where the TabLayout gets attached
        // to the pager.
        setHasOptionsMenu(true);

        View fragmentView = inflater.inflate(R.layout.peoplbrain_editor_fragment, container, false);


        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops pending delayed updates so they do not run after the fragment has left its
        // activity.
        try {
            if (stepsHandler != null) {
                stepsHandler.removeCallbacksAndMessages(null);
            }
            if (infosHandler != null) {
                infosHandler.removeCallbacksAndMessages(null);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            if (adapter != null) {
                // The fragment is taken from the TabLayout's selected position rather than from
                // the pager's state.
                Fragment fragment = adapter.getItem(getSelectedTabPosition());
                // Work happens only once the pager has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    PeoplbrainEditorActivity peoplbrainEditorActivity = (PeoplbrainEditorActivity) getActivity();
                    if (peoplbrainEditorActivity != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) peoplbrainEditorActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only when some view in the activity has focus.
                        if (inputMethodManager != null && peoplbrainEditorActivity.getCurrentFocus() != null) {
                            inputMethodManager.hideSoftInputFromWindow(peoplbrainEditorActivity.getCurrentFocus().getWindowToken(), 0);
                        }
                        // Each showcase is shown only when showCaseMustBeShown returns true for
                        // its key; settling on the steps tab shows none.
                        if (fragment instanceof PublishTabFragment) {
                            if (!peoplbrainEditorActivity.showCaseMustBeShown("peoplbrain.share.preferences.show.case.publish")) {
                                return;
                            }
                            peoplbrainEditorActivity.displayShowCase("peoplbrain.share.preferences.show.case.publish");
                        } else if (fragment instanceof InfosTabFragment) {
                            if (!peoplbrainEditorActivity.showCaseMustBeShown("peoplbrain.share.preferences.show.case.info.and.parameters")) {
                                return;
                            }
                            peoplbrainEditorActivity.displayShowCase("peoplbrain.share.preferences.show.case.info.and.parameters");
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Refreshes the steps and infos tabs at once, then updates their player views 1000 ms later. A
     * new call cancels the previous pending update, so rapid calls lead to one delayed update per
     * tab.
     */
    public void refresh() {

        final StepsTabFragment stepsTabFragment = (StepsTabFragment) adapter.getItemByClassName(StepsTabFragment.class);

        if (stepsTabFragment != null && stepsTabFragment.isAdded()) {
            stepsTabFragment.refresh();
            if (stepsHandler != null){
                stepsHandler.removeCallbacksAndMessages(null);
            }
            // The no-argument Handler binds to the calling thread's Looper, so refresh() must run
            // on a thread that has one, such as the main thread.
            stepsHandler = new Handler();
            stepsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the tab may have been detached
                    // during the delay.
                    if (stepsTabFragment.isAdded()){
                        stepsTabFragment.updatePeoplbrainPlayerView();
                    }
                }
            }, 1000);

        }

        final InfosTabFragment infosTabFragment = (InfosTabFragment) adapter.getItemByClassName(InfosTabFragment.class);

        if (infosTabFragment != null && infosTabFragment.isAdded()) {
            infosTabFragment.refresh();
            if (infosHandler != null){
                infosHandler.removeCallbacksAndMessages(null);
            }
            infosHandler = new Handler();
            infosHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (infosTabFragment.isAdded()){
                        infosTabFragment.updatePeoplbrainPlayerView();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Selects the tab through the activity's TabLayout at the adapter position of the given class;
     * a negative position does nothing.
     */
    public void selectTab(Class className) {
        int position = adapter.getItemPositionByClassName(className);

        if (position >= 0) {
            TabLayout tabLayout = null;
            if (getActivity() != null) {
                tabLayout = getActivity().findViewById(R.id.peoplbrain_editor_activity_tabs);
            }
            if (tabLayout != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }
        }
    }

    public void updateData() {
        StepsTabFragment stepsTabFragment = (StepsTabFragment) adapter.getItemByClassName(StepsTabFragment.class);
        if (stepsTabFragment != null && stepsTabFragment.isAdded()) {
            stepsTabFragment.updatePage();
        }

        InfosTabFragment infosTabFragment = (InfosTabFragment) adapter.getItemByClassName(InfosTabFragment.class);
        if (infosTabFragment != null && infosTabFragment.isAdded()) {
            infosTabFragment.update();
        }

        // The publish title is recomputed because the publication status may have changed.
        // notifyDataSetChanged lets the tabs show the new title.
        PublishTabFragment publishTabFragment = (PublishTabFragment) adapter.getItemByClassName(PublishTabFragment.class);
        if (publishTabFragment != null && publishTabFragment.isAdded()) {
            if (adapter != null) {
                adapter.setFragmentTitle(publishTabFragment, getTitlePublishFragment());
                adapter.notifyDataSetChanged();
            }
            publishTabFragment.updatePage();
        }
    }

    /**
     * Only the steps tab's player view is updated here.
     */
    public void updatePeoplbrainPlayerViewsFragments() {
        StepsTabFragment stepsTabFragment = (StepsTabFragment) adapter.getItemByClassName(StepsTabFragment.class);
        if (stepsTabFragment != null && stepsTabFragment.isAdded()) {
            stepsTabFragment.updatePeoplbrainPlayerView();
        }
    }

}
