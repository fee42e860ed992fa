/*
 * Shows a list of settings entries as rows with an icon and a title, and passes row taps to an
 * AdapterView.OnItemClickListener. setData swaps in a new list and rebinds every row. Each bind
 * stores the row's position in its holder, which the click handler then reports.
 */
package com.bramelix.bramelix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.model.SettingsItem;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private AdapterView.OnItemClickListener mOnItemClickListener;
  private List<SettingsItem> mSettingsItemList;

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new SettingsViewHolder(ViewGroup.inflate(parent.getContext(), R.layout.layout_settings_item, null));
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    SettingsViewHolder viewHolder = (SettingsViewHolder) holder;
    viewHolder.setData(mSettingsItemList.get(position), position);
  }

  @Override public int getItemCount() {
    // Until setData is called the list is null, and the adapter reports zero rows rather than
    // failing.
    return mSettingsItemList == null ? 0 : mSettingsItemList.size();
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }

  public void setData(List<SettingsItem> settings) {
    mSettingsItemList = settings;
    // A full refresh is used because the new list may differ from the old one in any way.
    notifyDataSetChanged();
  }

  private class SettingsViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleTextView;
    private final ImageView mIconImageView;
    private int mPosition;

    public SettingsViewHolder(View itemView) {
      super(itemView);
      mTitleTextView = (TextView) itemView.findViewById(R.id.tv_text);
      mIconImageView = (ImageView) itemView.findViewById(R.id.iv_icon);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The listener must be set before any row is tapped, because this call has no null
          // check. The AdapterView argument is null, the id is 0, and the position is the one
          // saved by the most recent bind.
          mOnItemClickListener.onItemClick(null, itemView, mPosition, 0);
        }
      });
    }

    public void setData(SettingsItem settingsItem, int position) {
      mTitleTextView.setText(settingsItem.getName());
      mIconImageView.setImageResource(settingsItem.getIconResId());
      // The position is saved here so the click handler in the constructor reports the row
      // currently shown, not the row this holder was first created for.
      mPosition = position;
    }
  }
 }
