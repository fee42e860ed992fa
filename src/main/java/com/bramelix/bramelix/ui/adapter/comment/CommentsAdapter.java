/*
 * Shows a post as a header with its comments below it, plus an optional "show more" row that sits
 * right after the header, or at position 0 when there is no header. That row exists only when both
 * allowExpander and setHasMoreItems are true. getItemCount then adds one, and getItem shifts later
 * positions back by one and returns null at the expander. getItemViewType chooses between a normal
 * comment, a public comment and the expander, and the create and bind methods branch on those
 * types. Comment binding fills in the date, the author and an avatar loaded through Glide, and
 * turns each user-mention range into colored, clickable text.
 */
package com.bramelix.bramelix.ui.adapter.comment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.api.model.UserMention;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.ui.viewholder.PostCommentViewHolder;
import com.bramelix.bramelix.ui.widget.NewClickableSpan;
import com.bramelix.bramelix.utils.DateUtils;

import java.util.List;

public class CommentsAdapter extends BaseCommentAdapter<Post, Comment> {
  private static final String TAG = CommentsAdapter.class.getSimpleName();

  private static final int TYPE_COMMENT = 0;
  private static final int TYPE_EXPANDER = 1;
  private static final int TYPE_PUBLIC_COMMENT = 2;

  private PostCommentViewHolder.OnPostActionListener mOnPostActionListener;
  private View.OnClickListener mOnLoadMoreClickListener;
  /**
   * Stored and returned through isOpenProfileOnClick; no binding code here branches on it.
   */
  private boolean mOpenProfileOnCommentClick = true;
  private boolean mIsPrivateComments = false;
  private boolean mExpanderAllowed;
  private boolean mHasMoreItems;
  private boolean mIsLoading;
  private boolean mShowChevron = true;

  public CommentsAdapter(Context context) {
    super(context);
  }

  public CommentsAdapter(Context context, boolean openProfileOnCommentClick) {
    super(context);
    mOpenProfileOnCommentClick = openProfileOnCommentClick;
  }

  public void setOnLoadMoreClickListener(View.OnClickListener listener) {
    mOnLoadMoreClickListener = listener;
  }

  public void setOnPostActionsListener(PostCommentViewHolder.OnPostActionListener listener) {
    mOnPostActionListener = listener;
  }

  public void setPost(Post post) {
    mPost = post;
  }

  public boolean hasMoreItems() {
    return mHasMoreItems;
  }

  public void setHasMoreItems(boolean hasMoreItens) {
    // A full refresh is needed because this flag can add or remove the expander row.
    mHasMoreItems = hasMoreItens;
    notifyDataSetChanged();
  }

  public void allowExpander(boolean allowExpander) {
    mExpanderAllowed = allowExpander;
  }

  /**
   * Counts only the stored comments, leaving out the header and the expander.
   */
  public int getCommentsCount() {
    return mItems == null ? 0 : mItems.size();
  }

  public Comment getComment(int position) {
    // Reads the stored list directly, without the expander shift that getItem applies.
    return mItems.get(position);
  }

  public void setCurrentUser(User currentUser) {
    mCurrentUser = currentUser;
    notifyDataSetChanged();
  }

  public User getCurrentUser() {
    return mCurrentUser;
  }

  public void setLoading(boolean isLoading) {
    this.mIsLoading = isLoading;
    // Rebinding lets the expander row switch between its loading label and its "show more" label.
    notifyDataSetChanged();
  }

  public boolean isLoading() {
    return mIsLoading;
  }

  public void showChevron(boolean isVisible) { mShowChevron = isVisible; }

  /**
   * The expander check must come first, because getItem returns null at the expander position.
   * With the chevron off, a comment by anyone other than the current user gets the public type,
   * which has a chat button and no row click.
   */
  @Override
  public int getItemViewType(int position) {
    // -1 is the base adapter's type for regular items
    if(super.getItemViewType(position) == -1)
      if(hasExpander() && position == getExpanderPosition())
        return TYPE_EXPANDER;
      else
        if(!mShowChevron && !UserHelper.isCurrentUser(getItem(position).getUser()))
          return TYPE_PUBLIC_COMMENT;

        else
          return TYPE_COMMENT;

    else
      return super.getItemViewType(position);
  }

  @Override
  public int getItemCount() {
    int itemCount = super.getItemCount();

    // For example, a header plus three comments with the expander showing gives 4 + 1 = 5 rows.
    return itemCount + (hasExpander() ? 1 : 0);
  }

  /**
   * Example with a header and the expander at 1: position 0 reads super.getItem(0), position 1
   * returns null, and position 3 reads super.getItem(2).
   */
  @Override
  public Comment getItem(int position) {
    Comment result = null;
    if(!hasExpander())
      result = super.getItem(position);
    else if(position < getExpanderPosition())
      result = super.getItem(position);
    else if(position != getExpanderPosition())
      result = super.getItem(position - 1);

    return result;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_comments_item, parent, false);
    // The divider is attached inside the inflated row, so the row layout's root must be a
    // ViewGroup.
    LayoutInflater.from(mContext).inflate(R.layout.layout_divider, (ViewGroup) view, true);
    PostCommentViewHolder viewHolder = new PostCommentViewHolder(view);
    viewHolder.setOnPostActionListener(mOnPostActionListener);
    // Hidden at creation; onBindHeaderViewHolder shows it only when the post has a medium avatar.
    viewHolder.setPostImageVisibility(View.GONE);
    return viewHolder;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;

    if (viewType == TYPE_COMMENT) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.layout_comments, parent, false);
      viewHolder = new BaseCommentsHolder<>(view);
    } else if (viewType == TYPE_PUBLIC_COMMENT) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.layout_comments, parent, false);
      PublicCommentHolder holder = new PublicCommentHolder(view);

      // Decided when the holder is created, not when it is bound, so a reused holder keeps this
      // choice. setPost must be called before any public comment row is created.
      if (ApplicationState.getCurrentSession().getUserId() == mPost.getUser().getId()) {
        holder.showStartChat();
      } else {
        holder.hideStartChat();
      }
      viewHolder = holder;
    } else {
      View expanderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expander, parent, false);
      viewHolder = new ExpanderViewHolder(expanderView);
    }
    return viewHolder;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
    // The adapter has no footer rows, so no holder is made here.
    return null;
  }

  @Override
  protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    PostCommentViewHolder postViewHolder = (PostCommentViewHolder) viewHolder;
    Post post = getHeader();

    if (post.getAvatar() != null && post.getAvatar().getMedium() != null) {
      postViewHolder.setPostImageVisibility(View.VISIBLE);
    } else {
      postViewHolder.setPostImageVisibility(View.GONE);
    }
    postViewHolder.setCurrentUser(mCurrentUser);
    postViewHolder.setPost(post);
  }

  @Override
  protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    // Both comment types share BaseCommentsHolder, so they are bound the same way.
    if (getItemViewType(position) == TYPE_COMMENT || getItemViewType(position) == TYPE_PUBLIC_COMMENT) {
      BaseCommentsHolder<Comment> holder = (BaseCommentsHolder<Comment>) viewHolder;
      holder.onCommentClickListener = mOnCommentClickListener;
      Comment comment = getItem(position);

       // The chevron appears only when three things are true: private mode is on, the header
       // post's author is the current user, and the chevron is enabled.
       if(mIsPrivateComments && UserHelper.isCurrentUser(getHeader().getUser().getId()) && mShowChevron){
        holder.chevrone.setVisibility(View.VISIBLE);
       } else {
         holder.chevrone.setVisibility(View.GONE);
       }

      holder.itemData = comment;
      holder.createdAt.setText(DateUtils.getPostDisplayDate(comment.getCreatedAt()));
      // Cancels any avatar load still pending for a reused holder and resets to the placeholder,
      // so a previous author's image never shows.
      Glide.clear(holder.avatar);
      holder.avatar.setImageResource(R.drawable.avatar_placeholder);

      if (comment.getUser() != null) {
        holder.userName.setText(UserHelper.getFullName(comment.getUser()));
        if (comment.getUser().getAvatar() != null) {
          Glide.with(ApplicationState.getContext())
              .load(comment.getUser().getAvatar().getMedium())
              .fitCenter()
              .error(R.drawable.avatar_placeholder)
              .into(holder.avatar);
        }
      } else {
        // Clears a name left over from the holder's previous comment.
        holder.userName.setText("");
      }

      String text =  comment.getContent();
      SpannableString hashText = new SpannableString(text);
      if (comment.getEntity() != null) {
        for (final UserMention userMention : comment.getEntity().getUserMentions()) {
          List<Integer> indices = userMention.getIndices();
          // Mention end indices are treated as inclusive, so the end bound gets +1. Indices [5, 9]
          // color characters 5 through 9 (span 5 to 10).
          hashText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ApplicationState.getContext(), R.color.mention_hashtags_color)),
              indices.get(0), indices.get(1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // Tapping a mention calls mOnPostActionListener, which must already be set. The span is
          // inclusive at its end.
          hashText.setSpan(new NewClickableSpan() {
            @Override
            public void onClick(View widget) {
              mOnPostActionListener.onMentionClicked(userMention.getUserId());
            }
          }, indices.get(0), indices.get(1) + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
      }
      holder.content.setText(hashText);
      holder.content.setMovementMethod(LinkMovementMethod.getInstance());
    } else {
      ExpanderViewHolder expanderViewHolder = (ExpanderViewHolder) viewHolder;
      // Rebinding resets the label from the adapter's loading flag, overriding the label set by
      // the holder's own tap handler.
      expanderViewHolder.updateView(mIsLoading);
    }
  }

  @Override
  protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
  }

  public void setIsPrivateComments(boolean isPrivate) {
    this.mIsPrivateComments = isPrivate;
  }

  private int getExpanderPosition() {
    // The expander always comes right after the header when there is one.
    return hasHeader() ? 1 : 0;
  }

  private boolean hasExpander() {
    // Both flags are required; either one alone keeps the expander hidden.
    return mExpanderAllowed && mHasMoreItems;
  }

  public void setOpenProfileOnClick(boolean openProfileOnClick) {
    mOpenProfileOnCommentClick = openProfileOnClick;
  }

  public boolean isOpenProfileOnClick() {
    return mOpenProfileOnCommentClick;
  }

  private class ExpanderViewHolder extends RecyclerView.ViewHolder {
    private TextView mMessageTextView;

    public ExpanderViewHolder(View itemView) {
      super(itemView);
      mMessageTextView = (TextView) itemView.findViewById(R.id.tv_text);
      // A new holder starts with the "show more" label.
      updateView(false);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (mOnLoadMoreClickListener != null) {
            mOnLoadMoreClickListener.onClick(v);
          }
          // Switches to the loading label right away, even when no listener is set. A later
          // setLoading call rebinds it from the adapter's flag.
          updateView(true);
        }
      });
    }

    public void updateView(boolean isLoading) {
      Context context = itemView.getContext();
      mMessageTextView.setText(isLoading ? context.getString(R.string.loading_label) : context.getString(R.string.show_more_label));
      mMessageTextView.setEnabled(!isLoading);
    }
  }
}
