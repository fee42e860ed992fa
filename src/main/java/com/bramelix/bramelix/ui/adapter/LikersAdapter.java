/*
 * Lists the users who liked something in a RecyclerView, one row per Liker. Each row shows an
 * avatar, the user's full name, the like time and a chat button. Row clicks and chat-button clicks
 * are passed to the OnUserClickListener given at construction, and are ignored while it is null.
 * setData swaps in the caller's list object, and addData appends to whichever list is current.
 */
package com.bramelix.bramelix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Liker;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.utils.DateUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class LikersAdapter extends RecyclerView.Adapter<LikersAdapter.LikerVH> {

    private OnUserClickListener mListener;
    private List<Liker> mData;

    public LikersAdapter(OnUserClickListener listener) {
        this.mData = new ArrayList<>();
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list itself, so a later addData appends into that same list. Passing null
     * makes getItemCount fail.
     */
    public void setData(List<Liker> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Appends and then refreshes every row, not just the new range, so all rows rebind.
     */
    public void addData(List<Liker> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public LikerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LikerVH(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_liker, parent, false));
    }

    @Override
    public void onBindViewHolder(LikerVH holder, int position) {
        Liker user = mData.get(position);

        // A remote avatar is loaded only when the avatar object exists and its medium URL is
        // non-empty. Otherwise the placeholder is shown.
        if (user.getUser().getAvatar() != null &&
                !TextUtils.isEmpty(user.getUser().getAvatar().getMedium())) {
            holder.bindAvatar(user.getUser().getAvatar().getMedium());
        } else {
            holder.bindEmptyAvatar();
        }

        holder.bindNick(UserHelper.getFullName(user.getUser()));
        holder.bindTime(user);

        // Listeners are set again on every bind, so a recycled row reports the Liker it now shows,
        // not the one it was first built for.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onUserClick(holder.itemView, user);
            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so your own row keeps the same
        // layout as the others.
        holder.mIvStartChat.setVisibility(UserHelper.isCurrentUser(user.getUser().getId()) ? View.INVISIBLE : View.VISIBLE);
        holder.mIvStartChat.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onStartChatClick(user);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnUserClickListener {
        void onUserClick(View view, Liker user);

        void onStartChatClick(Liker user);
    }

    public static class LikerVH extends RecyclerView.ViewHolder {
        private RoundedImageView mLikerAvatar;
        private TextView mLikerNickname;
        private TextView mLikeTime;
        private ImageView mIvStartChat;

        public LikerVH(View itemView) {
            super(itemView);

            mLikerAvatar = (RoundedImageView) itemView.findViewById(R.id.riv_photo);
            mLikerNickname = (TextView) itemView.findViewById(R.id.tv_username);
            mLikeTime = (TextView) itemView.findViewById(R.id.tv_like_date);
            mIvStartChat = (ImageView) itemView.findViewById(R.id.ib_chat);
        }

        public void bindNick(String nick) {
            mLikerNickname.setText(nick);
        }

        public void bindTime(Liker likeTime) {
            mLikeTime.setText(DateUtils.getPostDisplayDate(likeTime.getCreatedAt()));
        }

        /**
         * Loads through the application context, caches the original downloaded data on disk, and
         * shows the placeholder if the load fails.
         */
        public void bindAvatar(String avatarUrl) {
            Glide.with(ApplicationState.getContext()).load(avatarUrl)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.avatar_placeholder)
                    .into(mLikerAvatar);
        }

        /**
         * Clearing first cancels any load still pending for this recycled view, so a late result
         * cannot replace the placeholder.
         */
        public void bindEmptyAvatar() {
            Glide.clear(mLikerAvatar);
            mLikerAvatar.setImageResource(R.drawable.avatar_placeholder);
        }
    }
}
