/*
 * Rounded image view that paints a status dot at its bottom-right corner: a white disc with a
 * smaller disc on top, colored for online or offline. setOnline stores the flag and invalidates
 * the view, so the next onDraw picks the matching color.
 */
package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.bramelix.bramelix.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class RoundedStatusImageView extends RoundedImageView {
  /**
   * Radii are in canvas pixels. The gap of 6 between the two radii is the width of the white ring.
   */
  private final int mRadius = 16;
  private final int mRadiusInner = 10;

  private boolean mIsOnline = false;

  private Paint mPaint;
  private Paint mPaintInner;

  public RoundedStatusImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint = new Paint();
    mPaint.setColor(Color.WHITE);
    mPaintInner = new Paint();
    mPaintInner.setColor(ContextCompat.getColor(context, R.color.user_status_offline));
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(Color.TRANSPARENT);

    if (mIsOnline) {
      mPaintInner.setColor(ContextCompat.getColor(getContext(), R.color.user_status_online));
    } else {
      mPaintInner.setColor(ContextCompat.getColor(getContext(), R.color.user_status_offline));
    }
    // The centre sits one outer radius in from the right and bottom edges. On a 100 by 100 view it
    // is at (84, 84), so the white disc touches both edges.
    canvas.drawCircle(getWidth() - mRadius, getHeight() - mRadius, mRadius, mPaint);
    canvas.drawCircle(getWidth() - mRadius, getHeight() - mRadius, mRadiusInner, mPaintInner);
    postInvalidate();
  }

  public void setOnline(boolean isOnline) {
    this.mIsOnline = isOnline;
    invalidate();
  }
}
