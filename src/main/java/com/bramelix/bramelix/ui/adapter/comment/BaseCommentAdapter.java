/*
 * Base for comment lists built on HeaderRecyclerViewAdapter, with a header of type H, items of
 * type T and no footer data (Void). It keeps its own reference to the item list next to the base
 * adapter's. addItemToFront and addItemToBack change that list and then push it back through
 * setItems, which redraws the whole list. BaseCommentsHolder finds the shared comment-row views
 * and sends avatar and row taps to the listener stored on the holder, passing itemData.
 * PublicCommentHolder removes the row tap and adds a start-chat button.
 */
package com.bramelix.bramelix.ui.adapter.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.User;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseCommentAdapter<H, T> extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, H, T, Void> {
  protected Context mContext;
  protected User mCurrentUser;
  protected OnCommentClickListener<T> mOnCommentClickListener;
  /**
   * Starts as an empty LinkedList and is then replaced by whatever list setItems receives. After
   * that, the add methods change the caller's own list object.
   */
  protected List<T> mItems;
  protected Post mPost;

  public BaseCommentAdapter(Context context) {
    super();
    mContext = context;
    mItems = new LinkedList<>();
  }

  @Override public void setItems(List<T> items) {
    // The base adapter is given the list first so its item lookups and counts match mItems before
    // the refresh.
    super.setItems(items);
    mItems = items;
    notifyDataSetChanged();
  }

  public void addItemToFront(T item) {
    // The new item goes in at index 0. The same list is then passed back through setItems so the
    // base adapter stays in step and every row is rebound.
    mItems.add(0, item);
    setItems(mItems);
  }

  public void addItemToBack(T item) {
    mItems.add(item);
    setItems(mItems);
  }

  public void setOnCommentClickListener(OnCommentClickListener<T> onCommentClickListener) {
    this.mOnCommentClickListener = onCommentClickListener;
  }

  public interface OnCommentClickListener<T> {
    void onCommentClick(T comment);
    void onPhotoClick(T comment);
    void onStartChatClick(T comment);
  }

  public static class BaseCommentsHolder<T> extends RecyclerView.ViewHolder {

    public TextView createdAt;
    public TextView userName;
    public TextView content;
    public ImageView avatar;
    public ImageView chevrone;
    /**
     * The adapter sets this and itemData during binding. While it is null, taps on the avatar and
     * the row do nothing.
     */
    public OnCommentClickListener<T> onCommentClickListener;
    public T itemData;

    public BaseCommentsHolder(View v) {
      super(v);
      createdAt = (TextView) v.findViewById(R.id.tv_created_at);
      userName = (TextView) v.findViewById(R.id.tv_username);
      content = (TextView) v.findViewById(R.id.tv_content);
      // Lets link or clickable spans in the comment text respond to taps.
      content.setMovementMethod(LinkMovementMethod.getInstance());
      avatar = (ImageView) v.findViewById(R.id.iv_avatar);
      chevrone = (ImageView) v.findViewById(R.id.iv_private_chevron);

      avatar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if(onCommentClickListener != null)
            onCommentClickListener.onPhotoClick(itemData);
        }
      });

      v.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if(onCommentClickListener != null)
            onCommentClickListener.onCommentClick(itemData);
        }
      });
    }
  }

  public static class PublicCommentHolder extends BaseCommentsHolder<Comment> {

    ImageView startChat;

    public PublicCommentHolder(View v) {
      super(v);

      startChat = (ImageView) v.findViewById(R.id.ib_chat);

      // Removes the row-wide click set by the base constructor, so a public comment reacts only to
      // its avatar and chat button.
      itemView.setOnClickListener(null);

      startChat.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if(onCommentClickListener != null)
            onCommentClickListener.onStartChatClick(itemData);
        }
      });
    }

    public void hideStartChat() {
      // INVISIBLE keeps the button's space in the layout, so row alignment does not change when it
      // is hidden.
      startChat.setVisibility(View.INVISIBLE);
    }

    public void showStartChat() {
      startChat.setVisibility(View.VISIBLE);
    }
  }
}
