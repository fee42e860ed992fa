/*
 * Post row view that fills in the author name, display date, net like count and content from a
 * Post. Subclasses must call init with their layout before setPost, because the constructors do
 * not look up the child views.
 */
package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.utils.DateUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

public class PostItem extends RelativeLayout {
  private static final String TAG = PostItem.class.getSimpleName();

  private Post mPost;
  private TextView mUserNameTextView;
  private EmojiconTextView mContentTextView;
  private TextView mTvLikeCount;
  private TextView mUniversity;
  private TextView mTime;

  public PostItem(Context context) {
    super(context);
  }

  public PostItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Post getPost() {
    return mPost;
  }

  public void setPost(Post post) {
    // A null post is ignored, and the previous post and its text stay in place.
    if (post != null) {
      this.mPost = post;
      mUserNameTextView.setText(UserHelper.getFullName(mPost));
      mTime.setText(DateUtils.getPostDisplayDate(mPost.getCreatedAt()));
      // This shows a net score: 5 likes and 7 dislikes displays as -2.
      int likeCount = mPost.getLikes() - mPost.getDislikes();
      mTvLikeCount.setText(String.valueOf(likeCount));
      mContentTextView.setText(mPost.getContent());
    }
  }

  protected void init(Context context, int layoutId) {
    inflate(context, layoutId, this);
    mUserNameTextView = (TextView) findViewById(R.id.tv_post_author_name);
    mContentTextView = (EmojiconTextView) findViewById(R.id.tv_content);
    mTime = (TextView) findViewById(R.id.tv_post_date);
    mTvLikeCount = (TextView) findViewById(R.id.tv_likes_dislikes_count);
    // This lets links or clickable spans inside the content respond to taps.
    mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
