/*
 * Requests the next page when the last visible item comes within mVisibleThreshold of the list
 * end. It also treats a grown item count as a finished load, and a shrunk count as a list reset.
 */
package com.bramelix.bramelix.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LikersEndlessRecyclerViewScrollListener extends BaseEndlessRecyclerViewScrollListener {

	private static final String TAG = EndlessRecyclerViewScrollListener.class.getSimpleName();

	public LikersEndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
		super(layoutManager);
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {

		int totalItemCount = mLayoutManager.getItemCount();
		int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

		// check if we still need to reset
		if (totalItemCount < mPreviousTotalItemCount) {
			mCurrentPage = mStartingPageIndex;
			mPreviousTotalItemCount = totalItemCount;
			if (totalItemCount == 0) {
				mLoading = true;
			} else {
				mLoading = false;
			}
		}

		if (mLoading && (totalItemCount > mPreviousTotalItemCount)) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
		}

		// The extra count check stops loading on short lists. With threshold 5, four items and
		// last position 3, 8 > 4 but 4 > 5 fails. With 20 items and last position 16, 21 > 20
		// holds, so page 2 is requested.
		if (!mLoading &&
				((lastVisibleItemPosition + mVisibleThreshold) > totalItemCount) &&
				totalItemCount > mVisibleThreshold) {
			mCurrentPage++;
			onLoadMore(mCurrentPage, totalItemCount);
			mLoading = true;
		}
	}
}
