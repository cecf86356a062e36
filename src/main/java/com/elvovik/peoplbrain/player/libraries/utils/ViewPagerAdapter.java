/*
 * Pager adapter over an in-memory list of fragments and a parallel list of titles, kept
 * index-aligned. Pages are added with addFragment and looked up by position, by class or by
 * identity. Neither addFragment nor clear notifies the pager, so it sees a change only after
 * notifyDataSetChanged.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Both lists are public and mutable, so a direct edit must change both at the same index to
     * keep each title matched to its fragment.
     */
    public final ArrayList<Fragment> mFragmentList = new ArrayList();
    public final ArrayList<String> mFragmentTitleList = new ArrayList();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        this.mFragmentList.add(fragment);
        this.mFragmentTitleList.add(title);
    }

    public void clear() {
        mFragmentTitleList.clear();
        mFragmentList.clear();
    }

    @Override
    public int getCount() {
        return this.mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException, and getPageTitle does the
        // same.
        return this.mFragmentList.get(position);
    }

    public Fragment getItemByClassName(Class clazz) {
        for (Fragment fragment : mFragmentList) {
            // isInstance also matches subclasses, and the first match in list order wins; when
            // nothing matches, the result is null here and -1 for the position lookup.
            if (clazz.isInstance(fragment)) {
                return fragment;
            }
        }

        return null;
    }

    public int getItemPositionByClassName(Class clazz) {
        int index = 0;
        for (Fragment fragment : mFragmentList) {
            if (clazz.isInstance(fragment)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.mFragmentTitleList.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Log.i("ViewPagerAdapter", "restoreState");
        super.restoreState(state, loader);
    }

    public int setFragmentTitle(Fragment fragment, String title) {
        for (int i = 0; i < this.mFragmentList.size(); i++) {
            // Matches by identity, not equals, and returns the updated index, or -1 when the
            // fragment is not in the list.
            if (this.mFragmentList.get(i) == fragment) {
                this.mFragmentTitleList.set(i, title);
                return i;
            }
        }

        return -1;
    }
}
