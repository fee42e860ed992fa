package com.bramelix.bramelix.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Paging for a chat list stacked from the end: older messages sit at the top, so onLoadMore is
 * called once the first visible item nears the top, and only after the previous load grew the
 * list.
 */
public abstract class ChatEndlessRecyclerViewScrollListener extends BaseEndlessRecyclerViewScrollListener {

	public ChatEndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
		super(layoutManager);
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {

		int totalItemCount = mLayoutManager.getItemCount();
		int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

		// The list shrank, e.g. it was cleared, so paging restarts.
		if (totalItemCount < mPreviousTotalItemCount) {
			mCurrentPage = mStartingPageIndex;
			mPreviousTotalItemCount = totalItemCount;
			if (totalItemCount == 0) {
				mLoading = true;
			} else {
				mLoading = false;
			}
		}

		// A load is finished once the item count grows.
		if (mLoading && (totalItemCount > mPreviousTotalItemCount)) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
		}

		// Older messages are requested when fewer than mVisibleThreshold items are left above
		// the first visible one.
		if (!mLoading && firstVisibleItemPosition < mVisibleThreshold) {
			mCurrentPage++;
			onLoadMore(mCurrentPage, totalItemCount);
			mLoading = true;
		}
	}
}
