package com.bramelix.bramelix.listener;

import android.support.design.widget.TabLayout;

/**
 * TabLayout listener that does nothing, so subclasses override only the callbacks they need.
 */
public class OnTabSelectedListenerImpl implements TabLayout.OnTabSelectedListener {

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
}
