/*
 * Supplies the three pages of a feed ViewPager, each a NewFeedPageFragment whose sort order is
 * chosen by its position. Each page is created on first request, tagged with its position and
 * linked to the dashboard fragment given at construction. Pages are cached in a sparse array, so
 * later getItem calls for the same position return the same instance. release() removes the
 * dashboard link from every cached page and from the adapter itself.
 */
package com.bramelix.bramelix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.bramelix.bramelix.api.model.PostSortType;
import com.bramelix.bramelix.ui.fragment.NewDashboardFragment;
import com.bramelix.bramelix.ui.fragment.NewFeedPageFragment;

public class FeedViewPagerAdapter extends FragmentPagerAdapter {
    public static final int FEED_PAGES_COUNT = 3;

    private SparseArray<NewFeedPageFragment> mFragmentSparseArray;
    private NewDashboardFragment mDashboardFragment;

    public FeedViewPagerAdapter(FragmentManager fm, NewDashboardFragment dashboardFragment) {
        super(fm);
        mDashboardFragment = dashboardFragment;
        mFragmentSparseArray = new SparseArray<>(FEED_PAGES_COUNT);
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned unchanged, so its sort order, number and dashboard link
        // are set only once, when it is created.
        NewFeedPageFragment frag = mFragmentSparseArray.get(position);

        if (frag == null) {
            frag = NewFeedPageFragment.create(getCurrentSorter(position));
            frag.setNum(position);
            frag.setDashboardFragment(mDashboardFragment);

            mFragmentSparseArray.put(position, frag);
        }

        return frag;
    }

    @Override
    public int getCount() {
        return FEED_PAGES_COUNT;
    }

    /**
     * After release, a page created later by getItem would get a null dashboard link, because
     * mDashboardFragment is cleared here.
     */
    public void release() {
        int size = mFragmentSparseArray.size();
        for (int i = 0; i < size; i++) {
            NewFeedPageFragment frag = mFragmentSparseArray.valueAt(i);
            frag.setDashboardFragment(null);
        }
        mDashboardFragment = null;
    }

    /**
     * Maps 0 to POPULAR and 1 to RECENT. Every other position, including 2 and any out-of-range
     * value, falls to NEAREST.
     */
    private PostSortType getCurrentSorter(int position) {
        PostSortType sort;

        switch (position) {
            case 0:
                sort = PostSortType.POPULAR;
                break;
            case 1:
                sort = PostSortType.RECENT;
                break;
            default:
                sort = PostSortType.NEAREST;
        }

        return sort;
    }
}
