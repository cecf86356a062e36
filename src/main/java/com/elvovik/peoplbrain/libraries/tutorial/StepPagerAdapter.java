/*
 * Feeds the tutorial pager one StepFragment per Step. The list is held by reference, so steps the
 * activity adds appear after notifyDataSetChanged; getItem runs only when a page's fragment must
 * be created.
 */
package com.elvovik.peoplbrain.libraries.tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

class StepPagerAdapter extends FragmentPagerAdapter {
    private List<Step> steps;

    public StepPagerAdapter(FragmentManager fm, List<Step> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Fragment getItem(int position) {
        return StepFragment.newInstance(steps.get(position));
    }

}
