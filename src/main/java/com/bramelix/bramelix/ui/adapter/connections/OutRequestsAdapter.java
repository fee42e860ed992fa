/*
 * Lists the friend requests the user has sent, inflating layout_out_requests for each row and
 * binding name and avatar from the base adapter's mItems. The cancel button calls onCancelRequest
 * and the user info area calls onUserClick, each with that row's user id, on the listener held by
 * the base adapter.
 */
package com.bramelix.bramelix.ui.adapter.connections;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class OutRequestsAdapter extends BaseFriendsAdapter<OutRequestsAdapter.OutRequestsViewHolder>
{
	public OutRequestsAdapter(FriendInteractionListener listener) {
    	super(listener);
    }

	@Override
	public OutRequestsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_out_requests, parent, false);
		OutRequestsViewHolder vh = new OutRequestsViewHolder(v);
		return vh;
	}

	@Override
    public void onBindViewHolder(OutRequestsViewHolder holder, int position) {
		final User user = mItems.get(position);
		holder.tvName.setText(UserHelper.getFullName(user));
		
		// Medium avatars are cached as source data on disk, and load errors show the placeholder.
		if (user.getAvatar() != null) {
			Glide.with(ApplicationState.getContext())
			.load(user.getAvatar().getMedium())
			.fitCenter()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.error(R.drawable.avatar_placeholder)
			.into(holder.ivPhoto);
		} else {
			// Drops any pending request for this view, so a stale avatar from a reused row cannot
			// appear.
			Glide.clear(holder.ivPhoto);
			holder.ivPhoto.setImageResource(R.drawable.avatar_placeholder);
		}

		// Handlers are rebuilt on every bind, and the captured final user ties each click to the
		// row's current data.
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCancelRequest(user.getId());
			}
		});

		holder.userInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onUserClick(user.getId());
			}
		});
    }

	public static class OutRequestsViewHolder extends RecyclerView.ViewHolder
	{
		RoundedImageView ivPhoto;
		TextView tvName;
		Button btnCancel;
		View userInfo;

    	/**
    	 * Resolves the child views once per holder; ids missing from layout_out_requests leave
    	 * those fields null.
    	 */
    	public OutRequestsViewHolder(View itemView) {
    		super(itemView);
            ivPhoto = (RoundedImageView) itemView.findViewById(R.id.riv_photo);
            tvName = (TextView) itemView.findViewById(R.id.tv_username);
            btnCancel = (Button) itemView.findViewById(R.id.btn_cancel);
            userInfo = itemView.findViewById(R.id.ll_user_info);
        }
    }
}
