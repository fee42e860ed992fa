/*
 * Backs a list of mention suggestions. Each row shows the nickname and, when one exists, the full
 * name on a second line, plus an avatar. addData replaces the whole list instead of appending to
 * it. clear() sets the list to null, which getCount and getItem treat as empty.
 */
package com.bramelix.bramelix.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class MentionsAdapter extends BaseAdapter {
    List<User> mData;

    public MentionsAdapter() {
        this.mData = new ArrayList<>();
    }

    public void addData(List<User> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * With the list null, getCount returns 0, so the list view does not ask getView for rows.
     */
    public void clear() {
        this.mData = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public User getItem(int i) {
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Reuses the recycled row when one is given, and inflates the layout only when none is
        // available.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_mention_item, viewGroup, false);
        }

        User user = mData.get(i);

        String fullName = getNameText(user);

        TextView tvName = (TextView) view.findViewById(R.id.tv_full_name);
        tvName.setText(getNameText(user));

        ImageView avatarImage = (ImageView) view.findViewById(R.id.riv_photo);
        // Cancels any load still pending from this view's earlier use and shows the placeholder
        // until the new avatar arrives.
        Glide.clear(avatarImage);
        avatarImage.setImageResource(R.drawable.avatar_placeholder);

        if (user.getAvatar() != null) {
            Glide.with(ApplicationState.getContext()).load(user.getAvatar().getMedium()).into(avatarImage);
        }

        return view;
    }

    /**
     * For example, nickname "anna" with full name "Anna Lee" gives "anna\nAnna Lee". When
     * getFullNameOrNull returns null, the text is just "anna".
     */
    private String getNameText(User user) {
        StringBuilder sb = new StringBuilder();
        sb.append(user.getNickname());

        String fullName = UserHelper.getFullNameOrNull(user);
        if (fullName != null) {
            sb.append("\n");
            sb.append(fullName);
        }
        return sb.toString();
    }
}
