/*
 * Compound view showing a comment count next to an icon. The icon is green and the count
 * underlined when the count is non-zero and either the commented-by-user or the own flag is set;
 * otherwise the icon is gray and the count plain. The public setter stores all inputs and redraws
 * through the private setCommentsNum, which init also calls once, so a new view shows gray with
 * "0".
 */
package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class CommentsView extends LinearLayout {

  private TextView mTvCount;
  private ImageView mIvIcon;

  private int mCommentsNum;
  private boolean mIsCommentedByUser;
  private boolean mIsOwn;
  private boolean mIsPublic;

  public CommentsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public CommentsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CommentsView(Context context) {
    super(context);
    init(context);
  }

  public void setCommentsNum(int commentsNum, boolean isCommentedByUser, boolean isOwn,
      boolean isPublic) {
    this.mCommentsNum = commentsNum;
    this.mIsCommentedByUser = isCommentedByUser;
    this.mIsOwn = isOwn;
    this.mIsPublic = isPublic;
    setCommentsNum();
  }

  private void setCommentsNum() {
    boolean activeComment = false;
    // The gray icon is the starting point and is swapped only when the active condition holds.
    Drawable commentDrawable =
        ContextCompat.getDrawable(getContext(), R.drawable.private_comment_gray);

    // For example, 3 comments with isOwn true gives green and an underline, while 0 comments stays
    // gray whatever the flags are.
    if (mCommentsNum != 0 && (mIsCommentedByUser || mIsOwn)) {
      commentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.private_comment_green);
      activeComment = true;
    }
    mIvIcon.setImageDrawable(commentDrawable);
    mTvCount.setText(String.valueOf(mCommentsNum));

    if (activeComment) {
      // The underline bit is set or cleared on its own so the view's other paint flags are kept.
      // The else branch removes an underline left by an earlier call.
      mTvCount.setPaintFlags(mTvCount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    } else {
      mTvCount.setPaintFlags(mTvCount.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }
  }

  private void init(Context context) {
    // The lookups need the inflated layout, and setCommentsNum needs both views, so these steps
    // must run in this order.
    inflate(context, R.layout.layout_comments_view, this);
    mTvCount = (TextView) findViewById(R.id.tv_count);
    mIvIcon = (ImageView) findViewById(R.id.iv_icon);
    setCommentsNum();
  }

  public int getCommentsCount() {
    return mCommentsNum;
  }
}
