/*
 * Shows one profile-editing fragment chosen by the EDIT_PROFILE_KEY extra, attaching the optional
 * ARGS_KEY bundle as that fragment's arguments. Two mappings exist, picked by
 * ApplicationState.isFromFb(). The first handles codes 0, 1, 3 and 4, while the second handles 0,
 * 1, 2, 4 and 5, so the same code can open a different screen depending on that flag.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.profile.edit.BlockedUsersFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.ChangeEmailFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.ChangePasswordFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.EditNameFragment;
import com.bramelix.bramelix.ui.fragment.profile.edit.NotificationSettingsFragment;
import com.bramelix.bramelix.utils.AnalyticsUtils;

public class EditProfileActivity extends BaseActivity {
    public static final String EDIT_PROFILE_KEY = "editProfileKey";
    public static final String ARGS_KEY = "args_key";

    /**
     * Codes for the EDIT_PROFILE_KEY extra; which fragment each opens depends on the branch taken
     * in onCreate.
     */
    public static final int NAME_DESCRIPTION = 0;
    public static final int CHANGE_EMAIL = 1;
    public static final int CHANGE_PASSWORD = 2;
    public static final int SCHOOL_VALIDATION = 3;
    public static final int BLOCKED_USERS = 4;
    public static final int NOTIFICATION_SETTINGS = 5;

    public static final int SCHOOL_VALIDATION_FROM_FB = 2;
    public static final int CLEAR_TIPS_CACHE_FROM_FB = 5;
    public static final int CLEAR_TIPS_CACHE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // The launching intent must carry extras, since b is used without a null check.
        Bundle b = getIntent().getExtras();

        int currentState = b.getInt(EDIT_PROFILE_KEY);
        Bundle fragmentArgs = b.getBundle(ARGS_KEY);
        Fragment fr = null;

        // In this branch SCHOOL_VALIDATION (3) opens BlockedUsersFragment and BLOCKED_USERS (4)
        // opens NotificationSettingsFragment, while CHANGE_PASSWORD (2) and NOTIFICATION_SETTINGS
        // (5) match no case.
        if (ApplicationState.isFromFb()) {
            switch (currentState) {
                case NAME_DESCRIPTION: {
                    fr = new EditNameFragment();
                    break;
                }
                case CHANGE_EMAIL: {
                    // The same analytics event is posted in both branches each time the email
                    // screen is opened.
                    AnalyticsUtils.postEvent("Change_email", "User profile settings", "Go to", 1);
                    fr = new ChangeEmailFragment();
                    break;
                }
                case SCHOOL_VALIDATION: {
                    fr = new BlockedUsersFragment();
                    break;
                }
                case BLOCKED_USERS:
                    fr = new NotificationSettingsFragment();
                    break;
            }
        } else {
            switch (currentState) {
                case NAME_DESCRIPTION: {
                    fr = new EditNameFragment();
                    break;
                }
                case CHANGE_EMAIL: {
                    AnalyticsUtils.postEvent("Change_email", "User profile settings", "Go to", 1);
                    fr = new ChangeEmailFragment();
                    break;
                }
                case CHANGE_PASSWORD: {
                    fr = new ChangePasswordFragment();
                    break;
                }
                case BLOCKED_USERS: {
                    fr = new BlockedUsersFragment();
                    break;
                }
                case NOTIFICATION_SETTINGS: {
                    fr = new NotificationSettingsFragment();
                    break;
                }
            }
        }

        // ARGS_KEY is optional; without it the new fragment simply has no arguments.
        if (fr != null) {
            if (fragmentArgs != null)
                fr.setArguments(fragmentArgs);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fr)
                .commitAllowingStateLoss();
    }
}
