package com.bramelix.bramelix.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once the last visible item nears the end, but only after the previous load grew
 * the list.
 */
public abstract class EndlessRecyclerViewScrollListener extends BaseEndlessRecyclerViewScrollListener {

	private static final String TAG = EndlessRecyclerViewScrollListener.class.getSimpleName();

	public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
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
			// An empty list waits for its first load instead of requesting another page.
			if (totalItemCount == 0) {
				mLoading = true;
			} else {
				mLoading = false;
			}
		}

		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the current page
		// number and total item count.
		if (mLoading && (totalItemCount > mPreviousTotalItemCount)) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
		}

		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to fetch the data.
		if (!mLoading && (lastVisibleItemPosition + mVisibleThreshold) > totalItemCount) {
			mCurrentPage++;
			onLoadMore(mCurrentPage, totalItemCount);
			// Set after onLoadMore so no further page is requested until the item count grows.
			mLoading = true;
		}
	}
}
