/*
 * Serves three pages of fragments and titles to a pager. Fragments are appended with addFragment
 * in page order, and the titles come from the constructor list.
 */
package com.bramelix.bramelix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PostTypeAdapter extends FragmentPagerAdapter {
	private static int POST_TYPE_COUNT = 3;

	private List<Fragment> mPostListFragments = new ArrayList<>();
	private List<String> mTittles;

	public PostTypeAdapter(FragmentManager fm, List<String> tittles) {
		super(fm);
		mTittles = tittles;
	}

	public void addFragment(Fragment fragment) {
		mPostListFragments.add(fragment);
	}

	@Override public Fragment getItem(int position) {
		return mPostListFragments.get(position);
	}

	@Override public int getCount() {
		// Always reports three pages, so three fragments and three titles must be supplied before
		// the pager asks for items.
		return POST_TYPE_COUNT;
	}

	@Override public CharSequence getPageTitle(int position) {
		return mTittles.get(position);
	}

	public List<Fragment> getPostListFragments() {
		return mPostListFragments;
	}
}
