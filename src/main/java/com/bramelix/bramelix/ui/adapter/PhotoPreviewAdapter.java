/*
 * Fills a horizontal LinearLayout with up to four equal-width image tiles for a user's photos,
 * loading each one with Glide, then pads the row with coloured placeholder tiles. initPhotos is
 * the only entry point, and it clears the parent first, so each call rebuilds the row instead of
 * appending to it. Tile clicks go to the listener with the photo index, and on the viewer's own
 * profile the empty tiles report -1.
 */
package com.bramelix.bramelix.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;

public class PhotoPreviewAdapter {

  /**
   * Receives the zero-based photo index, or -1 from an empty tile on the current user's own
   * profile.
   */
  public interface OnPhotoClickListener {
    void onPhotoClick(int position);
  }

  /**
   * Weight sum for the row; each tile has weight 1, so four tiles each take a quarter of the
   * width.
   */
  private static final int PHOTO_MAX_COUNT = 4;

  private Context mContext;
  private LinearLayout mParent;
  private TypedArray mEmptyPhotoBg;
  private OnPhotoClickListener mListener;

  public PhotoPreviewAdapter(Context context, OnPhotoClickListener listener) {
    mContext = context;
    mListener = listener;
  }

  public void initPhotos(LinearLayout parent, User user) {
    // Another user's profile with no photos hides the whole row; the current user always sees it,
    // so the empty tiles can offer adding a photo.
    if (!UserHelper.isCurrentUser(user.getId()) && user.getPhotos().size() == 0) {
      parent.setVisibility(View.GONE);
    } else {
      parent.setVisibility(View.VISIBLE);
      mParent = parent;
      mParent.setWeightSum(PHOTO_MAX_COUNT);

      clearDots();

      for (int i = 0; i < user.getPhotos().size(); i++) {
        Photo photo = user.getPhotos().get(i);
        ImageView imageView = createImageView();
        mParent.addView(imageView);

        final int number = i;
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mListener != null) {
              mListener.onPhotoClick(number);
            }
          }
        });

        Glide.with(mContext)
            .load(photo.getAvatar().getMedium())
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .fitCenter()
            .into(imageView);
      }

      // With four or more photos no placeholders are added. Example: two photos leave a child
      // count of 2, so the loop adds tiles 2 and 3 with colours from array entries 0 and 1.
      if (user.getPhotos().size() < PHOTO_MAX_COUNT) {
        mEmptyPhotoBg = mContext.getResources().obtainTypedArray(R.array.emptyPhotoBg);
        int bgIndex = 0;

        for (int i = mParent.getChildCount(); i < PHOTO_MAX_COUNT; i++) {
          ImageView imageView = createImageView();
          imageView.setScaleType(ImageView.ScaleType.CENTER);
          // getColor falls back to 0 when the array has no colour at that index.
          imageView.setBackgroundColor(mEmptyPhotoBg.getColor(bgIndex++, 0));
          if (UserHelper.isCurrentUser(user)) {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_photo));
            imageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (mListener != null) {
                  mListener.onPhotoClick(-1);
                }
              }
            });
          } else {
            imageView.setImageDrawable(ContextCompat
                .getDrawable(mContext, R.drawable.empty_photo_not_own));
          }
          mParent.addView(imageView);
        }
        // The TypedArray is obtained on each call and must be recycled once the colours are read.
        mEmptyPhotoBg.recycle();
      }
    }
  }

  private ImageView createImageView() {
    ImageView imageView = new ImageView(mContext);
    imageView.setLayoutParams(getDotsLayoutParams());
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    return imageView;
  }

  private void clearDots() {
    mParent.removeAllViews();
  }

  /**
   * Zero width with weight 1 lets the LinearLayout split its width evenly among the tiles.
   */
  private LinearLayout.LayoutParams getDotsLayoutParams() {
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    params.weight = 1;

    return params;
  }
}
