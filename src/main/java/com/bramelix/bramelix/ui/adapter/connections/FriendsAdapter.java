/*
 * Lists friends in a RecyclerView, binding each user's full name, school name and avatar into a
 * row inflated from layout_friends. Tapping the user info area passes the user's id to the
 * listener held by the base adapter. Rows are reused, so every bound field is set on each bind,
 * whether or not the user has that data.
 */
package com.bramelix.bramelix.ui.adapter.connections;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class FriendsAdapter extends BaseFriendsAdapter<FriendsAdapter.ContactsViewHolder>
{
	public FriendsAdapter(FriendInteractionListener listener) {
    	super(listener);
    }

	@Override
	public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_friends, parent, false);
		ContactsViewHolder vh = new ContactsViewHolder(v);
		return vh;
	}

	@Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
		final User user = mItems.get(position);
		holder.tvName.setText(UserHelper.getFullName(user));
		
		// Without a school the text is still reset; otherwise a recycled row would keep the
		// previous user's school.
		if (user.getSchool() != null) {
			holder.tvSchool.setText(user.getSchool().getName());
		} else {
			holder.tvSchool.setText("");
		}

		// DiskCacheStrategy.SOURCE keeps the original downloaded image on disk, so other sizes can
		// be derived without fetching it again.
		if (user.getAvatar() != null) {
			Glide.with(ApplicationState.getContext())
			.load(user.getAvatar().getMedium())
			.fitCenter()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.error(R.drawable.avatar_placeholder)
			.into(holder.ivPhoto);
		} else {
			// Cancels a load pending from an earlier bind before showing the placeholder.
			Glide.clear(holder.ivPhoto);
			holder.ivPhoto.setImageResource(R.drawable.avatar_placeholder);
		}

		// The closure holds this bind's user, so a click reports the user currently shown.
		holder.userInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onUserClick(user.getId());
			}
		});
    }

	public static class ContactsViewHolder extends RecyclerView.ViewHolder
	{
		RoundedImageView ivPhoto;
		TextView tvName;
		TextView tvSchool;
		View userInfo;

    	public ContactsViewHolder(View itemView) {
    		super(itemView);
            ivPhoto = (RoundedImageView) itemView.findViewById(R.id.riv_photo);
            tvName = (TextView) itemView.findViewById(R.id.tv_username);
            tvSchool = (TextView) itemView.findViewById(R.id.tv_school_name);
            userInfo = itemView.findViewById(R.id.ll_user_info);
        }
    }
}
