/*
 * Clickable span base class: subclasses supply onClick, and the text draws in the app's mention
 * and hashtag color with no underline.
 */
package com.bramelix.bramelix.ui.widget;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;

public abstract class NewClickableSpan extends ClickableSpan {
  @Override
  public void updateDrawState(TextPaint ds) {
    // This runs first so the color and underline settings made after it take effect.
    super.updateDrawState(ds);
    ds.setColor(
        ContextCompat.getColor(ApplicationState.getContext(), R.color.mention_hashtags_color));
    ds.setUnderlineText(false);
  }
}
