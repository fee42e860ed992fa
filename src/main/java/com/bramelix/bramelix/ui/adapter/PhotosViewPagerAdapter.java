package com.bramelix.bramelix.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over views the caller adds and removes itself; page N shows the N-th added view.
 */
public class PhotosViewPagerAdapter extends PagerAdapter {

    private List<View> mViews = new ArrayList<>();

    /**
     * Appends the page; the caller calls notifyDataSetChanged.
     *
     * @return Position of the new page.
     */
    public int addView(View view) {
        mViews.add(view);
        return mViews.size() - 1;
    }

    /**
     * The pager is detached while the page is removed, so it drops all its pages and builds them
     * again from the new list.
     *
     * @return Position of the removed page, which now holds the page after it, if any.
     */
    public int removeView(ViewPager pager, int position) {
        pager.setAdapter(null);
        mViews.remove(position);
        pager.setAdapter(this);
        return position;
    }

    public View getView(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A page no longer in the list is removed from the pager; the others move to their new place.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = mViews.indexOf(object);
        return position == -1 ? POSITION_NONE : position;
    }
}
