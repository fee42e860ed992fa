/*
 * Hosts a CommentsFragment that takes the launch intent's extras as its arguments. The constants
 * are the keys for those extras, and POST_ID is the one set by BaseActivity's post notification.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.comments.CommentsFragment;

public class CommentsActivity extends BaseActivity {

  public static final String POST_ID = "postId";
  public static final String POST_AUTHOR_ID = "postAuthorId";
  public static final String IS_ANON = "is_anon";
  public static final String COMMENTS_VISIBILITY_KIND_KEY = "COMMENTS_VISIBILITY_KIND_KEY";
  public static final String HAS_PUBLIC_COMMENTS = "has_public_comments";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comments);

    CommentsFragment fr = new CommentsFragment();
    fr.setArguments(getIntent().getExtras());
    // commitAllowingStateLoss does not throw if the activity's state has already been saved.
    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fr).commitAllowingStateLoss();

  }

  public void showFullScreenPhoto(String imageUrl) {
    // Goes through BaseActivity.startActivity and therefore through the navigator.
    startActivity(FullScreenPhotoActivity.createIntent(this, imageUrl));
  }
}
