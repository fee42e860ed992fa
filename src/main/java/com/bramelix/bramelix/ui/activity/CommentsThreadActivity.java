/*
 * Hosts a CommentsThreadFragment in the comments layout, passing it the launch intent's extras,
 * keyed by the constants here, as its arguments.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.comments.CommentsThreadFragment;

public class CommentsThreadActivity extends BaseActivity {

  public static final String THREAD_START_ID = "THREAD_START_ID";
  public static final String POST_ID_KEY = "POST_ID_KEY";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comments);

    CommentsThreadFragment fr = new CommentsThreadFragment();
    fr.setArguments(getIntent().getExtras());
    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fr).commitAllowingStateLoss();

  }

  public void showFullScreenPhoto(String imageUrl) {
    // Launches through the navigator-routed startActivity, as CommentsActivity does.
    startActivity(FullScreenPhotoActivity.createIntent(this, imageUrl));
  }
}
