/*
 * Binds posts in a RecyclerView through a header/footer base adapter and picks a card with or
 * without an image for each post. An empty-list mode replaces the posts with a single message row;
 * item count, view type and holder creation all check this mode together. A one-shot callback
 * fires on the first bind of a post by another user and is re-armed through setFirstCall.
 * Subclasses supply the header and fill the message through onBindEmptyListMessageView.
 */
package com.bramelix.bramelix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.ui.viewholder.EmptyListViewHolder;
import com.bramelix.bramelix.ui.viewholder.PostViewHolder;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.List;

/**
 * Adapter for displaying posts.
 */
public class PostsAdapter<H, F> extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, H, Post, F> {

	private static final int TYPE_ITEM_WITHOUT_IMAGE = 0;
	private static final int TYPE_ITEM_WITH_IMAGE = 1;
	private static final int TYPE_ITEM_EMPTY_LIST = 3;

	private List<Post> mPosts;
	private PostViewHolder.OnPostActionListener mOnPostActionListener;
	protected AdapterBindCallback callback;
	private boolean isEmptyShow = false;
	/**
	 * One-shot flag shared with subclasses; whichever bind sees it first clears it and fires the
	 * callback.
	 */
	protected boolean isFirstCall = true;

	public boolean isFirstCall() {
		return isFirstCall;
	}

	public void setFirstCall(final boolean firstCall) {
		isFirstCall = firstCall;
	}

	public void setOnPostActionListener(PostViewHolder.OnPostActionListener onPostActionListener) {
		mOnPostActionListener = onPostActionListener;
	}

	public boolean isEmptyShow() {
		return isEmptyShow;
	}

	/**
	 * Rebinds everything, since both the count and the row types change with this mode.
	 */
	public void setEmptyShow(final boolean emptyShow) {
		isEmptyShow = emptyShow;
		notifyDataSetChanged();
	}

	public List<Post> getPosts() {
		return mPosts;
	}

	@Override public int getItemViewType(int position) {
		int type = TYPE_ITEM_WITH_IMAGE;
		// In empty mode position 1 is the message row, the slot after a header at position 0.
		if (isEmptyShow && position == 1) {
			type = TYPE_ITEM_EMPTY_LIST;
		} else {
			// The code treats -1 from the base class as a post row; any other value is a header or
			// footer type and is passed through unchanged.
			if (super.getItemViewType(position) == -1) {
				Post post = getItem(position);
				// A post with no avatar, or with an empty original URL, gets the type without an
				// image.
				if (post.getAvatar() == null || TextUtils.isEmpty(post.getAvatar().getOriginal())) {
					type = TYPE_ITEM_WITHOUT_IMAGE;
				}
			} else {
				type = super.getItemViewType(position);
			}
		}
		return type;
	}

	@Override protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// The kind of holder follows the empty-mode flag, not viewType; viewType only decides
		// whether the post image is hidden.
		if (isEmptyShow) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
			holder = new EmptyListViewHolder(view);
		} else {
			final View view =
				LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item_cardview, parent, false);
			holder = new PostViewHolder(view);
			((PostViewHolder) holder).setOnPostActionListener(mOnPostActionListener);
			if (viewType == TYPE_ITEM_WITHOUT_IMAGE) {
				((PostViewHolder) holder).setPostImageVisibility(View.GONE);
			}
		}
		return holder;
	}

	@Override protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {

		return null;
	}

	@Override public void setItems(List<Post> items) {
		super.setItems(items);
		mPosts = items;
		notifyDataSetChanged();
	}

	@Override public int getItemCount() {
		int count;
		if (isEmptyShow) {
			// Example: in empty mode with a header and no footer the count is 2, with the header
			// at 0 and the message at 1.
			count = 1;
			if (hasFooter()) {
				count++;
			}

			if (hasHeader()) {
				count++;
			}
		} else {
			count = super.getItemCount();
		}

		return count;
	}

	@Override protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		Log.e("Header position", position + "");
	}

	@Override protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (isEmptyShow) {
			EmptyListViewHolder holder = (EmptyListViewHolder) viewHolder;
			onBindEmptyListMessageView(holder);
		} else {
			PostViewHolder holder = (PostViewHolder) viewHolder;
			Post post = getItem(position);
			holder.setPost(post);
			// Fires only for a post whose author is not the session user, and only while the flag
			// is set, so later binds skip it until setFirstCall(true).
			if (post.getUser().getId() != ApplicationState.getCurrentSession().getUserId() && isFirstCall) {
				isFirstCall = false;
				if (callback != null) {
					callback.onDataBind(holder.itemView, position);
				}
			}
		}
	}

	/**
	 * Hook for subclasses; it is empty here, so the message row stays as inflated.
	 */
	protected void onBindEmptyListMessageView(EmptyListViewHolder holder) {
	}

	@Override protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	private int findPostPosition(Post post) {
		for (int i = 0; i < mPosts.size(); i++) {
			if (mPosts.get(i).getId() == post.getId()) {
				return i;
			}
		}
		return -1;
	}

	public void setCallback(final AdapterBindCallback callback) {
		this.callback = callback;
	}

	public interface AdapterBindCallback {
		void onDataBind(View view, int position);
	}
}
