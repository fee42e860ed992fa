/*
 * Hosts a connections fragment in the container, giving it a back-button flag plus the launching
 * intent's "show in request first" boolean, which is copied through under the same key.
 */
package com.bramelix.bramelix.ui.activity;

import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.ConnectionsFragment;

public class ConnectionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);
        ConnectionsFragment fragment = new ConnectionsFragment();

        Bundle args = new Bundle();
        args.putBoolean("SHOW_BACK_BUTTON", true); // Show back button
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing key reads as false.
        args.putBoolean("com.bramelix.bramelix.show_in_request_first",
                getIntent().getExtras().getBoolean("com.bramelix.bramelix.show_in_request_first"));
        fragment.setArguments(args);

        // commitAllowingStateLoss lets this transaction go through even if the activity's state
        // has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }
}
