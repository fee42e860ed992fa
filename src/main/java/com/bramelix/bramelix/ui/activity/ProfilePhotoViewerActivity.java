/*
 * Hosts the profile photo viewer fragment and hands it the launching intent's extras as its
 * arguments. The transaction is committed with commitAllowingStateLoss.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.profile.ProfilePhotoViewerFragment;

public class ProfilePhotoViewerActivity extends BaseActivity {
    /**
     * Extra key that reaches the fragment along with the other extras.
     */
    public static final String START_PHOTO_NUMBER = "start_photo_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo_viewer);

        Bundle args = getIntent().getExtras();
        ProfilePhotoViewerFragment fragment = new ProfilePhotoViewerFragment();
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }
}
