/*
 * Shows blocked users in a RecyclerView list, each row with the user's full name and avatar.
 * Tapping the unblock button or the user info area reports the user's id to the listener held by
 * the base adapter. Row data comes from the base adapter's mItems list, indexed by position.
 */
package com.bramelix.bramelix.ui.adapter.connections;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class BlockedUsersAdapter extends BaseFriendsAdapter<BlockedUsersAdapter.BlockedUsersViewHolder>
{
	public BlockedUsersAdapter(FriendInteractionListener listener) {
    	super(listener);
    }

	@Override
	public BlockedUsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing false for attachToRoot lets the RecyclerView attach the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_blocked_users, parent, false);
		BlockedUsersViewHolder vh = new BlockedUsersViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(BlockedUsersViewHolder holder, int position) {
		final User user = mItems.get(position);
		holder.tvName.setText(UserHelper.getFullName(user));

		// The medium-size avatar is loaded, and any load error shows the placeholder.
		if (user.getAvatar() != null) {
			Glide.with(ApplicationState.getContext())
			.load(user.getAvatar().getMedium())
			.fitCenter()
			.error(R.drawable.avatar_placeholder)
			.into(holder.ivPhoto);
		} else {
			// Clearing cancels any load still pending for a recycled row, so a previous user's
			// avatar cannot land on top of the placeholder.
			Glide.clear(holder.ivPhoto);
			holder.ivPhoto.setImageResource(R.drawable.avatar_placeholder);
		}

		// Listeners are replaced on every bind because holders are reused; each one captures the
		// final user for this position.
		holder.btnUnblock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onUnblock(user.getId());
			}
		});

		holder.userInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onUserClick(user.getId());
			}
		});
	}

	public static class BlockedUsersViewHolder extends RecyclerView.ViewHolder
	{
		RoundedImageView ivPhoto;
		TextView tvName;
		Button btnUnblock;
		View userInfo;

		/**
		 * Looks up the row views once, so binding does not search the layout again.
		 */
		public BlockedUsersViewHolder(View itemView) {
			super(itemView);
			ivPhoto = (RoundedImageView) itemView.findViewById(R.id.riv_photo);
			tvName = (TextView) itemView.findViewById(R.id.tv_username);
			userInfo = itemView.findViewById(R.id.ll_user_info);
			btnUnblock = (Button) itemView.findViewById(R.id.btn_unblock);
		}
	}
}
