/*
 * Image button that adds two custom drawable states, man gender and woman gender, each present
 * while its flag is set, so a state-list drawable can choose an image from the pair. Both flags
 * start true, and each setter rebuilds the drawable state.
 */
package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.bramelix.bramelix.R;

public class GenderImageButton extends ImageButton {
  private static final int[] STATE_MAN_GENDER = {R.attr.state_man_gender};
  private static final int[] STATE_WOMAN_GENDER = {R.attr.state_woman_gender};

  private boolean mIsMan = true;
  private boolean mIsWoman = true;

  public GenderImageButton(Context context) {
    super(context);
  }

  public GenderImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GenderImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setIsMan(boolean isMan) {
    this.mIsMan = isMan;
    refreshDrawableState();
  }

  public void setIsWoman(boolean isWoman) {
    this.mIsWoman = isWoman;
    refreshDrawableState();
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Room for two extra states is reserved so both merges fit when both flags are true.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
    if (mIsMan) {
      mergeDrawableStates(drawableState, STATE_MAN_GENDER);
    }
    if (mIsWoman) {
      mergeDrawableStates(drawableState, STATE_WOMAN_GENDER);
    }
    return drawableState;
  }
}
