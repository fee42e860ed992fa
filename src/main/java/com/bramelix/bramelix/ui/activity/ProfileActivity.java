package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.profile.ProfileFragment;

/**
 * A user's profile opened over another screen. The extra "userId" chooses the user.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ProfileFragment.USER_ID, getIntent().getIntExtra(ProfileFragment.USER_ID, 0));
        // There is no side menu here, so the own profile also gets a back arrow.
        args.putBoolean(ProfileFragment.SHOW_BACK_BUTTON, true);
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }
}
