/*
 * Shows a conversations fragment with a back button enabled through its arguments; results
 * arriving at this activity get no handling of their own here.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.fragment.ConversationsFragment;

public class ConversationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation);
        
        ConversationsFragment conversationsFragment = new ConversationsFragment();
        Bundle args = new Bundle();
        args.putBoolean("SHOW_BACK_BUTTON", true); // Show back button
        conversationsFragment.setArguments(args);
        
        // Because onCreate always runs this, on recreation replace swaps out any fragment the
        // system restored in the container for a fresh instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, conversationsFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Every result goes to the superclass chain untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
