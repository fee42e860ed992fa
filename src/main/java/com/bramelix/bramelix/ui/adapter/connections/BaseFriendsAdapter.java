package com.bramelix.bramelix.ui.adapter.connections;

import android.support.v7.widget.RecyclerView;

import com.bramelix.bramelix.api.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the connection lists (friends, incoming and outgoing requests, blocked users). It holds
 * the users; subclasses bind them and report row actions to mListener by user id.
 */
public abstract class BaseFriendsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<User> mItems = new ArrayList<>();
    protected FriendInteractionListener mListener;

    public BaseFriendsAdapter(FriendInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the whole list.
     */
    public void setItems(List<User> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends the user at the end of the list.
     */
    public void addItem(User user) {
        mItems.add(user);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * @return The listed user with this id, or null.
     */
    public User getUserById(int userId) {
        for (User user : mItems) {
            if (user.getId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Removes the listed user with this id; does nothing if there is none.
     */
    public void removeByUserId(int userId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == userId) {
                mItems.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Row actions; each receives the id of the user in the row.
     */
    public interface FriendInteractionListener {
        void onAccept(int userId);

        void onDenied(int userId);

        void onCancelRequest(int userId);

        void onUserClick(int userId);

        void onUnblock(int userId);
    }
}
