package com.bramelix.bramelix.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.ui.adapter.comparator.ConversationComparator;
import com.bramelix.bramelix.utils.DateUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Swipe-to-delete list of conversations. At most one row is left swiped open, and rows are
 * re-sorted by ConversationComparator.UPDATED_AT whenever one is added or updated.
 */
public class ConversationsAdapter extends RecyclerSwipeAdapter<ConversationsAdapter.ConversationViewHolder> {

    private List<Conversation> mItems;
    private ConversationClickListener mListener;
    private Context mContext;
    private User mCurrentUser;

    public ConversationsAdapter(Context context, ConversationClickListener conversationClickListener) {
        this.mContext = context;
        this.mItems = new ArrayList<>();
        this.mListener = conversationClickListener;
    }

    /**
     * Keeps the caller's list rather than a copy. addItems, addItem and resort later change it in
     * place, so it must be modifiable.
     */
    public void setItems(List<Conversation> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_conversation, parent, false);

        return new ConversationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, final int position) {
        // The click listeners below capture this item, so a tap reports the conversation bound at
        // that moment.
        final Conversation item = mItems.get(position);

        holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onConversationClick(item);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDeleteClick(item);
            }
        });
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                // Opening one row closes every other open row, so at most one delete button shows
                // at a time.
                mItemManger.closeAllExcept(layout);
            }
        });

        // Both branches set the background, name and date colours, so a recycled row never keeps
        // the unread look of an earlier item.
        if (item.isUnread()) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.unread_message_background));
            holder.tvName.setTextColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.unread_message_user_name));
            holder.tvDate.setTextColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.unread_message_time_update));

        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.postUsername));
            holder.tvDate.setTextColor(ContextCompat
                    .getColor(holder.itemView.getContext(), R.color.unread_message_time_update));
        }

        // Placeholders are set first so a recycled row never shows the previous avatar when this
        // item has none or the load fails.
        Glide.clear(holder.ivOwnPhoto);
        holder.ivOwnPhoto.setImageResource(R.drawable.avatar_placeholder);
        Glide.clear(holder.ivPhoto);
        holder.ivPhoto.setImageResource(R.drawable.avatar_placeholder);
        if (item.getInterlocutor().getAvatar() != null) {
            Glide.with(mContext).load(item.getInterlocutor().getAvatar().getMedium()).fitCenter()
                    .error(R.drawable.avatar_placeholder).into(holder.ivPhoto);
        }
        holder.tvName.setText(UserHelper.getFullName(item.getInterlocutor()));
        holder.tvDate.setText(DateUtils.convertDateToChatScreenFormat(item.getUpdatedAt()));
        // An empty last message is shown as the photo label.
        if (TextUtils.isEmpty(item.getLastMessage().getContent())) {
            holder.tvMessage.setText(R.string.photo);
        } else {
            holder.tvMessage.setText(item.getLastMessage().getContent());
        }

        // The own small avatar shows only when the current user sent the last message. Otherwise
        // it is GONE and takes no space.
        if (UserHelper.isCurrentUser(item.getLastMessage().getUserId())) {
            holder.ivOwnPhoto.setVisibility(View.VISIBLE);
            holder.ivOwnPhoto.setImageResource(R.drawable.avatar_placeholder);
            if (mCurrentUser != null && mCurrentUser.getAvatar() != null) {
                Glide.with(mContext).load(mCurrentUser.getAvatar().getMedium()).fitCenter()
                        .error(R.drawable.avatar_placeholder).into(holder.ivOwnPhoto);
            }
        } else {
            holder.ivOwnPhoto.setVisibility(View.GONE);
        }

        // Lets the swipe item manager restore this position's open or closed state on recycled
        // views.
        mItemManger.bindView(holder.itemView, position);
    }

    public List<Conversation> getItems() {
        // Returns a copy, so changes to the result never reach the adapter's list.
        return new LinkedList<>(mItems);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setCurrentUser(User currentUser) {
        mCurrentUser = currentUser;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipelayout;
    }

    /**
     * Returns position on the list for a chat
     *
     * @param id chat id
     * @return position of chat on the list
     */
    private int getConversationPositionById(int id) {
        // Linear scan. Returns the first match by id, or -1 when the id is absent.
        for (int i = 0; i < mItems.size(); i++) {
            Conversation c = mItems.get(i);
            if (c.getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sorting can move any row, so the whole list is refreshed rather than single positions.
     */
    public void resort() {
        Collections.sort(mItems, ConversationComparator.UPDATED_AT);
        notifyDataSetChanged();
    }

    /**
     * Adds pagination items to current items
     *
     * @param items list of next chats page to add
     */
    public void addItems(List<Conversation> items) {
        // Appends a page at the end and notifies only that range. For example, 20 rows plus 10 new
        // ones inserts positions 20 to 29.
        int currentSize = mItems.size();
        mItems.addAll(currentSize, items);
        notifyItemRangeInserted(currentSize, items.size());
    }

    /**
     * Adds one new item to current items in list or replace
     *
     * @param item chat for inserting to the dialogs list
     */
    public void addItem(Conversation item) {
        // Matches by id. A known conversation is replaced in place, a new one is appended, and
        // resort then moves it to its sorted slot.
        int pos = getConversationPositionById(item.getId());
        if (pos == -1) {
            mItems.add(item);
        } else {
            mItems.set(pos, item);
        }

        resort();
    }

    public void setLastMessageToConversation(Message m) {
        int size = mItems.size();

        // Only the first conversation with the message's id is updated, marked read and given the
        // message's time. With no match the list is unchanged but still re-sorted.
        for (int i = 0; i < size; i++) {
            Conversation c = mItems.get(i);
            if (c.getId() == m.getConversationId()) {
                c.setUnread(false);
                c.setLastMessage(m);
                c.setUpdatedAt(m.getCreatedAt());
                break;
            }
        }

        resort();
    }

    public void removeItem(Conversation item) {
        int position = -1;
        // Matches by id, not by object identity. Nothing happens when the id is absent.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == item.getId()) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            mItems.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows that moved up, so they pick up their new positions.
            notifyItemRangeChanged(position, mItems.size());
        }
    }

    public static class ConversationViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivPhoto;
        RoundedImageView ivOwnPhoto;
        TextView tvName;
        TextView tvMessage;
        TextView tvDate;
        SwipeLayout swipeLayout;
        Button btnDelete;

        public ConversationViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipelayout);
            btnDelete = (Button) itemView.findViewById(R.id.btn_delete);
            ivPhoto = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_username);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_content);
            // Makes links inside the message preview tappable.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            ivOwnPhoto = (RoundedImageView) itemView.findViewById(R.id.riv_own_avatar);
        }
    }

    public interface ConversationClickListener {
        void onConversationClick(Conversation conversation);

        void onDeleteClick(Conversation conversation);
    }
}
