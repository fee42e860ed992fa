/*
 * Shared paging state for endless-scroll listeners: subclasses detect nearing the list end and
 * call onLoadMore with the next page number. Loading starts true until the first items arrive.
 */
package com.bramelix.bramelix.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class BaseEndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	protected int mVisibleThreshold = 5;
	protected int mCurrentPage = 1;
	protected int mPreviousTotalItemCount = 0;
	protected boolean mLoading = true;
	protected int mStartingPageIndex = 1;
	protected LinearLayoutManager mLayoutManager;

	public BaseEndlessRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager) {
		this.mLayoutManager = linearLayoutManager;
	}

	public abstract void onLoadMore(int page, int totalItemsCount);

	/**
	 * Restores the start values so paging begins again from page 1.
	 */
	public void reset() {
		mCurrentPage = 1;
		mPreviousTotalItemCount = 0;
		mLoading = true;
		mStartingPageIndex = 1;
	}

}
