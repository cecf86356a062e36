/*
 * Pages through a guide with one PageFragment per page index. The page count is read once, from
 * the player view that the pager carries. State save and restore are delegated to
 * FragmentStatePagerAdapter, with their exceptions caught.
 */
package com.elvovik.peoplbrain.player.libraries.guide;

import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainViewPager;

public class GuideAdapter extends FragmentStatePagerAdapter
{
    /**
     * Fixed in the constructor from the player view's page list; later changes to that list are
     * not reflected until a new adapter is built.
     */
    private int pageCount = 0;

    public GuideAdapter(FragmentManager fm, PeoplbrainViewPager pager) {
        super(fm);
        if (pager != null)
        {
            PeoplbrainPlayerView view = pager.getPeoplbrainPlayerView();
            if (view != null && view.getPages() != null)
            {
                // Stays 0 when the pager, its player view or the page list is null, so the pager
                // then shows no pages.
                pageCount = view.getPages().size();
            }
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the position is passed; PageFragment is expected to fetch its own page content from
        // that index.
        return PageFragment.newInstance(position);
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        Log.i("GuideAdapter","restoreState");
        try
        {
            // A failure while restoring is printed and swallowed, leaving the adapter with
            // whatever state it had.
            super.restoreState(state, loader);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable saveState()
    {
        try
        {
            return super.saveState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the superclass throws, so the pager then has no saved state to
        // restore.
        return null;
    }
}
