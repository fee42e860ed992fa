package com.bramelix.bramelix.ui.adapter;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Notification;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.utils.DateUtils;

import java.util.List;

/**
 * Notifications list. Rows are highlighted until a notification's status is READ.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setData is called, and getItemCount treats that as empty.
     */
    private List<Notification> mData;
    private OnNotificationClickListener mOnNotificationClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NotificationViewHolder) holder).setNotification(mData.get(position));
        ((NotificationViewHolder) holder).setOnNotificationClickListener(mOnNotificationClickListener);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setData(List<Notification> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void setOnNotificationClickListener(OnNotificationClickListener onNotificationClickListener) {
        this.mOnNotificationClickListener = onNotificationClickListener;
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    public List<Notification> getData() {
        return mData;
    }

    public interface OnNotificationClickListener {
        void onNotificationClick(View view, Notification notification);
    }

    private static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView mMessageTextView;
        private TextView mUserNameTextView;
        private TextView mCreatedAtTextView;

        private ImageView mUserPhotoImageView;
        private ImageView mClockImageView;

        /**
         * Re-set on every bind together with mNotification, so a click always reports the
         * notification currently bound to this row.
         */
        private OnNotificationClickListener mOnNotificationClickListener;
        private Notification mNotification;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            mMessageTextView = (TextView) itemView.findViewById(R.id.tv_message);
            mUserNameTextView = (TextView) itemView.findViewById(R.id.tv_user_name);
            mCreatedAtTextView = (TextView) itemView.findViewById(R.id.tv_created_at);
            mUserPhotoImageView = (ImageView) itemView.findViewById(R.id.iv_user_photo);
            mClockImageView = (ImageView) itemView.findViewById(R.id.iv_clock);


            // Instance field initializers run before the constructor body, so mOnClickListener is
            // already set here even though it is declared below.
            itemView.setOnClickListener(mOnClickListener);
        }

        public void setNotification(Notification notification) {
            this.mNotification = notification;

            // Any status other than READ gets the unread colours. Both branches set every colour,
            // so recycled rows are fully reset.
            if (notification.getStatus() == Notification.STATUS.READ) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.transparent));
                mUserNameTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.postUsername));
                mCreatedAtTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.postTime));
                mClockImageView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.postTime), PorterDuff.Mode.SRC_IN);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.unread_message_background));
                mUserNameTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.btnSend));
                mCreatedAtTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.btnSend));
                mClockImageView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.btnSend), PorterDuff.Mode.SRC_IN);
            }

            if (!TextUtils.isEmpty(notification.getMessage())) {
                mMessageTextView.setText(notification.getMessage().trim());
            }

            if (notification.getFromUser() != null) {
                mUserNameTextView.setText(UserHelper.getFullName(notification.getFromUser()));
            } else {
                mUserNameTextView.setText(R.string.rodie);
            }

            mCreatedAtTextView.setText(DateUtils.getPostDisplayDate(notification.getCreatedAt()));

            // Reset before loading, so a recycled row never keeps the previous sender's photo.
            Glide.clear(mUserPhotoImageView);
            mUserPhotoImageView.setImageResource(R.drawable.avatar_placeholder);
            if (notification.getFromUser() != null && notification.getFromUser().getAvatar() != null) {
                Glide.with(ApplicationState.getContext()).load(notification.getFromUser().getAvatar().getMedium())
                        .fitCenter()
                        .error(R.drawable.avatar_placeholder)
                        .into(mUserPhotoImageView);
            }
        }

        public void setOnNotificationClickListener(OnNotificationClickListener onNotificationClickListener) {
            this.mOnNotificationClickListener = onNotificationClickListener;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNotificationClickListener != null) {
                    mOnNotificationClickListener.onNotificationClick(v, mNotification);
                }
            }
        };
    }
}
