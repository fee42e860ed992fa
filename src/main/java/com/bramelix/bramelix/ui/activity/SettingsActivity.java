/*
 * Shows a new SettingsFragment, with no arguments, in the fl_container of the shared
 * activity_comments layout.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.profile.SettingsFragment;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // Unlike commit, this does not throw once the activity state is saved; the change may then
        // be lost.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new SettingsFragment())
                .commitAllowingStateLoss();
    }
}
