/*
 * Image button whose drawable state carries two custom flags, man and anon, and flips the anon
 * flag on each click before passing the click on to the caller's listener. Each setter stores a
 * flag and then calls refreshDrawableState, which rebuilds the state through
 * onCreateDrawableState.
 */
package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.bramelix.bramelix.R;

public class AnonImageButton extends ImageButton {
  private static final int[] STATE_MAN = {R.attr.state_man};
  private static final int[] STATE_ANON = {R.attr.state_anon};

  private boolean mIsMan = true;
  private boolean mIsAnon = false;
  /**
   * This is the caller's listener. The listener actually registered with the view is the internal
   * one from init.
   */
  private OnClickListener mOnClickListener;

  public AnonImageButton(Context context) {
    this(context, null);
  }

  public AnonImageButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AnonImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public void setIsMan(boolean isMan) {
    this.mIsMan = isMan;
    refreshDrawableState();
  }

  public void setIsAnon(boolean isAnon) {
    this.mIsAnon = isAnon;
    refreshDrawableState();
  }

  public boolean isAnon() {
    return mIsAnon;
  }

  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    this.mOnClickListener = onClickListener;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Two extra slots are reserved so that both custom states fit when both flags are set.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
    if (mIsMan) {
      mergeDrawableStates(drawableState, STATE_MAN);
    }
    if (mIsAnon) {
      mergeDrawableStates(drawableState, STATE_ANON);
    }
    return drawableState;
  }

  private void init() {
    // This goes to super because this class's own override only stores the listener.
    super.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setIsAnon(!isAnon());
        if (mOnClickListener != null) {
          mOnClickListener.onClick(v);
        }
      }
    });
  }
}
