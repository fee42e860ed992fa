/*
 * Displays a chat conversation in a RecyclerView, picking one of four row layouts from whether the
 * sender is the current user and whether the message has a medium image URL. Messages are kept in
 * a list in display order. setItems removes duplicate ids through an insertion-ordered map, while
 * the add methods put messages straight into the list at its start or end. Binding shows a date
 * header when a message's formatted day differs from the one before it, loads avatars and attached
 * photos with Glide, and reports avatar and photo taps to an optional listener.
 */
package com.bramelix.bramelix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.utils.DateUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.BaseHolder> {
    /**
     * Row types: own text 0, received text 1, own image 2, received image 3; getItemViewType picks
     * them and onCreateViewHolder and onBindViewHolder switch on them.
     */
    private static final int TYPE_MY_MESSAGE = 0;
    private static final int TYPE_INBOX_MESSAGE = 1;
    private static final int TYPE_MY_MESSAGE_IMAGE = 2;
    private static final int TYPE_INBOX_MESSAGE_IMAGE = 3;

    /**
     * mItems is the display order; mMapItems maps message id to message and is used only to
     * deduplicate in setItems.
     */
    private LinkedList<Message> mItems = new LinkedList<>();
    private Map<Integer, Message> mMapItems = new LinkedHashMap<>();

    private String mUrlMyAvatar;
    private String mUrlInterlocutorAvatar;
    private OnChatMessagesListener mOnChatMessagesListener;

    public ChatAdapter(String myAvatarUrl, String interlocutorAvatarUrl) {
        this.mUrlMyAvatar = myAvatarUrl;
        this.mUrlInterlocutorAvatar = interlocutorAvatarUrl;
    }

    public void setMyAvatarUrl(String avatarUrl) {
        this.mUrlMyAvatar = avatarUrl;
        // A full refresh is needed because every own-message row shows this avatar.
        notifyDataSetChanged();
    }
    /**
     * Appends at the end with a full refresh; the message is not recorded in mMapItems.
     */
    public void addItem(Message message) {
        mItems.add(message);
        notifyDataSetChanged();
    }

    /**
     * Appends the messages after the existing ones: with 5 items and 3 new, rows 5 to 7 are
     * reported inserted.
     */
    public void addItemsToStart(List<Message> messages) {
        int initialSize = mItems.size();
        mItems.addAll(messages);
        notifyItemRangeInserted(initialSize, messages.size());
    }

    /**
     * Inserts the messages in front of the existing ones: with 4 items and 2 new, the new ones
     * take rows 0 and 1 and the old ones move to rows 2 to 5.
     */
    public void addItems(List<Message> messages) {
        mItems.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
    }

    /**
     * Linear scan by id; returns the first matching row, or -1 when no row matches.
     */
    private int getLocationOfItem(Message message) {
        int location = -1;

        for (int i = 0; i < getItemCount(); i++) {
            Message chatMessage = mItems.get(i);
            if (chatMessage.getId() == message.getId()) {
                location = i;
                break;
            }
        }
        return location;
    }

    /**
     * Putting under an existing id replaces the message but keeps the id's first position in the
     * LinkedHashMap; the result is the map's live values view.
     */
    private Collection<Message> getUniqItems(Message message) {

        mMapItems.put(message.getId(), message);

        return mMapItems.values();
    }

    private Collection<Message> getUniqItems(List<Message> messages) {
        for (Message v : messages) {

            mMapItems.put(v.getId(), v);
        }

        return mMapItems.values();
    }
    /**
     * When a list repeats an id, the later message wins. The resulting order is the input order
     * of each id's first appearance.
     */
    public void setItems(List<Message> items) {
        mMapItems.clear();
        Collection<Message> uniqObjects = getUniqItems(items);
        // Copied into a new list because the values view stays tied to mMapItems.
        mItems = new LinkedList<>(uniqObjects);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = mItems.get(position);
        if(UserHelper.isCurrentUser(message.getUserId()) && message.getImage() != null && message.getImage().getMedium()!=null){
            return  TYPE_MY_MESSAGE_IMAGE;
        } else if (UserHelper.isCurrentUser(message.getUserId())) {
            return TYPE_MY_MESSAGE;
        } else if(message.getImage() != null && message.getImage().getMedium() != null) {
            return TYPE_INBOX_MESSAGE_IMAGE;
        }
        else{
            return TYPE_INBOX_MESSAGE;
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        View view = null;

        switch (viewType) {
            case TYPE_MY_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_own, parent, false);
                holder = new MyMessageHolder(view);
                break;
            case TYPE_INBOX_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_inbox, parent, false);
                holder = new InboxMessageHolder(view);
                break;
            case TYPE_MY_MESSAGE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_own_image, parent, false);
                holder = new MyMessageImageHolder(view);
                break;
            case TYPE_INBOX_MESSAGE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_inbox_image, parent, false);
                holder = new InboxMessageImageHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        final Message currentMessage = mItems.get(position);

        // A header is shown on row 0 and wherever the day text differs from the row above: for
        // rows on Mon, Mon, Tue, rows 0 and 2 get headers and row 1 hides its header.
        if (position - 1 >= 0) {
            Message previousMessage = mItems.get(position - 1);
            if (!DateUtils.convertDateToChatScreenFormat(currentMessage.getCreatedAt()).equalsIgnoreCase(DateUtils.convertDateToChatScreenFormat(previousMessage.getCreatedAt()))) {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(DateUtils.convertDateToChatScreenFormat(currentMessage.getCreatedAt()));
            } else {
                holder.tvHeader.setVisibility(View.GONE);
            }
        } else {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText(DateUtils.convertDateToChatScreenFormat(currentMessage.getCreatedAt()));
        }

        // Listeners created once in a holder's constructor read this field, so after recycling
        // they report the message now bound.
        holder.setCurrentMessage(currentMessage);

        // An image-only message hides the text bubble; a message with neither text nor image still
        // shows an empty bubble.
        if(TextUtils.isEmpty(currentMessage.getContent()) && currentMessage.getImage() != null){
            holder.fbMessageContainer.setVisibility(View.GONE);
        } else {
            holder.fbMessageContainer.setVisibility(View.VISIBLE);
        }

        holder.tvMessage.setText(currentMessage.getContent());

        holder.tvTime.setText(DateUtils.convertDataToTimeHourMinutes(currentMessage.getCreatedAt()));

        String avatarUrl = null;
        // Own rows use the current user's avatar; received rows use the other participant's.
        switch (holder.getItemViewType()) {
            case TYPE_MY_MESSAGE:
                avatarUrl = mUrlMyAvatar;
                break;
            case TYPE_INBOX_MESSAGE:
                avatarUrl = mUrlInterlocutorAvatar;
            break;
            case TYPE_MY_MESSAGE_IMAGE:
                avatarUrl = mUrlMyAvatar;
                break;
            case TYPE_INBOX_MESSAGE_IMAGE:
                avatarUrl = mUrlInterlocutorAvatar;
                break;
        }

        // ivAttachedPhoto is set only in the two image holders, and getItemViewType returns these
        // types only when the image and its medium URL are present.
        if(holder.getItemViewType() == ChatAdapter.TYPE_INBOX_MESSAGE_IMAGE || holder.getItemViewType() == ChatAdapter.TYPE_MY_MESSAGE_IMAGE) {
            holder.ivAttachedPhoto.setVisibility(View.VISIBLE);
            Glide.with(ApplicationState.getContext())
                    .load(currentMessage.getImage().getMedium())
                    .into(holder.ivAttachedPhoto);
        }


        // Shows the placeholder drawable when the avatar load fails.
        Glide.with(ApplicationState.getContext())
                .load(avatarUrl)
                .fitCenter()
                .error(R.drawable.avatar_placeholder)
                .into(holder.ivPhoto);

        // A new listener is attached on every bind, capturing this row's message; a tap does
        // nothing until a listener is set.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnChatMessagesListener != null){
                    mOnChatMessagesListener.onImageClicked(currentMessage);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns a copy, so changes by the caller do not reach the adapter's list.
     */
    public List<Message> getItems() {
        List<Message> messages = new LinkedList<>(mItems);
        return messages;
    }

    public Message getLastMessage() {
        // Returns null for an empty chat instead of throwing.
        return mItems.isEmpty() ? null : mItems.getLast();
    }

    /**
     * Holds the views shared by all four layouts; ivAttachedPhoto stays null here and only the
     * image subclasses look it up.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivPhoto;
        TextView tvMessage;
        TextView tvTime;
        LinearLayout fbMessageContainer;
        TextView tvHeader;
        ImageView ivAttachedPhoto;

        Message currentMessage;

        public BaseHolder(View itemView) {
            super(itemView);
            ivPhoto = (RoundedImageView) itemView.findViewById(R.id.riv_avatar);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
            tvTime = (TextView) itemView.findViewById(R.id.tv_message_time);
            fbMessageContainer = (LinearLayout) itemView.findViewById(R.id.fl_message_container);
            tvHeader = (TextView) itemView.findViewById(R.id.tv_header_title);

        }

        public void setCurrentMessage(Message currentMessage) {
            this.currentMessage = currentMessage;
        }
    }

    public static class MyMessageHolder extends BaseHolder {
        public MyMessageHolder(View itemView) {
            super(itemView);
        }
    }

    public static class InboxMessageHolder extends BaseHolder {
        public InboxMessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static so its click listener can read the adapter's listener field; that field is read
     * at click time, so setting the listener after the holder is created still takes effect.
     */
    public class MyMessageImageHolder extends BaseHolder {
        public MyMessageImageHolder(View itemView) {
            super(itemView);
            this.ivAttachedPhoto = (ImageView) itemView.findViewById(R.id.iv_attached_photo);
            this.ivAttachedPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnChatMessagesListener != null){
                        mOnChatMessagesListener.onAttachedPhotoClicked(currentMessage);
                    }
                }
            });
        }
    }

    public class InboxMessageImageHolder extends BaseHolder {
        public InboxMessageImageHolder(View itemView) {
            super(itemView);
            this.ivAttachedPhoto = (ImageView) itemView.findViewById(R.id.iv_attached_photo);
            this.ivAttachedPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnChatMessagesListener != null){
                        mOnChatMessagesListener.onAttachedPhotoClicked(currentMessage);
                    }
                }
            });
        }
    }

    /**
     * Can be called at any time; while it is null, taps on avatars and photos are ignored.
     */
    public void setOnPostActionListener(OnChatMessagesListener onPostActionListener) {
        this.mOnChatMessagesListener = onPostActionListener;
    }

    /**
     * Receives taps on chat rows; onImageClicked is called for the avatar and
     * onAttachedPhotoClicked for the attached picture.
     */
    public interface OnChatMessagesListener {
        void onBodyClicked(Message message);
        void onImageClicked(Message message);
        void onAttachedPhotoClicked(Message message);
    }
}
